/*
 * Runs live view of simulated cameras under Robolectric. The cameras are stored, the list is
 * opened and waited on until each card is connected, and a tap on a card's picture starts
 * DetailActivity, whose PreviewFragment shows the live layout. The host has no compositor, so
 * compose gives each video view a SurfaceTexture and counts the pictures posted, and awaitVideo
 * waits for three more. The speaker listener counts audio bytes. Files the app writes are looked
 * for under the external storage root set up with 2 GB free, and the simulated cameras' fields
 * show which commands arrived.
 */
package com.beltenor.aicam;

import static com.beltenor.aicam.StartJobsTest.card;
import static com.beltenor.aicam.StartJobsTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.FullScreenActivity;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.fragment.ScreenV1Fragment;
import com.beltenor.aicam.fragment.ThreeFragment;
import com.beltenor.aicam.view.PTZClickView;
import com.beltenor.aicam.view.PTZDirectionControlView;
import com.beltenor.aicam.view.RoundMenuView;
import com.hdl.ruler.bean.TimeSlot;
import com.tutk.IOTC.SimCamera;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import androidx.fragment.app.Fragment;

/**
 * Jobs J13, J15–J24: live view of the simulated cameras and its controls, run as a user does, from
 * the camera list's picture through DetailActivity and PreviewFragment; then the rules and error
 * paths these jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/**
	 * Rows of UID, password and name. openList(n) stores the first n rows, so this order fixes
	 * which camera gets which index and tile.
	 */
	private static final String[][] CAMERAS = { { AppRule.UID1, AppRule.PWD1, "Front door" },
			{ AppRule.UID2, AppRule.PWD2, "Garden" }, { AppRule.UID3, AppRule.PWD3, "Porch" },
			{ AppRule.UID4, AppRule.PWD4, "Nursery" } };

	/**
	 * AppRule supplies stored cameras, started intents, waiting and idling; each test gets its own
	 * instance.
	 */
	@Rule
	public final AppRule phone = new AppRule();
	private DeviceInfoFragment list;
	/**
	 * Kept so tearDown can end the live screen; tests that end it themselves set it to null so it
	 * is not destroyed twice.
	 */
	private ActivityController<DetailActivity> detail;
	private PreviewFragment preview;
	/**
	 * External storage root; the Snapshot, Record and Thumbnail folders the tests check lie under
	 * it.
	 */
	private File storage;
	/** PCM bytes the app wrote to the phone's audio tracks. */
	private final AtomicLong played = new AtomicLong();
	/**
	 * Adds the length of every write to any audio track into played, so a test can tell whether
	 * sound is still going out.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.addAndGet(data.length);

	@Before
	public void setUp() {
		// the phone's storage is mounted with 2 GB free (4 KB blocks)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		storage = Environment.getExternalStorageDirectory();
		// 2^20 blocks in all, with 2^19 free and available: at 4 KB each, 4 GB in all and 2 GB
		// free.
		ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
		// The listener is registered on the shadow class, which covers all tracks, so tearDown
		// removes it to keep it from counting in later tests.
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
		if (detail != null)
			detail.pause().stop().destroy();
	}

	// ---- the user's steps ----

	/** Stores the first n cameras, opens the list and waits until every card is online. */
	private void openList(int n) {
		for (int i = 0; i < n; i++)
			phone.storeCamera(CAMERAS[i][0], CAMERAS[i][1], CAMERAS[i][2]);
		PortalActivity portal = phone.start(PortalActivity.class);
		list = (DeviceInfoFragment) portal.getLocalActivityManager().getActivity("meun_dev");
		// waitStatus finds each card by its name and waits for its status text to read connected.
		for (int i = 0; i < n; i++)
			waitStatus(phone, list, CAMERAS[i][2], list.getString(R.string.connected));
	}

	/** Taps the picture of the named card; DetailActivity opens with the intent the list sends. */
	private AtomicInteger openLive(int cameras, String name) {
		openList(cameras);
		tap(card(list, name).findViewById(R.id.item_image));
		// DetailActivity is built from the intent the list sent, and its preview page is found
		// under "mode_preview".
		detail = started(DetailActivity.class);
		preview = (PreviewFragment) detail.get().getLocalActivityManager().getActivity("mode_preview");
		return compose(screen());
	}

	/** Starts the activity the app asked for last, with that intent. */
	private <T extends Activity> ActivityController<T> started(Class<T> type) {
		Intent next = phone.nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** The layout PreviewFragment shows in its container. */
	private Fragment shown() {
		// The fragment in the container is replaced when the tile layout changes, so screen() has
		// to be read again after a change rather than kept.
		return preview.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private View screen() {
		return shown().getView();
	}

	private View toolbar(int id) {
		// The lookup starts at the permanent toolbar, so only the buttons inside it are found.
		return preview.findViewById(R.id.preview_toolbar_permanent_button).findViewById(id);
	}

	private static void tap(View v) {
		assertTrue(v + " shown", v.isShown());
		// A performClick would reach the listener even on a hidden or disabled view, so these
		// checks make a click no user could make fail the test. idle() then runs the tasks that
		// are due.
		assertTrue(v + " enabled", v.isEnabled());
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tapWhenEnabled(View v) {
		phone.waitFor(v + " enabled", v::isEnabled);
		tap(v);
	}

	private static void touch(View v, float x, float y, int action) {
		long now = SystemClock.uptimeMillis();
		// A single pointer, with its down time and event time both set to now and no meta state.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Two fingers on v, one above the other at x, at y - dy and y + dy. */
	private static void touch2(View v, float x, float y, float dy, int action) {
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = x;
			// The two fingers stand dy apart from y in each direction: y 120 with dy 20 puts them
			// at 100 and 140.
			at[i].y = i == 0 ? y - dy : y + dy;
		}
		MotionEvent e = MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses a round pad at (dx, dy) from its centre, in radii. */
	private static void press(View pad, float dx, float dy) {
		// r is half the pad's shorter side: a 200x160 pad gives r 80, so press(pad, 0, -0.75f)
		// touches (100, 20).
		float r = Math.min(pad.getWidth(), pad.getHeight()) / 2f;
		assertTrue("pad laid out", r > 0);
		touch(pad, pad.getWidth() / 2f + dx * r, pad.getHeight() / 2f + dy * r, MotionEvent.ACTION_DOWN);
	}

	private static void release(View pad) {
		touch(pad, pad.getWidth() / 2f, pad.getHeight() / 2f, MotionEvent.ACTION_UP);
	}

	private static void back(Activity a) {
		// Both down and up are sent, as a full press of the key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Acts as the compositor for the VideoMonitor under root (the host has none): hands it a
	 * SurfaceTexture and counts the pictures posted to it.
	 */
	private static AtomicInteger compose(View root) {
		VideoMonitor monitor = root.findViewById(R.id.softMonitor);
		SurfaceTexture texture = new SurfaceTexture(0);
		AtomicInteger drawn = new AtomicInteger();
		texture.setOnFrameAvailableListener(t -> drawn.incrementAndGet());
		monitor.setSurfaceTexture(texture);
		// The view is told its texture is ready at 320x240, the size later checked in snapshots
		// and thumbnails.
		monitor.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
		return drawn;
	}

	private void awaitVideo(AtomicInteger drawn) {
		int before = drawn.get();
		// Needs three frames beyond the count at the call, so only pictures arriving after it
		// count.
		phone.waitFor("video", () -> drawn.get() >= before + 3);
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first search: the root itself first, then the first match in child order; null
		// when none.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private String text(int id) {
		return phone.app.getString(id);
	}

	private static String textOf(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The tip shown over the live picture, or "" when hidden. */
	private String tip() {
		View tip = screen().findViewById(R.id.recording_tip);
		return tip.getVisibility() == View.VISIBLE ? ((TextView) tip).getText().toString() : "";
	}

	private static File only(File dir, String suffix) {
		// Only names of eight digits, an underscore, six digits and the suffix count. listFiles
		// returns null for a missing folder, and exactly one such file must be there.
		File[] files = dir.listFiles((d, n) -> n.matches("\\d{8}_\\d{6}\\." + suffix));
		assertNotNull(dir + " missing", files);
		assertEquals(1, files.length);
		return files[0];
	}

	/** False while the file is missing or still being written (the host decodes a partial file as 100x100). */
	private static boolean decodes(File png) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
			// The 320 width tells the full picture from a partly written file.
			return bitmap != null && bitmap.getWidth() == 320;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static void assertPicture(File png) {
		Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
		assertNotNull(png + " is no picture", bitmap);
		assertEquals(320, bitmap.getWidth());
		assertEquals(240, bitmap.getHeight());
	}

	// ---- jobs ----

	@Test
	public void j13_liveVideoWithStatus_leavingSavesTheListThumbnail() {
		AtomicInteger video = openLive(1, "Front door");
		View record = toolbar(R.id.preview_toolbar_record);
		// The recording control is disabled until video arrives.
		assertFalse("controls wait for video", record.isEnabled());
		awaitVideo(video);
		phone.waitFor("controls", record::isEnabled);
		assertEquals(text(R.string.connstus_connected), textOf(screen(), R.id.btn_ConnectionStatus));
		// The offline overlay rl_online is gone while the camera is connected.
		assertEquals(View.GONE, screen().findViewById(R.id.rl_online).getVisibility());

		back(detail.get());
		assertTrue(detail.get().isFinishing());
		detail.pause().stop().destroy();
		detail = null;
		// Leaving the live view saves its picture as Snapshot.png under the camera's Thumbnail
		// folder; the wait lasts until the file decodes at full width.
		File thumbnail = new File(storage, "Thumbnail/" + AppRule.UID1 + "/Snapshot/Snapshot.png");
		phone.waitFor("thumbnail", () -> decodes(thumbnail));
		assertPicture(thumbnail);

		// The list builds its cards when the app starts: after a restart the card shows that picture.
		for (MyCamera camera : new ArrayList<>(InitCamActivity.CameraList))
			camera.disconnect();
		// openList(0) stores nothing new, but "Front door" is still stored, so the new portal
		// builds its card from the saved picture; bg_image turns gone once that picture is shown.
		openList(0);
		View card = card(list, "Front door");
		phone.waitFor("card picture", () -> card.findViewById(R.id.bg_image).getVisibility() == View.GONE);
		Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.item_image)).getDrawable()).getBitmap();
		assertEquals(320, shown.getWidth());
	}

	@Test
	public void j15_twoThreeFourTiles_tapTileForItsSingleView() {
		openLive(4, "Front door");
		String[] layouts = { "b", "c", "d" };
		// The tile fragments are tagged with the layout letter and their index: "b" for two tiles,
		// "c" for three, "d" for four.
		int[] buttons = { R.id.preview_screen_2, R.id.preview_screen_3, R.id.preview_screen_4 };
		for (int n = 2; n <= 4; n++) {
			tap(preview.findViewById(buttons[n - 2]));
			for (int i = 0; i < n; i++) {
				View tile = shown().getChildFragmentManager().findFragmentByTag(layouts[n - 2] + i).getView();
				String name = DeviceInfoFragment.DeviceList.get(i).getDev_nickname();
				// A tile's status text is its camera's name, a "|", then the connected text.
				phone.waitFor("tile " + i, () -> textOf(tile, R.id.btn_ConnectionStatus).equals(name + "|" + text(R.string.connstus_connected)));
			}
		}
		// "d2" is the third tile of four. It gets a texture of its own, its overlay tap starts its
		// video, and its select button takes it to the single view.
		View tile = shown().getChildFragmentManager().findFragmentByTag("d2").getView();
		AtomicInteger tileVideo = compose(tile);
		tap(tile.findViewById(R.id.rl_online));
		awaitVideo(tileVideo);
		phone.waitFor("tile selectable", () -> tile.findViewById(R.id.btn_select).isShown());
		tap(tile.findViewById(R.id.btn_select));

		assertTrue(shown() instanceof ScreenV1Fragment);
		assertEquals(2, shown().getArguments().getInt("key"));
		assertEquals(2, PreviewFragment.position);
		AtomicInteger video = compose(screen());
		awaitVideo(video);
	}

	@Test
	public void j16_qualityButtonSendsLevelAndViewRestarts() {
		SimCamera camera = SimCamera.get(AppRule.UID1);
		// The camera starts at level 5, which the page shows as fluent. Picking clear must set the
		// camera to 1, and the reply must set ThreeFragment's level to 1, before the video comes
		// back.
		camera.quality = 5;
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		tap(preview.findViewById(R.id.preview_tab_stream_select_layout));
		// the camera's reply to the request at live start set the level the page shows
		assertTrue(preview.findViewById(R.id.preview_fluent_stream_image).isSelected());

		tap(preview.findViewById(R.id.preview_clear_stream_image));
		phone.waitFor("camera at clear", () -> camera.quality == 1);
		phone.waitFor("reply", () -> ThreeFragment.quality_send_level == 1);
		awaitVideo(video);
	}

	@Test
	public void j17_listenPlaysCameraAudioUntilStopped() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		View sound = toolbar(R.id.preview_toolbar_sound);
		tapWhenEnabled(sound);
		assertTrue(sound.isSelected());
		MyCamera camera = InitCamActivity.CameraList.get(0);
		// More than 8000 bytes of PCM must reach the speaker before listening counts as working.
		phone.waitFor("audio played", () -> played.get() > 8000);
		assertNotNull(camera.getAudioTrack());

		tapWhenEnabled(sound);
		assertFalse(sound.isSelected());
		phone.waitFor("track released", () -> camera.getAudioTrack() == null);
		long stopped = played.get();
		phone.idle(300);
		// After stopping, the track is released and no bytes are added over 300 ms.
		assertEquals(stopped, played.get());
	}

	@Test
	public void j18_talkSendsMicrophoneAudioToCamera() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		tap(preview.findViewById(R.id.preview_tab_talk_layout));
		View talk = preview.findViewById(R.id.preview_talk_button);
		tap(talk);
		SimCamera camera = SimCamera.get(AppRule.UID1);
		// The camera's speaker channel is above 0 while talk is open and -1 once it is closed;
		// talkFrames counts the voice frames it receives.
		phone.waitFor("talk channel", () -> camera.speakerChannel > 0);
		phone.waitFor("voice at camera", () -> camera.talkFrames > 5);
		assertTrue(talk.isSelected());

		tap(talk);
		phone.waitFor("talk channel closed", () -> camera.speakerChannel == -1);
		int sent = camera.talkFrames;
		phone.idle(200);
		// No voice frames arrive for 200 ms after talk ends.
		assertEquals(sent, camera.talkFrames);
	}

	@Test
	public void j19_snapshotWritesPngOfPictureAndSaysSo() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		tapWhenEnabled(toolbar(R.id.preview_toolbar_capture));
		phone.waitFor("tip", () -> tip().equals(text(R.string.tips_snapshot_ok)));
		// The snapshot is one 320x240 PNG in the camera's CH1 snapshot folder.
		assertPicture(only(new File(storage, "Snapshot/" + AppRule.UID1 + "/CH1"), "png"));
	}

	/** Starts recording from the toolbar; returns the video file once it has frames. */
	private File startRecording() {
		tapWhenEnabled(toolbar(R.id.preview_toolbar_record));
		phone.waitFor("recording shown", () -> screen().findViewById(R.id.layoutRecording).isShown());
		// Exactly one MP4 must be in the camera's CH1 record folder, and it is returned once it
		// holds data.
		File video = only(new File(storage, "Record/" + AppRule.UID1 + "/CH1"), "mp4");
		phone.waitFor("frames recorded", () -> video.length() > 0);
		return video;
	}

	private void assertRecordingEnded(File video) {
		assertFalse(toolbar(R.id.preview_toolbar_record).isSelected());
		assertFalse(screen().findViewById(R.id.layoutRecording).isShown());
		assertEquals(text(R.string.live_record_end), tip());
		phone.idle(200);
		long size = video.length();
		phone.idle(300);
		// After 200 ms for the last writes, the file's size holds over a further 300 ms.
		assertEquals(size, video.length());
	}

	@Test
	public void j20_recordWritesVideoUntilStopped() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		File file = startRecording();
		assertTrue(toolbar(R.id.preview_toolbar_record).isSelected());
		long size = file.length();
		phone.waitFor("file grows", () -> file.length() > size);
		// A PNG with the video's name is written next to it.
		assertPicture(new File(file.getPath().replace(".mp4", ".png")));

		tap(toolbar(R.id.preview_toolbar_record));
		assertRecordingEnded(file);
	}

	@Test
	public void j20_recordingStopsAtThreeMinutes() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		File file = startRecording();
		// The recording clock adds wall time once a second; it is put at 2:59, so its next tick
		// reaches the 3-minute limit.
		ReflectionHelpers.setField(ReflectionHelpers.getField(shown(), "mThreadShowRecodTime"), "mTime", 179000L);
		phone.waitFor("stopped at the limit", () -> !toolbar(R.id.preview_toolbar_record).isSelected());
		assertRecordingEnded(file);
	}

	@Test
	public void j21_pauseStopsStreamAndResumeRestartsIt() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		View play = toolbar(R.id.preview_toolbar_play);
		// In pause, frames in flight get 300 ms; after that none may arrive in 500 ms.
		tap(play);
		assertTrue(play.isSelected());
		phone.idle(300);
		int paused = video.get();
		phone.idle(500);
		assertEquals(paused, video.get());

		tapWhenEnabled(play);
		assertFalse(play.isSelected());
		awaitVideo(video);
	}

	/** Taps full screen in the live view once it has video, and waits for video there. */
	private ActivityController<FullScreenActivity> fullScreen(AtomicInteger video) {
		awaitVideo(video);
		tap(toolbar(R.id.btn_FullScreen));
		// The live screen is paused, as it is when the full-screen activity covers it, and it is
		// resumed at the end.
		detail.pause();
		ActivityController<FullScreenActivity> full = started(FullScreenActivity.class);
		awaitVideo(compose(full.get().getWindow().getDecorView()));
		return full;
	}

	@Test
	public void j22_fullScreenShowsSameCameraWithSameControls() {
		AtomicInteger video = openLive(1, "Front door");
		ActivityController<FullScreenActivity> full = fullScreen(video);
		Activity landscape = full.get();
		phone.waitFor("status", () -> textOf(landscape.getWindow().getDecorView(), R.id.btn_ConnectionStatus).equals(text(R.string.connstus_connected)));

		// tapping the video shows the bars with the controls; a touch the screen takes away from
		// the picture, or two fingers spread apart one above the other (a zoom), is no tap
		View bar = landscape.findViewById(R.id.btn_play);
		assertFalse(bar.isShown());
		View monitor = landscape.findViewById(R.id.softMonitor);
		touch(monitor, 100, 100, MotionEvent.ACTION_DOWN);
		// A touch that ends in cancel does not show the bars.
		touch(monitor, 100, 100, MotionEvent.ACTION_CANCEL);
		assertFalse("bars after a taken touch", bar.isShown());
		touch(monitor, 100, 100, MotionEvent.ACTION_DOWN);
		// The second finger goes down as pointer index 1. The fingers then spread in steps of 10
		// from dy 20 to 200. At the end the first finger is lifted at 120 - 200 = -80.
		touch2(monitor, 100, 120, 20, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		for (int dy = 30; dy <= 200; dy += 10)
			touch2(monitor, 100, 120, dy, MotionEvent.ACTION_MOVE);
		touch2(monitor, 100, 120, 200, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		touch(monitor, 100, -80, MotionEvent.ACTION_UP);
		assertFalse("bars after a zoom", bar.isShown());
		touch(monitor, 100, 100, MotionEvent.ACTION_DOWN);
		// A plain down and up shows the bars with their controls.
		touch(monitor, 100, 100, MotionEvent.ACTION_UP);
		for (int id : new int[] { R.id.btn_play, R.id.btn_sound, R.id.btn_speaker, R.id.button_recording })
			assertTrue(landscape.findViewById(id).isShown());
		tapWhenEnabled(landscape.findViewById(R.id.button_snapshot));
		phone.waitFor("snapshot", () -> textOf(landscape.getWindow().getDecorView(), R.id.recording_tip).equals(text(R.string.tips_snapshot_ok)));
		assertPicture(only(new File(storage, "Snapshot/" + AppRule.UID1 + "/CH1"), "png"));

		// Cancel finishes the full screen; after the live screen resumes, its video must run
		// again.
		tap(landscape.findViewById(R.id.btn_cancel));
		assertTrue(landscape.isFinishing());
		full.pause().stop().destroy();
		detail.resume();
		awaitVideo(video);
	}

	@Test
	public void j23_directionPadMovesWhilePressed() {
		openLive(1, "Front door");
		tap(preview.findViewById(R.id.preview_tab_ptz_layout));
		// The round pad is found inside the direction control, so it is not taken from another
		// control.
		View pad = find(find(preview.getWindow().getDecorView(), PTZDirectionControlView.class), RoundMenuView.class);
		SimCamera camera = SimCamera.get(AppRule.UID1);
		press(pad, 0, -0.75f);
		// Holding three quarters of a radius above the centre makes the camera record command 1,
		// and release records 0. Holding to the right records 6.
		phone.waitFor("moving up", () -> camera.lastPtzCmd == 1);
		release(pad);
		phone.waitFor("stopped", () -> camera.lastPtzCmd == 0);
		press(pad, 0.75f, 0);
		phone.waitFor("moving right", () -> camera.lastPtzCmd == 6);
		release(pad);
		phone.waitFor("stopped", () -> camera.lastPtzCmd == 0);
	}

	@Test
	public void j24_zoomPadSendsLensCommandWhilePressed() {
		openLive(1, "Front door");
		tap(preview.findViewById(R.id.preview_tab_ptz_layout));
		View pad = find(find(preview.getWindow().getDecorView(), PTZClickView.class), RoundMenuView.class);
		SimCamera camera = SimCamera.get(AppRule.UID1);
		press(pad, 0, -0.75f);
		// On the zoom pad the upper side records 25 and the centre 35, each cleared to 0 on
		// release.
		phone.waitFor("zooming", () -> camera.lastPtzCmd == 25);
		release(pad);
		phone.waitFor("stopped", () -> camera.lastPtzCmd == 0);
		press(pad, 0, 0);
		phone.waitFor("centre", () -> camera.lastPtzCmd == 35);
		release(pad);
		phone.waitFor("stopped", () -> camera.lastPtzCmd == 0);
	}

	// ---- rules and error paths ----

	@Test
	public void recordingAPausedViewEndsTheRecordingState() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		tap(toolbar(R.id.preview_toolbar_play));
		// The check is true only when 300 ms pass with no new frame; idling inside it moves the
		// clock between tries.
		phone.waitFor("the picture stopped", () -> {
			int shown = video.get();
			phone.idle(300);
			return video.get() == shown;
		});
		// paused, the camera sends nothing to record
		View record = toolbar(R.id.preview_toolbar_record);
		tapWhenEnabled(record);
		phone.waitFor("the recording state ended", () -> !record.isSelected());
		assertFalse(screen().findViewById(R.id.recodingprogressBar).isShown());
		assertFalse(screen().findViewById(R.id.layoutRecording).isShown());
		// Once the recording state ends, the progress bar and the recording layout are hidden, and
		// the capture button is enabled again.
		assertTrue(toolbar(R.id.preview_toolbar_capture).isEnabled());
	}

	/** Shows two tiles and starts the one of the camera not opened; returns that camera's index. */
	private int liveOtherTile() {
		tap(preview.findViewById(R.id.preview_screen_2));
		// With two tiles the positions are 0 and 1, so an opened camera at 0 gives 1.
		int other = 1 - PreviewFragment.position;
		View tile = shown().getChildFragmentManager().findFragmentByTag("b" + other).getView();
		String name = DeviceInfoFragment.DeviceList.get(other).getDev_nickname();
		phone.waitFor("tile connected", () -> textOf(tile, R.id.btn_ConnectionStatus).equals(name + "|" + text(R.string.connstus_connected)));
		AtomicInteger tileVideo = compose(tile);
		tap(tile.findViewById(R.id.rl_online));
		awaitVideo(tileVideo);
		return other;
	}

	@Test
	public void leavingASplitViewSavesTheLiveTilesThumbnail() {
		openLive(2, "Front door");
		int other = liveOtherTile();

		detail.pause().stop().destroy();
		detail = null;
		// With the other tile live when the screen ends, the thumbnail is written to that camera's
		// folder.
		File thumbnail = new File(storage, "Thumbnail/" + DeviceInfoFragment.DeviceList.get(other).getDev_uid() + "/Snapshot/Snapshot.png");
		phone.waitFor("thumbnail", () -> decodes(thumbnail));
	}

	@Test
	public void fullScreenWithoutItsCameraCloses() {
		// as when the system brings the screen back after the app's process ended: no camera loaded
		ActivityController<FullScreenActivity> full = Robolectric.buildActivity(FullScreenActivity.class,
				new Intent(phone.app, FullScreenActivity.class).putExtra("position", 0)).create();
		assertTrue(full.get().isFinishing());
		full.destroy();
	}

	@Test
	public void fullScreenLeftAsRecordingStartsShowsNoRecording() throws InterruptedException {
		ActivityController<FullScreenActivity> full = fullScreen(openLive(1, "Front door"));
		Activity landscape = full.get();
		View monitor = landscape.findViewById(R.id.softMonitor);
		touch(monitor, 100, 100, MotionEvent.ACTION_DOWN);
		touch(monitor, 100, 100, MotionEvent.ACTION_UP);
		View record = landscape.findViewById(R.id.button_recording);
		phone.waitFor("recording enabled", record::isEnabled);
		// the camera starts recording, and the user leaves before the screen shows it
		record.performClick();
		File dir = new File(storage, "Record/" + AppRule.UID1 + "/CH1");
		// The test thread sleeps for up to 500 × 10 ms of real time until a file shows in the
		// record folder, and the screen is paused at once after that.
		for (int i = 0; i < 500 && (dir.list() == null || dir.list().length == 0); i++)
			Thread.sleep(10);
		full.pause();
		phone.idle(1500);
		// 1.5 s later the recording layout is still gone.
		assertEquals(View.GONE, landscape.findViewById(R.id.layoutRecording).getVisibility());
		full.stop().destroy();
		detail.resume();
	}

	@Test
	public void playbackKeepsTheSwitchedCamerasRecordingsAcrossTabs() {
		openLive(2, "Front door");
		View live = detail.get().findViewById(R.id.player_mode_preview), recordings = detail.get().findViewById(R.id.player_mode_playback);
		// the tabs ignore a tap within 500 ms of the last one
		phone.idle(600);
		tap(recordings);
		phone.idle(600);
		tap(live);
		// a tile's camera taken into the single view is the one the playback tab then shows
		int other = liveOtherTile();
		View tile = shown().getChildFragmentManager().findFragmentByTag("b" + other).getView();
		phone.waitFor("tile selectable", () -> tile.findViewById(R.id.btn_select).isShown());
		tap(tile.findViewById(R.id.btn_select));
		phone.idle(600);
		tap(recordings);
		View ruler = detail.get().getLocalActivityManager().getActivity("mode_player").findViewById(R.id.ruler_view);
		// The expected count is the number of events the other camera's simulator holds; the
		// ruler's mSlots list is read by reflection.
		int count = SimCamera.get(DeviceInfoFragment.DeviceList.get(other).getDev_uid()).events().size();
		phone.waitFor("the second camera's recordings", () -> ((List<TimeSlot>) ReflectionHelpers.getField(ruler, "mSlots")).size() == count);

		phone.idle(600);
		tap(live);
		phone.idle(600);
		// A bare click does not idle the looper, so the count must already be right: the tab keeps
		// the switched camera's slots and does not load them again.
		recordings.performClick();
		assertEquals(count, ((List<TimeSlot>) ReflectionHelpers.getField(ruler, "mSlots")).size());
	}

	@Test
	public void talkBeforeTheCameraToldItsAudioFormatShowsTheFormatTip() {
		AtomicInteger video = openLive(1, "Front door");
		// before the video the camera has not yet answered which audio format it takes
		tap(preview.findViewById(R.id.preview_tab_talk_layout));
		tap(preview.findViewById(R.id.preview_talk_button));
		// Talk tapped before the format is known shows the format tip, and no voice reaches the
		// camera.
		phone.waitFor("format tip", () -> tip().equals(text(R.string.recording_tips_format)));
		SimCamera camera = SimCamera.get(AppRule.UID1);
		assertEquals(0, camera.talkFrames);

		// once it has, talk works, on the channel the failed try gave back
		awaitVideo(video);
		tap(preview.findViewById(R.id.preview_talk_button));
		phone.waitFor("voice at camera", () -> camera.talkFrames > 0);
		// The speaker channel is 1, the one given back after the failed try.
		assertEquals(1, camera.speakerChannel);
	}

	@Test
	public void talkStopsListening_leavingTheTalkPageEndsTalk() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		MyCamera camera = InitCamActivity.CameraList.get(0);
		tapWhenEnabled(toolbar(R.id.preview_toolbar_sound));
		phone.waitFor("listening", () -> camera.getAudioTrack() != null);
		tap(preview.findViewById(R.id.preview_tab_talk_layout));
		tap(preview.findViewById(R.id.preview_talk_button));
		SimCamera sim = SimCamera.get(AppRule.UID1);
		phone.waitFor("talking", () -> sim.talkFrames > 0);
		// Talk stops listening: the audio track is released.
		assertNull(camera.getAudioTrack());

		tap(preview.findViewById(R.id.preview_tab_ptz_layout));
		// Leaving the talk tab for the PTZ tab closes the camera's speaker channel.
		phone.waitFor("talk ended", () -> sim.speakerChannel == -1);
	}

	@Test
	public void recordingNeedsMoreThan300MbFree() {
		// 70000 free blocks of 4096 bytes are 286,720,000 bytes, under 300 MB. The app then shows
		// the size toast, stays unselected and makes no Record folder.
		ShadowStatFs.registerStats(storage, 1 << 20, 70000, 70000);
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		tapWhenEnabled(toolbar(R.id.preview_toolbar_record));
		assertEquals(text(R.string.recording_tips_size), ShadowToast.getTextOfLatestToast());
		assertFalse(toolbar(R.id.preview_toolbar_record).isSelected());
		assertFalse(new File(storage, "Record").exists());
	}

	@Test
	public void qualityTapBeforeTheVideoSendsNothing() {
		openLive(1, "Front door");
		tap(preview.findViewById(R.id.preview_tab_stream_select_layout));
		tap(preview.findViewById(R.id.preview_clear_stream_image));
		phone.idle(300);
		// The camera keeps level 3, where it started, since the tap came before any video.
		assertEquals(3, SimCamera.get(AppRule.UID1).quality);
	}

	@Test
	public void lostCameraShowsOffline_tapOnPictureReconnects() {
		AtomicInteger video = openLive(1, "Front door");
		awaitVideo(video);
		View overlay = screen().findViewById(R.id.rl_online);
		// the camera restarts, as the settings' reboot does
		InitCamActivity.CameraList.get(0).commandSMsgAVIoctrlRebootReq();
		phone.waitFor("offline", () -> textOf(screen(), R.id.btn_ConnectionStatus).equals(text(R.string.connstus_disconnect)));
		assertTrue(overlay.isShown());
		// Offline, the status reads disconnected, the overlay shows, and the toolbar controls turn
		// disabled.
		phone.waitFor("controls off", () -> !toolbar(R.id.preview_toolbar_record).isEnabled());

		// A tap on the overlay reconnects; after that video returns and the overlay hides.
		tap(overlay);
		phone.waitFor("connected", () -> textOf(screen(), R.id.btn_ConnectionStatus).equals(text(R.string.connstus_connected)));
		awaitVideo(video);
		phone.waitFor("overlay gone", () -> !overlay.isShown());
	}
}
