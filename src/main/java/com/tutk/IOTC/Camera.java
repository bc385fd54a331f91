package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaScannerConnection;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.ffmpeg.FFmpeg;
import com.tutk.libSLC.AcousticEchoCanceler;
import com.tutk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * One camera: its IOTC session, its AV channels and their video, audio and IO controls. Listener
 * callbacks arrive on the threads started here. Every thread ends on stop or disconnect.
 */
public class Camera {
	private static final String TAG = "IOTCamera";
	public static final int DEFAULT_AV_CHANNEL = 0;
	// largest video frame received, and largest decoded picture
	private static final int MAX_FRAME_SIZE = 1024 * 1024;
	private static final int MAX_IOCTRL_SIZE = 16 * 1024;
	private static int checkResult = 0;

	public String mUID;
	/** The channel last shown by startShow; recording takes it. */
	public int mInLiveChannel = DEFAULT_AV_CHANNEL;

	private volatile int sid = -1;
	private final Object sessionLock = new Object();
	private SessionThread sessionThread;
	private final St_SInfo sessionInfo = new St_SInfo();
	private String viewAccount, viewPassword;
	private final int[] resend = new int[1];

	private final List<IRegisterIOTCListener> iotcListeners = new CopyOnWriteArrayList<>();
	private final List<InterfaceCtrl.SimpleIRegisterIOTCListener> simpleListeners = new CopyOnWriteArrayList<>();
	private final List<AVChannel> channels = new CopyOnWriteArrayList<>();
	private final Map<Integer, VideoMonitor> monitors = new ConcurrentHashMap<>();
	private final Map<Integer, IHardSnapshot> hardSnapshots = new ConcurrentHashMap<>();
	private final Map<Integer, Integer> audioInputCodecs = new ConcurrentHashMap<>();
	private volatile CameraListener cameraListener;
	private final LocalRecording recording = new LocalRecording();
	private volatile int recordingChannel = -1;

	// audio shared with SendAudioThread: one codec pair, the microphone, the echo canceller, and
	// the track that plays the camera's audio while listening
	private final AudioCodecPair audioCodecPair = new AudioCodecPair();
	private AudioRecord audioRecord;
	private AcousticEchoCanceler echoCanceler;
	private volatile BufferedAudioTrack audioTrack;

	protected Camera(String uid, String viewAccount, String viewPassword) {
		this.mUID = uid;
		this.viewAccount = viewAccount;
		this.viewPassword = viewPassword;
	}

	/** The result of the SDK initialisation in MyCamera.init: 0 or more is success. */
	public static int getCheckResult() {
		return checkResult;
	}

	protected static void setCheckResult(int result) {
		checkResult = result;
	}

	/** The cameras that answer on the local network now; this does not wait. */
	public static st_LanSearchInfo[] SearchLAN() {
		return IOTCAPIs.IOTC_Lan_Search(new int[1], 2000);
	}

