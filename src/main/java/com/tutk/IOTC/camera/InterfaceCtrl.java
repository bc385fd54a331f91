/*
 * Groups the camera API's listener types as nested members. Callers subclass the Simple classes
 * anonymously, as MediaCodecMonitor and MyCamera do with SimpleIRegisterIOTCListener, and the
 * marker interfaces declare no methods.
 */
package com.tutk.IOTC.camera;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Listener types of the camera API. The Simple* classes have empty bodies, so a subclass
 * overrides only what it needs.
 */
public class InterfaceCtrl {

	/**
	 * Every IRegisterIOTCListener callback is empty here, so MyCamera overrides only the three
	 * debug callbacks and MediaCodecMonitor only the two frame callbacks.
	 */
	public static class SimpleIRegisterIOTCListener implements IRegisterIOTCListener {
		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
		}

		@Override
		public void debugSessionInfo(Camera camera, int data) {
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		}

		@Override
		public void debugChannelInfo(Camera camera, int avChannel, int data) {
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, int width, int height, boolean isIFrame) {
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int requestCode, byte[] data) {
		}

		@Override
		public void debugIOCtrlData(Camera camera, int avIndex, int requestCode, int result, byte[] data) {
		}

		@Override
		public void retStartListen(Camera camera, int avChannel, Boolean started) {
		}

		@Override
		public void retStartChannel(Camera camera, int avChannel, int ret) {
		}
	}

	/**
	 * Events of a VideoMonitor.
	 */
	public static class SimpleMonitorListener {
		/**
		 * Does nothing here; a subclass overrides whichever of these three events it handles.
		 */
		public void monitorIsReady(int avChannel, boolean isReady) {
		}

		public void returnScaleLevel(float scale) {
		}

		public void OnClick() {
		}
	}

	/**
	 * Has the same single method as CameraListener but is a distinct type, so an implementation of
	 * one is not accepted where the other is expected.
	 */
	public interface SimpleCameraListener {
		void OnSnapshotComplete();
	}

	/**
	 * Gets the microphone audio instead of the camera while talking.
	 */
	public interface SimpleOnAudioListener {
		void didSendAudioOutput(byte[] pcm, int length, int codecId, int avChannel);
	}

	// Types that only appear in CameraMethod's signatures or as VideoMonitor fields.
	public interface OnDecodeListener {
	}

	/**
	 * Declares no methods, like the other interfaces below, so implementing it requires no code.
	 */
	public interface OnDecoderYuvListener {
	}

	public interface OnDecoderRgbListener {
	}

	public interface OnDisplayYuvListener {
	}

	public interface SimpleIRegisterVideoDataListener {
	}

	public interface SimpleKYSDKListener {
	}

	public interface SimpleOnDecodeListener {
	}

	public interface SimpleIRegisterFrameInfoListener {
	}

	public interface SimpleIRegisterRDTListener {
	}
}
