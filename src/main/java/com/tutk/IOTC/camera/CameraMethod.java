/*
 * Declares, without any bodies, the full set of operations a camera object must provide, so
 * callers can work through this type while a subclass supplies the behaviour. Most operations come
 * in matched pairs: register and unregister calls that take the same listener type from
 * InterfaceCtrl and return a boolean, and start and stop calls keyed by an int channel. Nothing
 * here fixes an order of calls or any shared state; such rules belong to the subclass.
 */
package com.tutk.IOTC.camera;

public abstract class CameraMethod {

	/**
	 * Each register method pairs with an unregister method that takes the identical listener type,
	 * so a caller can drop exactly the object it added. The meaning of the boolean result is left
	 * to the subclass.
	 */
	public abstract boolean TK_registerIOTCListener(
			InterfaceCtrl.SimpleIRegisterIOTCListener listener);

	public abstract boolean TK_unregisterIOTCListener(
			InterfaceCtrl.SimpleIRegisterIOTCListener listener);

	// 注册所有视频数据通道监听
	public abstract boolean TK_registerVideoDataListeners(
			InterfaceCtrl.SimpleIRegisterVideoDataListener listener);

	public abstract boolean TK_unregisterVideoDataListeners(
			InterfaceCtrl.SimpleIRegisterVideoDataListener listener);
	public abstract boolean TK_registerKYSDKListeners(
			InterfaceCtrl.SimpleKYSDKListener listener);

	public abstract boolean TK_unregisterKYSDKListeners(
			InterfaceCtrl.SimpleKYSDKListener listener);

	/**
	 * Returns a channel count as an int. The per-channel methods take an int channel, and the
	 * range they accept is left to the subclass.
	 */
	public abstract int TK_getAVChannelCount();

	/**
	 * The version parameter here is a long, while TK_downloadData takes an int version, so an
	 * implementation overriding both must match each type exactly.
	 */
	public abstract boolean TK_setSnapshotByCurrentBitmap(int avChannel, String filePath, long version);

	public abstract void TK_downloadData(String filePath, int version) ;

	public abstract void TK_setSnapshot(int avChannel, String filePath);

	public abstract void TK_setAudioInputCodecId(int inputCodecId, int AVAPIs_CODEC_ID);

	public abstract boolean TK_isSessionConnected() ;

	public abstract boolean TK_isChannelConnected(int avChannel);

	public abstract long TK_getServiceTypeOfChannel(int avChannel);
	public abstract int TK_getAudioInputCodecId(int inputCodecId);
	public abstract int TK_getVideoCodecId(int avChannel);
	public abstract int TK_getAudioOutputCodecId(int avChannel);
	public abstract boolean TK_stopRecording() ;

	public abstract void TK_startRecvAudio(int channel) ;

	public abstract void TK_stopRecvAudio(int channel);
	
	/**
	 * The three show variants share one signature of a channel plus three flags, so an
	 * implementation can route them to a common routine. TK_stopShow is overloaded below with a
	 * form that takes a channel.
	 */
	public abstract void TK_startShow(int channel, boolean yuv, boolean isLandscape,
                                      boolean isScaleFit);
	
	public abstract void TK_startShowWithRGB(int channel, boolean yuv, boolean isLandscape,
                                             boolean isScaleFit);
	public abstract void TK_startShowWithYUV(int channel, boolean yuv, boolean isLandscape,
                                             boolean isScaleFit);

	public abstract void TK_stopShow();

	/**
	 * @param aecAudioFrame
	 *            语音数据字节数组
	 * @param aecAudioFrameLen
	 *            语音数据长度
	 */
	public abstract void TK_playAECAudio(byte[] aecAudioFrame, int aecAudioFrameLen, int timestamp, boolean isFragement) ;

	public abstract void TK_start(int avChannel) ;

	public abstract void TK_stop(int avChannel);

	/**
	 * 连接远程桌面服务
	 */
	public abstract  void TK_connectRDT(int serviceType);

	/**
	 * 断开远程桌面服务
	 */
	public abstract void TK_exitRDT() ;
	
	/**
	 * 初始化远程桌面服务
	 */
	public abstract void TK_initRDT() ;

	/**
	 * 注册指定服务类型的 RDT
	 *
	 */
	public abstract void TK_createRDT(int serviceType);

	public abstract void TK_createExitRDT() ;