	// ---- listeners ----

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		return listener != null && ((CopyOnWriteArrayList<IRegisterIOTCListener>) iotcListeners).addIfAbsent(listener);
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return iotcListeners.remove(listener);
	}

	public boolean TK_registerIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener listener) {
		return listener != null && ((CopyOnWriteArrayList<InterfaceCtrl.SimpleIRegisterIOTCListener>) simpleListeners).addIfAbsent(listener);
	}

	public boolean TK_unregisterIOTCListener(InterfaceCtrl.SimpleIRegisterIOTCListener listener) {
		return simpleListeners.remove(listener);
	}

	public List<IRegisterIOTCListener> getIOTCListeners() {
		return iotcListeners;
	}

	public List<InterfaceCtrl.SimpleIRegisterIOTCListener> getSimpleIOTCListeners() {
		return simpleListeners;
	}

	public void SetCameraListener(CameraListener listener) {
		cameraListener = listener;
	}

	// Calls every listener of both lists; a listener that throws does not stop the others.
	private void report(Consumer<IRegisterIOTCListener> call) {
		for (List<? extends IRegisterIOTCListener> list : Arrays.asList(iotcListeners, simpleListeners)) {
			for (IRegisterIOTCListener listener : list) {
				try {
					call.accept(listener);
				} catch (RuntimeException e) {
					LogUtils.E(TAG, "listener failed: " + e);
				}
			}
		}
	}

	// ---- session ----

	/** Connects the session in the background; states arrive through receiveSessionInfo. */
	public void connect(String uid) {
		synchronized (sessionLock) {
			if (sessionThread != null && sessionThread.isAlive())
				return;
			sessionThread = new SessionThread(uid);
			sessionThread.start();
		}
	}

	/** connect, then start the default channel with this account. */
	public void TK_connect(String uid, String account, String password) {
		connect(uid);
		start(DEFAULT_AV_CHANNEL, account, password);
	}

	/** Stops every channel and closes the session. */
	public void disconnect() {
		for (AVChannel ch : channels)
			stop(ch.getChannel());
		stopRecording();
		SessionThread thread;
		synchronized (sessionLock) {
			thread = sessionThread;
			sessionThread = null;
		}
		if (thread != null)
			thread.cancel();
	}

	public boolean isSessionConnected() {
		return sid >= 0;
	}

	public int getSID() {
		return sid;
	}

	/** Notified once the session has its SID. */
	public Object getSessionLock() {
		return sessionLock;
	}

	/** 0 P2P, 1 relay, 2 LAN; -1 without a session. */
	public int getSessionMode() {
		return sid >= 0 ? sessionInfo.Mode : -1;
	}

	public String getUID() {
		return mUID;
	}

	public String getViewAccount() {
		return viewAccount;
	}

	public String getViewPassword() {
		return viewPassword;
	}

	/** Out-parameter of the AV start calls: [0] tells whether resending is on. */
	public int[] getResend() {
		return resend;
	}

	private class SessionThread extends Thread {
		private final String uid;
		private volatile boolean running = true;
		private volatile int pendingSid = -1;

		SessionThread(String uid) {
			super("IOTCamera_Session");
			this.uid = uid;
		}

		void cancel() {
			running = false;
			if (pendingSid >= 0)
				IOTCAPIs.IOTC_Connect_Stop_BySID(pendingSid);
			synchronized (sessionLock) {
				sessionLock.notifyAll();
			}
			if (currentThread() != this)
				awaitEnd(this);
		}

		@Override
		public void run() {
			report(l -> l.receiveSessionInfo(Camera.this, 1));
			pendingSid = IOTCAPIs.IOTC_Get_SessionID();
			final int ret = pendingSid < 0 ? pendingSid : IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, pendingSid);
			report(l -> l.debugSessionInfo(Camera.this, ret));
			if (ret < 0 || !running) {
				if (pendingSid >= 0)
					IOTCAPIs.IOTC_Session_Close(pendingSid);
				LogUtils.E(TAG, "connect " + uid + " failed: " + ret);
				// -10 unknown device, -13 timed out, anything else failed
				if (running)
					report(l -> l.receiveSessionInfo(Camera.this, ret == -10 ? 4 : ret == -13 ? 6 : 8));
				return;
			}
			IOTCAPIs.IOTC_Session_Check(ret, sessionInfo);
			synchronized (sessionLock) {
				sid = ret;
				sessionLock.notifyAll();
			}
			report(l -> l.receiveSessionInfo(Camera.this, 2));
			// checks the session every second until disconnect or until the camera drops it
			while (running) {
				synchronized (sessionLock) {
					try {
						if (running)
							sessionLock.wait(1000);
					} catch (InterruptedException e) {
						break;
					}
				}
				if (running && IOTCAPIs.IOTC_Session_Check(ret, sessionInfo) < 0) {
					sid = -1;
					report(l -> l.receiveSessionInfo(Camera.this, 3));
					break;
				}
			}
			sid = -1;
			IOTCAPIs.IOTC_Session_Close(ret);
		}
	}

	// ---- channels ----

	private AVChannel getChannel(int avChannel) {
		for (AVChannel ch : channels)
			if (ch.getChannel() == avChannel)
				return ch;
		return null;
	}

	/**
	 * Starts an AV channel with this account; it waits for the session when there is none yet.
	 * A channel that is up or starting is left alone. One whose start failed, or whose index the
	 * camera closed, is started again.
	 */
	public synchronized void start(int avChannel, String viewAccount, String viewPassword) {
		this.viewAccount = viewAccount;
		this.viewPassword = viewPassword;
		AVChannel ch = getChannel(avChannel);
		if (ch != null) {
			if (ch.recvIOCtrlThread.isAlive() && (ch.getAVIndex() >= 0 || ch.startThread.isAlive()))
				return;
			stop(avChannel);
		}
		ch = new AVChannel(avChannel);
		ch.startThread = new DeviceStartThread(ch, this);
		ch.sendIOCtrlThread = new SendIOCtrlThread(ch, this);
		ch.recvIOCtrlThread = new RecvIOCtrlThread(ch);
		channels.add(ch);
		ch.startThread.start();
		ch.sendIOCtrlThread.start();
		ch.recvIOCtrlThread.start();
	}

	/** Stops a channel with its video, audio and talk. */
	public synchronized void stop(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null)
			return;
		stopSpeaking(avChannel);
		stopListening(avChannel);
		stopShow(avChannel);
		channels.remove(ch);
		ch.closed = true;
		ch.startThread.stopAvClient();
		ch.sendIOCtrlThread.stopThread();
		synchronized (sessionLock) {
			sessionLock.notifyAll();
		}
		awaitEnd(ch.startThread);
		awaitEnd(ch.sendIOCtrlThread);
		awaitEnd(ch.recvIOCtrlThread);
	}

	public boolean isChannelConnected(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		return sid >= 0 && ch != null && ch.getAVIndex() >= 0;
	}

	/** Queues an IO control for the channel; it is dropped when the channel is not started. */
	public void TK_sendIOCtrlToChannel(int avChannel, int ioType, byte[] data) {
		AVChannel ch = getChannel(avChannel);
		if (ch != null)
			ch.getIOCtrlQueue().enqueue(avChannel, ioType, data);
		else
			LogUtils.E(TAG, "IO control 0x" + Integer.toHexString(ioType) + " dropped: channel " + avChannel + " not started");
	}

	/** Clears the IO controls not sent yet. */
	public void removeAllCmd() {
		for (AVChannel ch : channels)
			ch.getIOCtrlQueue().clear();
	}

	// Hands every IO-control reply of the channel to the listeners.
	private class RecvIOCtrlThread extends Thread {
		private final AVChannel ch;

		RecvIOCtrlThread(AVChannel ch) {
			super("IOTCamera_RecvIOCtrl");
			this.ch = ch;
		}

		@Override
		public void run() {
			int[] ioType = new int[1];
			byte[] buf = new byte[MAX_IOCTRL_SIZE];
			while (!ch.closed) {
				int avIndex = ch.getAVIndex();
				if (avIndex < 0) {
					pause(50);
					continue;
				}
				int len = AVAPIs.avRecvIOCtrl(avIndex, ioType, buf, buf.length, 500);
				if (len >= 0) {
					final int type = ioType[0];
					final byte[] data = Arrays.copyOf(buf, len);
					report(l -> l.receiveIOCtrlData(Camera.this, ch.getChannel(), type, data));
				} else if (len == -20010) {
					break;
				} else if (len != -20011) {
					LogUtils.E(TAG, "avRecvIOCtrl: " + len);
				}
			}
		}
	}

	// ---- video ----

	/**
	 * Starts the channel's video. isRunSoft: decoded pictures go to the attached VideoMonitor and
	 * receiveFrameData; otherwise the frames go to receiveFrameDataForMediaCodec. Without
	 * avNoClearBuf the frames still queued are dropped first. isDropFrame is not used.
	 */
	public synchronized void startShow(int avChannel, boolean avNoClearBuf, boolean isRunSoft, boolean isDropFrame) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null)
			return;
		mInLiveChannel = avChannel;
		ch.runSoft = isRunSoft;
		if (!avNoClearBuf)
			ch.frameBuffer.clear();
		if (ch.showing)
			return;
		ch.showing = true;
		TK_sendIOCtrlToChannel(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel));
		ch.recvVideoThread = new RecvVideoThread(ch);
		ch.showVideoThread = new ShowVideoThread(ch);
		ch.recvVideoThread.start();
		ch.showVideoThread.start();
	}

	public synchronized void stopShow(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null || !ch.showing)
			return;
		ch.showing = false;
		TK_sendIOCtrlToChannel(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel));
		awaitEnd(ch.recvVideoThread);
		awaitEnd(ch.showVideoThread);
		ch.frameBuffer.clear();
	}

	public int getVideoCodecId(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		return ch == null ? 0 : ch.videoCodecId;
	}

	public void attachVideoMonitor(VideoMonitor monitor, int avChannel) {
		if (monitor != null && avChannel >= 0)
			monitors.put(avChannel, monitor);
	}

	public void detachVideoMonitor(int avChannel) {
		monitors.remove(avChannel);
	}

	public void setHardSnapshot(IHardSnapshot hardSnapshot, int avChannel) {
		if (hardSnapshot != null && avChannel >= 0)
			hardSnapshots.put(avChannel, hardSnapshot);
	}

	// No decoder YUV or RGB listeners are registered in this app, so the monitor's decoder draws
	// straight to its surface.
	public List<?> getDecoderYuvListeners() {
		return Collections.emptyList();
	}

	public List<?> getDecoderRgbListeners() {
		return Collections.emptyList();
	}

	// Receives the channel's frames into its FrameBuffer.
	private class RecvVideoThread extends Thread {
		private final AVChannel ch;

		RecvVideoThread(AVChannel ch) {
			super("IOTCamera_RecvVideo");
			this.ch = ch;
		}

		@Override
		public void run() {
			byte[] buf = new byte[MAX_FRAME_SIZE];
			byte[] info = new byte[16];
			int[] size = new int[1];
			int[] index = new int[1];
			while (ch.showing && !ch.closed) {
				int avIndex = ch.getAVIndex();
				int len = avIndex < 0 ? -20012 : AVAPIs.avRecvFrameData2(avIndex, buf, buf.length, size, info, info.length, index);
				if (len >= 0)
					ch.frameBuffer.addFrame(new AVFrame(index[0], (byte) 0, info.clone(), Arrays.copyOf(buf, len), len));
				else if (len == -20010)
					break;
				else
					pause(10);
			}
		}
	}

	// Takes frames from the FrameBuffer: records them, decodes them, shows them and reports them.
	private class ShowVideoThread extends Thread {
		private final AVChannel ch;

		ShowVideoThread(AVChannel ch) {
			super("IOTCamera_ShowVideo");
			this.ch = ch;
		}

		@Override
		public void run() {
			final int channel = ch.getChannel();
			FFmpeg decoder = null;
			int decoderCodec = -1;
			byte[] out = new byte[MAX_FRAME_SIZE];
			int[] size = new int[2];
			long windowStart = System.currentTimeMillis(), windowBytes = 0;
			int windowFrames = 0, frameCount = 0;
			while (ch.showing && !ch.closed) {
				AVFrame frame = ch.frameBuffer.pollFrame();
				if (frame == null) {
					pause(5);
					continue;
				}
				final int codec = frame.getCodecId();
				final boolean iFrame = frame.isIFrame();
				ch.videoCodecId = codec;
				if (channel == recordingChannel)
					recording.writeVideoData(frame.getFrmData(), frame.getFrmSize(), iFrame);
				if (decoder == null || codec != decoderCodec) {
					decoder = new FFmpeg();
					decoder.initDecodeVideo(codec);
					decoderCodec = codec;
				}
				int len = decoder.decodeVideoFrame(frame.getFrmData(), frame.getFrmSize(), out, size);
				if (len > 0) {
					final byte[] picture = Arrays.copyOf(out, len);
					final int width = size[0], height = size[1];
					synchronized (ch) {
						ch.picture = picture;
						ch.pictureWidth = width;
						ch.pictureHeight = height;
					}
					if (ch.runSoft) {
						VideoMonitor monitor = monitors.get(channel);
						// the monitor renders only once its TextureView has a SurfaceTexture
						if (monitor != null && monitor.getSurfaceTexture() != null) {
							try {
								monitor.TK_displayYUV420pData(picture, width, height);
							} catch (RuntimeException e) {
								LogUtils.E(TAG, "display failed: " + e);
							}
						}
						report(l -> l.receiveFrameData(Camera.this, channel, width, height, iFrame));
					}
				}
				if (!ch.runSoft)
					report(l -> l.receiveFrameDataForMediaCodec(Camera.this, channel, frame.getFrmData(), frame.getFrmSize(),
							frame.getFrmNo(), frame.getFrmInfoBuf(), iFrame, codec));
				frameCount++;
				windowFrames++;
				windowBytes += frame.getFrmSize();
				long now = System.currentTimeMillis();
				if (now - windowStart >= 1000) {
					final long kbps = windowBytes * 8 * 1000 / 1024 / (now - windowStart);
					final int fps = (int) (windowFrames * 1000 / (now - windowStart));
					final int online = frame.getFrmInfoBuf()[4], total = frameCount;
					report(l -> l.receiveFrameInfo(Camera.this, channel, kbps, fps, online, total, 0));
					windowStart = now;
					windowFrames = 0;
					windowBytes = 0;
				}
			}
		}
	}

	// ---- snapshots and recording ----

	/** The channel's last decoded picture, or null before the first one. */
	Bitmap currentPicture(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null)
			return null;
		synchronized (ch) {
			return ch.picture == null ? null : FFmpeg.i420ToBitmap(ch.picture, ch.pictureWidth, ch.pictureHeight);
		}
	}

	private boolean writePng(Bitmap bitmap, String filePath) {
		if (bitmap == null || filePath == null)
			return false;
		File file = new File(filePath);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtils.E(TAG, "snapshot " + filePath + ": " + e);
			return false;
		}
	}

	/**
	 * Writes the channel's current picture as PNG. Without a decoded picture the attached
	 * monitor's hard snapshot is tried, with size as its size limit.
	 */
	public boolean TK_setSnapshotByCurrentBitmap(int avChannel, String filePath, long size) {
		if (writePng(currentPicture(avChannel), filePath))
			return true;
		IHardSnapshot hardSnapshot = hardSnapshots.get(avChannel);
		VideoMonitor monitor = monitors.get(avChannel);
		return hardSnapshot != null && monitor != null && monitor.getVideoWidth() > 0
				&& hardSnapshot.hardSnapshot(filePath, size, monitor.getVideoWidth(), monitor.getVideoHeight());
	}

	/**
	 * Writes the current picture on a worker thread, lets the media scanner know, then calls
	 * OnSnapshotComplete. Nothing is called when there is no picture.
	 */
	public void setSnapshot(final Context context, final int avChannel, final String filePath) {
		new Thread(() -> {
			if (!TK_setSnapshotByCurrentBitmap(avChannel, filePath, 0))
				return;
			if (context != null)
				MediaScannerConnection.scanFile(context, new String[] { filePath }, new String[] { "image/png" }, null);
			CameraListener listener = cameraListener;
			if (listener != null)
				listener.OnSnapshotComplete();
		}, "IOTCamera_Snapshot").start();
	}

	/** Writes the current picture next to the video, as videoPath with a .png extension. */
	public void setThumbnailPath(String videoPath, Context context) {
		if (videoPath != null)
			writePng(currentPicture(mInLiveChannel), videoPath.replaceFirst("\\.[^./]*$", "") + ".png");
	}

	/**
	 * Records the video of the channel last shown to filePath, from its next I-frame on. The file
	 * holds the received frames one after another; audio is not recorded.
	 */
	public boolean startRecording(String filePath, boolean withAudio) {
		AVChannel ch = getChannel(mInLiveChannel);
		if (ch == null || !ch.showing || !recording.startRecording(filePath))
			return false;
		recordingChannel = ch.getChannel();
		return true;
	}

	public boolean stopRecording() {
		recordingChannel = -1;
		return recording.stopRecording();
	}

	public LocalRecording getEncodedVideoOutput() {
		return recording;
	}

	// ---- audio ----

	/**
	 * Receives the channel's audio; it is played when play is set, otherwise only received.
	 * Calling it again while listening changes only play.
	 */
	public synchronized void startListening(int avChannel, boolean play) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null)
			return;
		ch.playAudio = play;
		if (ch.listening)
			return;
		ch.listening = true;
		TK_sendIOCtrlToChannel(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTART, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel));
		ch.recvAudioThread = new RecvAudioThread(ch);
		ch.recvAudioThread.start();
	}

	public synchronized void stopListening(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null || !ch.listening)
			return;
		ch.listening = false;
		TK_sendIOCtrlToChannel(avChannel, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_AUDIOSTOP, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(avChannel));
		awaitEnd(ch.recvAudioThread);
	}

	public int getAudioOutputCodecId(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		return ch == null ? 0 : ch.audioCodecId;
	}

	/** The codec of the audio sent to the camera while talking, as told by the camera's 811 reply. */
	public int getAudioInputCodecId(int avChannel) {
		Integer codec = audioInputCodecs.get(avChannel);
		return codec == null ? 0 : codec;
	}

	public void setAudioInputCodecId(int avChannel, int codecId) {
		audioInputCodecs.put(avChannel, codecId);
	}

	// Decodes the channel's audio and plays it through a BufferedAudioTrack.
	private class RecvAudioThread extends Thread {
		private final AVChannel ch;

		RecvAudioThread(AVChannel ch) {
			super("IOTCamera_RecvAudio");
			this.ch = ch;
		}

		@Override
		public void run() {
			byte[] buf = new byte[MAX_IOCTRL_SIZE];
			byte[] info = new byte[16];
			int[] index = new int[1];
			byte[] pcm = null;
			BufferedAudioTrack track = null;
			while (ch.listening && !ch.closed) {
				int avIndex = ch.getAVIndex();
				int len = avIndex < 0 ? -20012 : AVAPIs.avRecvAudioData(avIndex, buf, buf.length, info, info.length, index);
				if (len == -20010)
					break;
				if (len < 0) {
					pause(10);
					continue;
				}
				if (track == null) {
					// the first frame tells codec, rate index (flags bits 2 and up) and stereo (bit 0)
					int codec = Packet.byteArrayToShort_Little(info, 0);
					int rateIndex = audioCodecPair.encoder.normalizeIndex((info[2] & 0xff) >> 2);
					int rate = audioCodecPair.encoder.sampleRateFromIndex(rateIndex);
					boolean stereo = (info[2] & 1) != 0;
					ch.audioCodecId = codec;
					ch.setSampleRate(rateIndex);
					audioCodecPair.decoder.create(codec, rate, stereo ? 2 : 1, 1);
					pcm = new byte[Math.max(audioCodecPair.decoder.getMaxFrameSize(), 2048)];
					int channelConfig = stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
					try {
						track = new BufferedAudioTrack(AudioManager.STREAM_MUSIC, rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
								Math.max(AudioTrack.getMinBufferSize(rate, channelConfig, AudioFormat.ENCODING_PCM_16BIT), 4096), AudioTrack.MODE_STREAM);
						track.play();
					} catch (RuntimeException e) {
						LogUtils.E(TAG, "audio track: " + e);
						report(l -> l.retStartListen(Camera.this, ch.getChannel(), Boolean.FALSE));
						break;
					}
					audioTrack = track;
					report(l -> l.retStartListen(Camera.this, ch.getChannel(), Boolean.TRUE));
				}
				int pcmLen = audioCodecPair.decoder.decode(buf, len, pcm);
				if (pcmLen <= 0 || !ch.playAudio)
					continue;
				track.queueFrame(new BufferedAudioTrack.AudioFrame(Arrays.copyOf(pcm, pcmLen), pcmLen));
				// more than a second behind: the backlog is dropped
				if (track.getBufferTimeMs() > 1000)
					track.clearFrames();
				BufferedAudioTrack.AudioFrame frame = track.pollAudioFrame();
				if (frame != null)
					track.write(frame.getData(), 0, frame.getLength());
			}
			if (track != null) {
				audioTrack = null;
				track.stop();
				track.release();
				audioCodecPair.decoder.release();
			}
		}
	}

	/** Starts talking to the camera on a free IOTC channel; the result comes by retStartChannel. */
	public synchronized void startSpeaking(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null || ch.sendAudioThread != null)
			return;
		ch.mAudioSpeakCodec = getAudioInputCodecId(avChannel);
		ch.sendAudioThread = new SendAudioThread(ch, this, false);
		ch.sendAudioThread.start();
	}

	public synchronized void stopSpeaking(int avChannel) {
		AVChannel ch = getChannel(avChannel);
		if (ch == null || ch.sendAudioThread == null)
			return;
		ch.sendAudioThread.stopThread();
		awaitEnd(ch.sendAudioThread);
		ch.sendAudioThread = null;
	}

	public AudioCodecPair getAudioCodecPair() {
		return audioCodecPair;
	}

	public AudioRecord getAudioRecord() {
		return audioRecord;
	}

	public void setAudioRecord(AudioRecord audioRecord) {
		this.audioRecord = audioRecord;
	}

	public AcousticEchoCanceler getAcousticEchoCanceler() {
		return echoCanceler;
	}

	public void setAcousticEchoCanceler(AcousticEchoCanceler echoCanceler) {
		this.echoCanceler = echoCanceler;
	}

	/** The track playing the camera's audio while listening, else null. */
	public BufferedAudioTrack getAudioTrack() {
		return audioTrack;
	}

	// Echo cancelling and the microphone sinks below are never turned on or registered by this
	// app, so talking always encodes and sends the microphone audio itself.
	public boolean isAecEnabled() {
		return false;
	}

	public InterfaceCtrl.SimpleOnAudioListener getAudioOutputListener() {
		return null;
	}

	public InterfaceCtrl.SimpleOnAudioListener getAecAudioOutputListener() {
		return null;
	}

	// ---- helpers ----

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void awaitEnd(Thread thread) {
		if (thread == null || thread == Thread.currentThread())
			return;
		try {
			thread.join(3000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
