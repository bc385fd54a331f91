package com.tutk.IOTC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;

import com.tutk.IOTC.camera.InterfaceCtrl;
import com.tutk.kalay.camera.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The camera layer against the simulated cameras of stubs/cameras.txt, driven through MyCamera as
 * the app's screens drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLayerTest {
	private static final String UID = "SIMCAM0001AB12CD34EF", PASSWORD = "admin1234";

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<MyCamera> cameras = new ArrayList<>();

	/** Records what the camera reports, as an app screen would see it. */
	private static class Recorder extends InterfaceCtrl.SimpleIRegisterIOTCListener {
		final List<Integer> sessionStates = new CopyOnWriteArrayList<>();
		final List<Integer> channelStates = new CopyOnWriteArrayList<>();
		final Map<Integer, byte[]> replies = new ConcurrentHashMap<>();
		volatile int frames, width, height, talkResult = Integer.MIN_VALUE;
		volatile Boolean listening;

		@Override
		public void receiveSessionInfo(Camera camera, int resultCode) {
			sessionStates.add(resultCode);
		}

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
			channelStates.add(resultCode);
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int requestCode, byte[] data) {
			replies.put(requestCode, data);
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, int videoWidth, int videoHeight, boolean isIFrame) {
			width = videoWidth;
			height = videoHeight;
			frames++;
		}

		@Override
		public void retStartListen(Camera camera, int avChannel, Boolean success) {
			listening = success;
		}

		@Override
		public void retStartChannel(Camera camera, int avChannel, int ret) {
			talkResult = ret;
		}
	}

	@Before
	public void setUp() {
		SimCamera.resetAll();
		MyCamera.init(context);
	}

	@After
	public void tearDown() {
		for (MyCamera camera : cameras)
			camera.disconnect();
		MyCamera.uninit();
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// connect, then start(0) once the session is up, as the device list does
	private MyCamera camera(Recorder recorder, String uid, String password) {
		MyCamera camera = new MyCamera("test", uid, "admin", password);
		cameras.add(camera);
		camera.registerIOTCListener(recorder);
		camera.connect(uid);
		camera.start(0, "admin", password);
		return camera;
	}

	private MyCamera connected(Recorder recorder) throws InterruptedException {
		MyCamera camera = camera(recorder, UID, PASSWORD);
		await("channel 0 connected", () -> recorder.channelStates.contains(2));
		return camera;
	}

	private MyCamera showing(Recorder recorder) throws InterruptedException {
		MyCamera camera = connected(recorder);
		camera.startShow(0, true, true, false);
		await("frames", () -> recorder.frames >= 3);
		return camera;
	}

	@Test
	public void connectAndStartReachChannelState2() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = connected(recorder);
		assertEquals(List.of(1, 2), recorder.sessionStates);
		assertTrue(camera.isSessionConnected());
		assertTrue(camera.isChannelConnected(0));
		assertEquals(2, camera.getSessionMode());
	}

	@Test
	public void wrongPasswordGivesState5() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = camera(recorder, UID, "wrong");
		await("wrong password", () -> recorder.channelStates.contains(5));
		assertFalse(recorder.channelStates.contains(2));
		assertFalse(camera.isChannelConnected(0));
	}

	@Test
	public void unknownUidFailsTheSession() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = camera(recorder, "NOSUCHCAMERA00000000", PASSWORD);
		await("unknown device", () -> recorder.sessionStates.contains(4));
		assertFalse(camera.isSessionConnected());
		assertTrue(recorder.channelStates.isEmpty());
	}

	@Test
	public void offlineCameraTimesOut() throws InterruptedException {
		Recorder recorder = new Recorder();
		camera(recorder, "SIMCAM0005ZA78BC90DE", "shed5555");
		await("time-out", () -> recorder.sessionStates.contains(6));
	}

	@Test
	public void setThenGetShowsTheChange() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = connected(recorder);
		camera.commandSetMotionDetectReq(0, 75);
		await("set reply", () -> recorder.replies.containsKey(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP));
		assertEquals(0, Packet.byteArrayToInt_Little(recorder.replies.get(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP), 0));
		camera.commandGetMotionDetect();
		await("get reply", () -> recorder.replies.containsKey(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP));
		assertEquals(75, Packet.byteArrayToInt_Little(recorder.replies.get(AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP), 4));
	}

	@Test
	public void startShowBringsFramesToTheVideoMonitor() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = connected(recorder);
		VideoMonitor monitor = new VideoMonitor(context);
		// The host has no compositor, so the test hands the TextureView its SurfaceTexture.
		SurfaceTexture texture = new SurfaceTexture(0);
		monitor.setSurfaceTexture(texture);
		monitor.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		final List<Integer> ready = new CopyOnWriteArrayList<>();
		monitor.TK_setMonitorListener(new InterfaceCtrl.SimpleMonitorListener() {
			@Override
			public void monitorIsReady(int avChannel, boolean isReady) {
				ready.add(avChannel);
			}
		});
		camera.startShow(0, true, true, false);
		monitor.TK_attachCamera(camera, 0);
		await("monitor ready", () -> ready.contains(0));
		await("frames", () -> recorder.frames >= 3);
		assertTrue(monitor.isStartDecode());
		assertEquals(320, recorder.width);
		assertEquals(240, recorder.height);
		assertEquals(78, camera.getVideoCodecId(0));
		monitor.TK_deattachCamera();
	}

	@Test
	public void snapshotWritesThePictureAsPng() throws Exception {
		Recorder recorder = new Recorder();
		MyCamera camera = showing(recorder);
		File file = new File(context.getCacheDir(), "Snapshot/" + UID + "/CH1/shot.png");
		AtomicBoolean done = new AtomicBoolean();
		camera.SetCameraListener(() -> done.set(true));
		camera.setSnapshot(context, 0, file.getPath());
		await("snapshot", done::get);
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertNotNull(bitmap);
		assertEquals(320, bitmap.getWidth());
		assertEquals(240, bitmap.getHeight());
		assertTrue(camera.TK_setSnapshotByCurrentBitmap(0, new File(context.getCacheDir(), "Thumbnail/Snapshot.png").getPath(), 0));
	}

	@Test
	public void recordingFileGrowsWhileRecording() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = showing(recorder);
		File video = new File(context.getCacheDir(), "Record/" + UID + "/CH1/clip.mp4");
		assertTrue(camera.startRecording(video.getPath(), true));
		camera.setThumbnailPath(video.getPath(), context);
		await("first frames recorded", () -> video.length() > 0);
		long size = video.length();
		await("more frames recorded", () -> video.length() > size);
		camera.stopRecording();
		long stopped = video.length();
		Thread.sleep(300);
		assertEquals(stopped, video.length());
		assertTrue(new File(video.getParent(), "clip.png").length() > 0);
	}

	@Test
	public void disconnectEndsEveryThread() throws InterruptedException {
		Recorder recorder = new Recorder();
		MyCamera camera = showing(recorder);
		camera.startListening(0, true);
		camera.setAudioInputCodecId(0, AVIOCTRLDEFs.MEDIA_CODEC_AUDIO_PCM);
		camera.startSpeaking(0);
		await("camera audio playing", () -> Boolean.TRUE.equals(recorder.listening) && camera.getAudioTrack() != null);
		await("talk channel", () -> recorder.talkResult >= 0);
		camera.disconnect();
		assertFalse(camera.isSessionConnected());
		await("threads ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive()
				&& (t instanceof DeviceStartThread || t instanceof SendIOCtrlThread || t instanceof SendAudioThread
						|| t.getName().startsWith("IOTCamera"))));
	}
}