	/**
	 * 用于发送远程控制相关的命令
	 * 
	 */
	public abstract void TK_writeRDT(byte[] buf) ;

	/**
	 * 反注册 RDT
	 * 
	 */
	public abstract void TK_destroyRDT() ;

	/**
	 * Unlike TK_writeRDT, which takes raw bytes, the read call takes a String and returns nothing,
	 * so any result must reach the caller some other way.
	 */
	public abstract void TK_readRDT(String command) ;
	public abstract int TK_getFreeChannelCommand() ;
	
	public abstract void TK_startSoundToPhone(int channel, boolean yuv);
	
	public abstract void TK_stopSoundToPhone(int channel);

	public abstract void TK_startSoundToDevice(int channel, boolean yuv) ;

	public abstract void TK_stopSoundToDevice(int channel) ;

	public abstract void TK_setOutputFrameData(int avChannel, boolean outputFrameData);

	public abstract void TK_setOutputAudioData(int avChannel, boolean outputAudioData);

	public abstract void TK_setAcousticEchoCancelerDelaySize(int systemDelay, int aecDelayBufferSize);

	public abstract void TK_startAcousticEchoCanceler();

	public abstract void TK_stopAcousticEchoCanceler();

	public abstract void TK_disconnect() ;

	public abstract void TK_stopShow(int channel) ;

	public abstract void TK_sendIOCtrlToChannel(int channel, int toChannel, byte[] sms_id);

	public abstract void TK_connect(String UID, String UserID,  String UserPwd);

	public abstract void TK_startSendAudioChannel(int inputCodecId);

	public abstract void TK_stopSendAudioChannel(int inputCodecId);

	public abstract void TK_startRecvFrame(int channel, boolean sub);

	public abstract void TK_stopRecvFrame(int channel);

	public abstract void TK_sendAecAudio(int channel,byte[] packet,int length,boolean ack);

	/**
	 * Both recording starts share one signature of file path, flag, int and long, and both return
	 * a boolean. TK_stopRecording takes no arguments at all.
	 */
	public abstract boolean TK_startRecordingForChannel( String filePath, boolean yuv, int isScaleFit, long bitmap) ;

	public abstract boolean TK_startRecordingWithoutAudio(String filePath, boolean yuv, int isScaleFit, long bitmap);



	public abstract void TK_setOnDecodeListener(InterfaceCtrl.SimpleOnDecodeListener simpleOnDecodeListener) ;

	public abstract void TK_registerAudioListener(InterfaceCtrl.SimpleOnAudioListener simpleOnAudioListener) ;
	/**
	 * Unlike the listener pairs above, this unregister call and TK_unRegisterFrameInfoListener
	 * take no argument, so they cannot name a particular listener to remove.
	 */
	public abstract void TK_unregisterAudioListener() ;
	public abstract void TK_registerFrameInfoListener(InterfaceCtrl.SimpleIRegisterFrameInfoListener simpleIRegisterFrameInfoListener);

	public abstract void TK_unRegisterFrameInfoListener() ;

	/**
	 * TK_setCameraListener and TK_setOnDecodeListener are setters that return nothing and have no
	 * matching removal call, unlike the boolean register methods.
	 */
	public abstract void TK_setCameraListener(InterfaceCtrl.SimpleCameraListener simpleCameraListener);

	public abstract boolean TK_registerDisplayYuvListener(InterfaceCtrl.OnDisplayYuvListener onDisplayYuvListener);

    public abstract boolean TK_unRegisterDisplayYuvListener(InterfaceCtrl.OnDisplayYuvListener onDisplayYuvListener);


    public abstract boolean TK_registerYuvListener(InterfaceCtrl.OnDecoderYuvListener onDecoderYuvListener);

    public abstract boolean TK_unRegisterYuvListener(InterfaceCtrl.OnDecoderYuvListener onDecoderYuvListener);

    public abstract boolean TK_registerRgbListener(InterfaceCtrl.OnDecoderRgbListener onDecoderRgbListener);

    public abstract boolean TK_unRegisterRgbListener(InterfaceCtrl.OnDecoderRgbListener onDecoderRgbListener);

    public abstract boolean TK_registerRDTListener(InterfaceCtrl.SimpleIRegisterRDTListener simpleIRegisterRDTListener);

	public abstract boolean TK_unRegisterRDTListener(InterfaceCtrl.SimpleIRegisterRDTListener simpleIRegisterRDTListener);

}
