/*
 * Tests the playback tab against the recordings of the simulated camera UID1. setUp stores that
 * camera, waits for it to connect and opens DetailActivity from its card. Each test then switches
 * to playback, which also hands the monitor a SurfaceTexture whose frame callbacks are counted in
 * drawn. Tests drag the ruler with synthetic touch events, tap the calendar and click the tool
 * buttons. They check drawn frames, toasts, view states, files written under external storage, and
 * PCM samples captured from every AudioTrack through a ShadowAudioTrack listener. The ruler's and
 * monitor's private state is read by reflection.
 */
package com.beltenor.aicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PlaybackNewActivity;
import com.beltenor.aicam.activity.PortalActivity;
import com.hdl.ruler.bean.TimeSlot;
import com.tutk.IOTC.SimCamera;
import com.tutk.IOTC.VideoMonitor;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * J25–J26: the playback tab of DetailActivity against the simulated camera's recordings, worked
 * as a user would: the ruler dragged with the finger, the calendar tapped, the tool buttons clicked.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	@Rule
	public final AppRule phone = new AppRule();

	// one recorded frame: width and height (4 bytes), then a 320x240 I420 picture
	private static final int FRAME = 4 + 320 * 240 * 3 / 2;

	/**
	 * The simulated camera for UID1. The tests use its events() list of recordings, its
	 * recordingsErased flag and its received audio/video channel through the monitor.
	 */
	private final SimCamera sim = SimCamera.get(AppRule.UID1);
	private DetailActivity detail;
	private PlaybackNewActivity playback;
	private View ruler;
	// pictures drawn on the playback monitor's surface (only its attached channel is drawn there)
	private final AtomicInteger drawn = new AtomicInteger();
	private VideoMonitor monitor;
	// the audio each phone speaker got: track -> sign changes and samples
	private final Map<AudioTrack, long[]> sound = new ConcurrentHashMap<>();
	/**
	 * Compares the odd bytes of consecutive sample pairs, which are each sample's high byte in
	 * 16-bit little-endian PCM, and counts sign changes in s[0]. s[1] counts samples, two bytes
	 * each. For example, a 660 Hz tone at 8000 samples/s changes sign 1320 times per 8000 samples,
	 * a ratio of 0.165.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
		long[] s = sound.computeIfAbsent(track, t -> new long[2]);
		for (int i = 2; i + 1 < data.length; i += 2)
			if ((data[i - 1] < 0) != (data[i + 1] < 0))
				s[0]++;
		s[1] += data.length / 2;
	};

	@Before
	public void setUp() {
		// The listener list is static in ShadowAudioTrack, so it is removed again in tearDown.
		ShadowAudioTrack.addAudioDataListener(speaker);
		// the phone's storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		// statusCode 2 is the state waited for as connected;
		// aDroppedCameraIsConnectedAgainByItsUid waits for 3 after the session drops.
		phone.waitFor("camera connected", () -> DeviceInfoFragment.DeviceList.size() == 1
				&& DeviceInfoFragment.DeviceList.get(0).statusCode == 2);
		// the card's picture opens DetailActivity
		portal.getLocalActivityManager().getActivity("meun_dev").findViewById(R.id.item_image).performClick();
		// The card's intent is consumed and checked before DetailActivity is started with it.
		Intent next = phone.nextStarted();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		detail = phone.start(DetailActivity.class, next);
	}

	@After
	public void tearDown() {
		// Without this, later tests would keep writing into this instance's sound map.
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	private void openPlayback() {
		// the tabs ignore a tap within 500 ms of the last one
		phone.idle(600);
		detail.findViewById(R.id.player_mode_playback).performClick();
		// The playback tab is DetailActivity's child activity "mode_player".
		playback = (PlaybackNewActivity) detail.getLocalActivityManager().getActivity("mode_player");
		ruler = playback.findViewById(R.id.ruler_view);
		// the compositor's part: the monitor gets its SurfaceTexture
		monitor = playback.findViewById(R.id.softMonitor);
		// Texture name 0 is enough here; only its frame-available callback matters, since each
		// call counts one drawn picture.
		SurfaceTexture texture = new SurfaceTexture(0);
		texture.setOnFrameAvailableListener(t -> drawn.incrementAndGet());
		monitor.setSurfaceTexture(texture);
		// Calling the listener directly stands in for the texture becoming available at 320x240.
		monitor.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 240);
	}

	private void awaitFrames(String what) {
		// Waits for three frames beyond those already drawn; for example, drawn at 10 waits until
		// 13.
		int before = drawn.get();
		phone.waitFor(what, () -> drawn.get() >= before + 3);
	}

	private void openPlaybackWithRecordings() {
		openPlayback();
		phone.waitFor("today's recordings on the ruler", this::rulerShowsTodaysRecordings);
	}

	private boolean rulerShowsTodaysRecordings() {
		// Every event must match a slot with the same start and end, extra slots are allowed, and
		// an empty event list passes at once.
		return sim.events().stream().allMatch(e -> slots().stream().anyMatch(s -> s.startTime == e.startMs && s.endTime == end(e)));
	}

	private List<TimeSlot> slots() {
		// The recording slots the ruler currently shows.
		return ReflectionHelpers.getField(ruler, "mSlots");
	}

	private long bar() {
		// The time in ms under the ruler's centre bar.
		return ReflectionHelpers.getField(ruler, "mCurrentTime");
	}

	/** Drags the ruler so that time is under its bar, and lets go. */
	private void dragRulerTo(long time) {
		// Dragging right moves the bar to an earlier time. For example, a bar 10 s past the target
		// at 0.01 px/ms gives dx = 100 px to the right.
		float dx = (bar() - time) * (float) ReflectionHelpers.getField(ruler, "mPxPerMs");
		long t = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Two moves, halfway and then the full distance, before lifting the finger at the final
		// point.
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100 + dx / 2, 20, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_MOVE, 100 + dx, 20, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100 + dx, 20, 0));
		// The bar must land within 1 s of the target.
		assertEquals(time, bar(), 1000);
	}

	private SimCamera.Event event(Comparator<SimCamera.Event> order) {
		// Negating rsec in the comparator picks the longest clip. get() throws when the camera has
		// no recordings.
		return sim.events().stream().min(order).get();
	}

	private static long end(SimCamera.Event e) {
		// rsec is in seconds; for example, a 30 s clip ends 30000 ms after startMs.
		return e.startMs + e.rsec * 1000L;
	}

	/** Opens the calendar with the search button and taps the day of this month. */
	private void pickDay(int day) {
		detail.findViewById(R.id.searchBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View calendar = dialog.findViewById(R.id.circleMonthView);
		phone.waitFor("the calendar laid out", () -> calendar.getWidth() > 0);
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cells count from Sunday. If the first of the month is a Wednesday (DAY_OF_WEEK 4), the
		// offset is 3 and day 15 falls in cell 17: column 3, week row 2.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
		// Treats the view as 7 equal columns and 8 equal rows, with the week rows starting below
		// two header rows; cell 17 is tapped at 3.5/7 of the width and 4.5/8 of the height.
		float x = calendar.getWidth() / 7f * (cell % 7 + 0.5f), y = calendar.getHeight() / 8f * (cell / 7 + 2.5f);
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A tap on a day closes the calendar.
		assertFalse(dialog.isShowing());
	}

	private String toast() {
		// Null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	private View view(int id) {
		return playback.findViewById(id);
	}

	private static File[] files(String dir) {
		File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
		// listFiles returns null for a missing folder, which is mapped to an empty array.
		return files == null ? new File[0] : files;
	}

	@Test
	public void j25PlaysTheRecordingUnderTheBar() {
		openPlaybackWithRecordings();
		// One slot per recording, no more.
		assertEquals(sim.events().size(), slots().size());
		// another day of this month has no recordings; today has them again
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The day before today, or the 2nd when today is the 1st, so the tap stays in the current
		// month, which pickDay assumes.
		pickDay(today == 1 ? 2 : today - 1);
		phone.waitFor("no recordings", () -> phone.app.getString(R.string.txtNoResultFound).equals(toast()));
		assertTrue(slots().isEmpty());
		pickDay(today);
		phone.waitFor("today's recordings again", this::rulerShowsTodaysRecordings);

		// the shortest clip, 6 s before its end
		dragRulerTo(end(event(Comparator.comparingInt(e -> e.rsec))) - 6000);
		awaitFrames("frames on the monitor");
		// on the channel the camera's START reply gave
		int channel = ReflectionHelpers.getField(monitor, "avChannel");
		// A valid channel from the START reply lies between 1 and 31.
		assertTrue(channel >= 1 && channel <= 31);
		assertEquals(View.GONE, view(R.id.view_cover).getVisibility());
		assertEquals("no spinner over the picture", View.GONE, view(R.id.progressBar).getVisibility());
		View play = view(R.id.playback_paly_ctrl_button);
		// Not selected means playing.
		assertFalse(play.isSelected());

		play.performClick();
		// Pausing disables the button until the camera answers, so the wait is for enabled and
		// selected together.
		phone.waitFor("paused", () -> play.isEnabled() && play.isSelected());
		// 6.5 s is longer than the 6 s left in the clip, so a clip that kept playing would have
		// ended by now.
		phone.idle(6500);
		assertFalse("a paused clip does not end", phone.app.getString(R.string.tips_play_record_end).equals(toast()));
		play.performClick();
		phone.waitFor("playing again", () -> play.isEnabled() && !play.isSelected());
		awaitFrames("frames on the monitor again");
		phone.waitFor("end of the clip", () -> phone.app.getString(R.string.tips_play_record_end).equals(toast()));
		// At the clip's end the button is back to paused and usable.
		assertTrue(play.isSelected() && play.isEnabled());
	}

	@Test
	public void j26SnapshotRecordAndListenDuringPlayback() {
		// the phone has 3.8 GB free
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
		openPlaybackWithRecordings();
		// One second into the longest clip, which leaves time for the snapshot, the sound check
		// and a 2 s recording.
		dragRulerTo(event(Comparator.comparingInt(e -> -e.rsec)).startMs + 1000);
		awaitFrames("frames on the monitor");

		view(R.id.playback_caperture_button).performClick();
		TextView tip = (TextView) view(R.id.recording_tip);
		phone.waitFor("snapshot tip", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals(phone.app.getString(R.string.tips_snapshot_ok), tip.getText().toString());
		// Playback snapshots go under Snapshot/<UID>/REPLAY1.
		File[] snapshots = files("Snapshot/" + AppRule.UID1 + "/REPLAY1");
		assertEquals(1, snapshots.length);
		// The snapshot keeps the recorded 320 px width.
		assertEquals(320, BitmapFactory.decodeFile(snapshots[0].getPath()).getWidth());

		view(R.id.playback_sound_button).performClick();
		assertTrue(view(R.id.playback_sound_button).isSelected());
		// Exactly one track must have played more than 8000 samples, one second at 8000 samples/s.
		phone.waitFor("the clip's sound", () -> sound.size() == 1 && sound.values().iterator().next()[1] > 8000);

		View record = view(R.id.preview_toolbar_record);
		record.performClick();
		phone.waitFor("recording", () -> view(R.id.layoutRecording).getVisibility() == View.VISIBLE);
		assertTrue(record.isSelected());
		phone.idle(2000);
		record.performClick();
		// Stopping the recording shows the live_record_end tip.
		assertEquals(phone.app.getString(R.string.live_record_end), tip.getText().toString());
		// one speaker only, with the clip's 660 Hz tone (sign changes per sample: 2 * 660 / 8000)
		assertEquals(1, sound.size());
		long[] s = sound.values().iterator().next();
		assertEquals(2 * 660 / 8000.0, s[0] / (double) s[1], 0.01);
		File[] recorded = files("Record/" + AppRule.UID1 + "/CH1");
		// Sorting by path puts ".mp4" before ".png" for names that share a base, since 'm' sorts
		// before 'p'.
		Arrays.sort(recorded);
		assertEquals(2, recorded.length);
		assertTrue(recorded[0].getName().endsWith(".mp4") && recorded[1].getName().endsWith(".png"));
		// A whole number of FRAME units (115204 bytes each) means every frame was written in full.
		phone.waitFor("recording closed", () -> recorded[0].length() > 0 && recorded[0].length() % FRAME == 0);
		// the host decodes a file still being written as 100 px wide
		phone.waitFor("the recording's 320 px thumbnail", () -> {
			Bitmap thumbnail = BitmapFactory.decodeFile(recorded[1].getPath());
			return thumbnail != null && thumbnail.getWidth() == 320;
		});
	}

	@Test
	public void aDroppedCameraIsConnectedAgainByItsUid() {
		// The camera object behind the only card.
		MyCamera camera = DeviceInfoFragment.CameraList.get(0);
		// the camera restarts (as its settings ask it to) and the app loses its session
		camera.commandSMsgAVIoctrlRebootReq();
		phone.waitFor("session lost", () -> DeviceInfoFragment.DeviceList.get(0).statusCode == 3);
		// Waits past the simulated reboot time plus 200 ms of margin; nothing has reconnected the
		// session by then.
		phone.idle(SimCamera.rebootMs + 200);
		assertFalse(camera.isSessionConnected());
		openPlaybackWithRecordings();
		// Opening the playback tab is what connects the camera again; the refresh view stays
		// hidden.
		assertTrue(camera.isSessionConnected());
		assertEquals(View.GONE, view(R.id.refreshV).getVisibility());
	}

	@Test
	public void movingTheBarWhilePlayingPlaysTheNewTime() {
		openPlaybackWithRecordings();
		// Starts with the longest clip, one second in.
		dragRulerTo(event(Comparator.comparingInt(e -> -e.rsec)).startMs + 1000);
		awaitFrames("first clip on the monitor");
		// the old clip stops, the new one starts 3 s before its end
		dragRulerTo(end(event(Comparator.comparingInt(e -> e.rsec))) - 3000);
		awaitFrames("second clip on the monitor");
		// Only the second clip is expected to reach its end.
		phone.waitFor("end of the second clip", () -> phone.app.getString(R.string.tips_play_record_end).equals(toast()));
	}

	@Test
	public void nothingPlaysWithoutARecordingUnderTheBar() {
		openPlaybackWithRecordings();
		List<SimCamera.Event> events = sim.events();
		// Targets the middle of the gap between the end of the first recording and the start of
		// the second.
		dragRulerTo((end(events.get(0)) + events.get(1).startMs) / 2);
		phone.idle(1500);
		// No frame at all reached the monitor, and the cover stays over it.
		assertEquals(0, drawn.get());
		assertEquals(View.VISIBLE, view(R.id.view_cover).getVisibility());
		// the play button then waits 5 s for a clip that was never asked for
		View play = view(R.id.playback_paly_ctrl_button);
		play.performClick();
		// Disabled while it waits.
		assertFalse(play.isEnabled());
		phone.waitFor("time-out", () -> phone.app.getString(R.string.tips_play_record_timeout).equals(toast()));
		// After the time-out toast the button is usable again and shows paused.
		assertTrue(play.isEnabled() && play.isSelected());
	}

	@Test
	public void aRecordingErasedSinceTheListFailsToPlay() {
		openPlaybackWithRecordings();
		// the card is formatted meanwhile (from another phone)
		sim.recordingsErased = true;
		// One second into the first slot, a clip the camera no longer has.
		dragRulerTo(slots().get(0).startTime + 1000);
		phone.waitFor("failure", () -> phone.app.getString(R.string.tips_play_record_failed).equals(toast()));
		assertEquals(0, drawn.get());
		// After the failure nothing was drawn and the play button can be used again.
		assertTrue(view(R.id.playback_paly_ctrl_button).isEnabled());
	}

	@Test
	public void recordingNeedsSpaceAndEndsWithTheClip() {
		openPlaybackWithRecordings();
		dragRulerTo(end(event(Comparator.comparingInt(e -> e.rsec))) - 6000);
		awaitFrames("frames on the monitor");
		View record = view(R.id.preview_toolbar_record);
		// the phone's storage is full (the host's default)
		record.performClick();
		// Without free space, recording refuses with the recording_tips_size toast and the button
		// stays unselected.
		assertEquals(phone.app.getString(R.string.recording_tips_size), toast());
		assertFalse(record.isSelected());
		// 1000000 free blocks give the space that recording requires.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
		record.performClick();
		phone.waitFor("recording", () -> view(R.id.layoutRecording).getVisibility() == View.VISIBLE);
		// The recording is expected to stop by itself when the clip ends, with no second click.
		phone.waitFor("end of the clip", () -> phone.app.getString(R.string.tips_play_record_end).equals(toast()));
		assertFalse(record.isSelected());
		assertEquals(View.GONE, view(R.id.layoutRecording).getVisibility());
		assertEquals(phone.app.getString(R.string.live_record_end), ((TextView) view(R.id.recording_tip)).getText().toString());
		File[] recorded = files("Record/" + AppRule.UID1 + "/CH1");
		Arrays.sort(recorded);
		// One clip file and one thumbnail.
		assertEquals(2, recorded.length);
		phone.waitFor("recording closed", () -> recorded[0].length() > 0 && recorded[0].length() % FRAME == 0);
	}

	@Test
	public void playStaysUsableAfterLeavingThePlaybackTab() {
		openPlaybackWithRecordings();
		View play = view(R.id.playback_paly_ctrl_button);
		// to live view and back, before any clip was picked
		phone.idle(600);
		detail.findViewById(R.id.player_mode_preview).performClick();
		phone.idle(600);
		detail.findViewById(R.id.player_mode_playback).performClick();
		// The play button must still be enabled after the round trip through live view.
		assertTrue(play.isEnabled());
	}

	@Test
	public void aRecordingThatCannotStartLeavesTheRecordingState() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
		// the phone's storage holds a file named Record where the recordings' folder would go
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Record").createNewFile());
		openPlaybackWithRecordings();
		dragRulerTo(event(Comparator.comparingInt(e -> -e.rsec)).startMs + 1000);
		awaitFrames("frames on the monitor");
		View record = view(R.id.preview_toolbar_record);
		record.performClick();
		// After one second the recording is expected to have given up: button unselected, progress
		// hidden, snapshot button enabled.
		phone.idle(1000);
		assertFalse(record.isSelected());
		assertEquals(View.GONE, view(R.id.recodingprogressBar).getVisibility());
		assertTrue(view(R.id.playback_caperture_button).isEnabled());
	}
}
