package com.beltenor.aicam.bean;

import com.beltenor.aicam.http.DeviceInfo;
import com.tutk.kalay.camera.MyCamera;

/**
 * EventBus message: a camera was added; vid is the tile that asked for it.
 */
public class SendCam {
	public MyCamera camera;
	public DeviceInfo dev;
	public String vid;

	public SendCam(MyCamera camera, DeviceInfo dev, String vid) {
		this.camera = camera;
		this.dev = dev;
		this.vid = vid;
	}
}
