/*
 * Drives the camera's settings screens under Robolectric against a simulated camera that is
 * already connected in the camera list. Each test opens screens the way a user does. tap clicks a
 * view and builds the activity from the intent the app started, keeps its controller in screens,
 * and close ends it, while settings, display and motion chain these steps. A change is checked at
 * both ends: in the simulated camera's fields, and in the screen after it is closed and opened
 * again. The error tests cut the connection first. Then refuse hands the screen a refusal, or
 * waitOut lets its 20-second time-out pass.
 */
package com.beltenor.aicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.setting.PushActivity;
import com.beltenor.aicam.activity.setting.SettingActivity;
import com.beltenor.aicam.activity.setting.SettingDisplayActivity;
import com.beltenor.aicam.fragment.VideoViewFragment;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.SimCamera;
import com.tutk.kalay.EventSettingsActivity;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.SensitivityActivity;
import com.tutk.kalay.camera.MyCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs J35–J43, each test from the camera list (portal, "Front door" connected) through the card's
 * settings or push button, as the user goes; then the rules and error paths of those screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayAndAlarmSettingsTest {
	/**
	 * AppRule supplies the phone: stored cameras, the intents the app started, waiting and idling.
	 * JUnit builds a new test instance for each test, so each test gets its own rule.
	 */
	@Rule
	public final AppRule phone = new AppRule();
	/**
	 * Controllers of the screens opened through tap, keyed by their activity, so close can run the
	 * rest of their lifecycle; a screen built any other way is not in this map.
	 */
	private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
	/**
	 * The camera list fragment of the portal; its card buttons open the settings and push screens.
	 */
	DeviceInfoFragment list;
	/**
	 * The simulated camera behind the first stored UID. Tests read its fields to see what the app
	 * sent, and set them to change what it answers.
	 */
	SimCamera sim;

	/**
	 * Stores one camera and starts the portal, then waits until both the first device entry's
	 * status and channel 0 of the first camera report connected, so every test starts from a live
	 * link.
	 */
	@Before
	public void openList() {
		// as after a fresh start: the display screen's preview starts on its own, 700 ms after it opens
		VideoViewFragment.isAutoRunLive = true;
		sim = SimCamera.get(AppRule.UID1);
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		// The list fragment is looked up in the portal's local activity manager under the id
		// "meun_dev", the name the portal gives it.
		list = (DeviceInfoFragment) portal.getLocalActivityManager().getActivity("meun_dev");
		phone.waitFor("the camera connected", () -> InitCamActivity.DeviceList.get(0).statusCode == 2
				&& camera().isChannelConnected(0));
	}

	/**
	 * Only one camera is stored in setup, so the first entry of the app's camera list is the one
	 * behind sim.
	 */
	static MyCamera camera() {
		return InitCamActivity.CameraList.get(0);
	}

	/** Clicks a view and starts the screen the app asked for. */
	<T extends Activity> T tap(View view, Class<T> type) {
		assertTrue(view.performClick());
		// The click must have started an activity; its intent's class is checked, then setup runs
		// create, start and resume on the screen as the system would.
		Intent intent = phone.nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.put(controller.get(), controller);
		return controller.get();
	}

	/** The user leaves a screen with its back arrow. */
	void close(Activity screen) {
		// The back arrow must finish the screen. The controller is then taken out of screens and
		// driven through pause, stop and destroy, so this works only for screens opened with tap.
		screen.findViewById(R.id.iv_bar_left).performClick();
		assertTrue(screen.isFinishing());
		screens.remove(screen).pause().stop().destroy();
	}

	SettingActivity settings() {
		// The PIR row turns visible and the spinner hides only once the camera has answered, so
		// the settings screen is loaded when this returns.
		SettingActivity s = tap(list.findViewById(R.id.btn_setting), SettingActivity.class);
		phone.waitFor("the settings loaded", () -> s.findViewById(R.id.r_pir).getVisibility() == View.VISIBLE && !loading(s));
		return s;
	}

	SettingDisplayActivity display(SettingActivity s) {
		SettingDisplayActivity d = tap(s.findViewById(R.id.l_display).findViewById(R.id.setting_item_rel), SettingDisplayActivity.class);
		// Both the name and the selected anti-flicker button come from the camera's reply, so
		// waiting for them waits for that reply.
		phone.waitFor("the display settings", () -> text(d, R.id.ed_display_name).length() > 0
				&& (d.findViewById(R.id.btn_pal).isSelected() || d.findViewById(R.id.btn_htsc).isSelected()));
		return d;
	}

	EventSettingsActivity motion(SettingActivity s) {
		EventSettingsActivity e = tap(s.findViewById(R.id.l_mid_setting).findViewById(R.id.setting_item_rel), EventSettingsActivity.class);
		phone.waitFor("the motion settings", () -> !loading(e));
		return e;
	}

	/** Taps a view and waits for the camera's answer to hide the spinner. */
	void set(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// The spinner must show right after the tap, which shows a request went out; waiting for
		// it to hide then waits for the answer.
		assertTrue(loading(screen));
		phone.waitFor("the camera's answer", () -> !loading(screen));
	}

	/** The screen's own spinner (the display screen's preview has one of its own). */
	static boolean loading(Activity screen) {
		View refresh = screen.findViewById(R.id.refreshV);
		// Where the screen has a refreshV view, the search starts at that view's parent, so the
		// spinner found sits beside it. Otherwise the first layout_loading in the whole window
		// counts.
		View root = refresh == null ? screen.getWindow().getDecorView() : (View) refresh.getParent();
		return root.findViewById(R.id.layout_loading).getVisibility() == View.VISIBLE;
	}

	static String text(Activity screen, int id) {
		return text(screen.findViewById(id));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static boolean on(Activity screen, int row) {
		// A settings row counts as on when the checkbox inside it is selected.
		return screen.findViewById(row).findViewById(R.id.iv_checkbox).isSelected();
	}

	/** OK in the confirmation dialog. */
	static void confirm() {
		// Robolectric's latest dialog is used, so this must run right after the dialog opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
	}

	@Test
	public void j35OnScreenDisplay() {
		SettingActivity s = settings();
		SettingDisplayActivity d = display(s);
		// The screen shows the name position as the camera's value divided by ten, so the camera's
		// starting 20 shows as "2".
		assertEquals("IPC-P200", text(d, R.id.ed_display_name));
		assertEquals("2", text(d, R.id.tv_pro_0));
		assertEquals("40", text(d, R.id.tv_pro_2));
		assertTrue(d.findViewById(R.id.checkbox_date).isSelected());

		((EditText) d.findViewById(R.id.ed_display_name)).setText("Porch");
		((SeekBar) d.findViewById(R.id.sb_hori_0)).setProgress(30);
		d.findViewById(R.id.checkbox_date).performClick();
		set(d, R.id.btn_modify);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Porch", sim.osdName);
		// The seek bar moved to 30 reaches the camera as 300, ten times the value shown.
		assertEquals(300, sim.osdNameX);
		assertEquals(0, sim.osdTimeShow);

		// Reopening reads the values back from the camera, so what the new screen shows must come
		// from the camera's reply.
		close(d);
		d = display(s);
		assertEquals("Porch", text(d, R.id.ed_display_name));
		assertEquals("30", text(d, R.id.tv_pro_0));
		assertFalse(d.findViewById(R.id.checkbox_date).isSelected());
	}

	@Test
	public void j36FlipAndMirror() {
		SettingActivity s = settings();
		SettingDisplayActivity d = display(s);
		assertFalse(d.findViewById(R.id.checkbox_v).isSelected());
		set(d, R.id.checkbox_v);
		// The vertical flip alone gives mode 1; adding the mirror gives 3, so the second request
		// keeps the flip already set.
		assertEquals(1, sim.videoMode);
		set(d, R.id.checkbox_h);
		assertEquals(3, sim.videoMode);

		close(d);
		d = display(s);
		assertTrue(d.findViewById(R.id.checkbox_v).isSelected());
		assertTrue(d.findViewById(R.id.checkbox_h).isSelected());
	}

	@Test
	public void j37AntiFlicker() {
		SettingActivity s = settings();
		SettingDisplayActivity d = display(s);
		// PAL is selected at the start; choosing the other button sets the camera's environment to
		// 1.
		assertTrue(d.findViewById(R.id.btn_pal).isSelected());
		set(d, R.id.btn_htsc);
		assertEquals(1, sim.environment);

		close(d);
		d = display(s);
		assertTrue(d.findViewById(R.id.btn_htsc).isSelected());
		assertFalse(d.findViewById(R.id.btn_pal).isSelected());
	}

	@Test
	public void j38MotionDetectionOnOff() {
		SettingActivity s = settings();
		EventSettingsActivity e = motion(s);
		assertTrue(e.findViewById(R.id.swMain).isSelected());
		assertEquals("Medium", text(e, R.id.tvSens));
		set(e, R.id.swMain);
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		// Switching detection off stores sensitivity 0 at the camera. The reopened screen then
		// shows the switch off and the level row disabled.
		assertEquals(0, sim.motionSensitivity);

		close(e);
		e = motion(s);
		assertFalse(e.findViewById(R.id.swMain).isSelected());
		assertFalse(e.findViewById(R.id.layoutSens).isEnabled());
	}

	@Test
	public void j39MotionSensitivity() {
		SettingActivity s = settings();
		EventSettingsActivity e = motion(s);
		SensitivityActivity levels = tap(e.findViewById(R.id.layoutSens), SensitivityActivity.class);
		ListView rows = levels.findViewById(R.id.lvTimeZone);
		// The level list marks row 1 for the camera's starting level, shown as "Medium"; picking
		// row 2 sends 75.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imgRight).getVisibility());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		phone.waitFor("the camera's answer", levels::isFinishing);
		assertEquals(75, sim.motionSensitivity);
		// Robolectric does not pass the finished level screen's result on by itself, so the result
		// is handed to the motion screen with the level screen's intent, result code and data.
		shadowOf(e).receiveResult(levels.getIntent(), shadowOf(levels).getResultCode(),
				shadowOf(levels).getResultIntent());
		assertEquals("High", text(e, R.id.tvSens));

		close(e);
		assertEquals("High", text(motion(s), R.id.tvSens));
	}

	@Test
	public void j40AlarmPushFlag() {
		PushActivity p = tap(list.findViewById(R.id.btn_push), PushActivity.class);
		// The push screen asks the camera for the flag, so the checkbox turns selected only after
		// the reply.
		phone.waitFor("the push flag", () -> p.findViewById(R.id.detail_checkbox1).isSelected());
		assertEquals("Front door", text(p, R.id.detail_dec1));
		set(p, R.id.detail_checkbox1);
		assertEquals(0, sim.push);
		assertFalse(p.findViewById(R.id.detail_checkbox1).isSelected());

		close(p);
		// The settings screen's push row reads the same flag from the camera, so it shows the
		// change made on the push screen.
		assertFalse(on(settings(), R.id.r_push));
	}

	@Test
	public void j41Pir() {
		SettingActivity s = settings();
		assertTrue(on(s, R.id.r_pir));
		set(s, R.id.r_pir);
		assertEquals(0, sim.pir);

		close(s);
		assertFalse(on(settings(), R.id.r_pir));
	}

	@Test
	public void j42Reboot() {
		SettingActivity s = settings();
		s.findViewById(R.id.l_reboot).performClick();
		assertEquals("Reboot the device?", text(ShadowDialog.getLatestDialog().findViewById(R.id.dig_dec)));
		confirm();
		// After the reboot is confirmed, the settings screen closes; the card then shows its
		// refresh button and the disconnected status.
		phone.waitFor("the screen to close", s::isFinishing);
		phone.waitFor("the camera to drop", () -> list.findViewById(R.id.device_refresh).getVisibility() == View.VISIBLE);
		assertEquals(list.getString(R.string.disconnected), text(list, R.id.device_status));

		// Tapping refresh reconnects; the wait holds until the status reads connected and channel
		// 0 is open again.
		list.findViewById(R.id.device_refresh).performClick();
		phone.waitFor("the camera back", () -> text(list, R.id.device_status).equals(list.getString(R.string.connected))
				&& camera().isChannelConnected(0));
	}

	@Test
	public void j43FactoryReset() {
		// These fields are moved away from the camera's defaults before the screen loads, so the
		// reset shows in their return: the name "IPC-P200", environment 0, sensitivity 50 and push
		// 1.
		sim.osdName = "Porch";
		sim.environment = 1;
		sim.motionSensitivity = 0;
		sim.push = 0;
		SettingActivity s = settings();
		assertFalse(on(s, R.id.r_push));
		s.findViewById(R.id.r_feifu).performClick();
		confirm();
		phone.waitFor("the screen to close", s::isFinishing);
		assertEquals("IPC-P200", sim.osdName);
		assertEquals(0, sim.environment);
		assertEquals(50, sim.motionSensitivity);
		assertEquals(1, sim.push);
	}

	// ---- rules and error paths ----

	/** The camera's connection is gone: requests go nowhere and no answer comes. */
	static void cameraGone() {
		// Disconnects the app's camera object, so no further request reaches the simulated camera,
		// whose fields keep their values.
		camera().disconnect();
	}

	/**
	 * The camera refuses a request (result -1). The simulated camera takes every value these screens
	 * send, so the answer is handed to the screen as the camera layer hands it over.
	 */
	void refuse(IRegisterIOTCListener screen, int type) {
		// The answer is -1 as a 4-byte little-endian int, given on channel 0 under the type of the
		// request made. idle(0) runs what the screen posted without moving the clock.
		screen.receiveIOCtrlData(camera(), 0, type, Packet.intToByteArray_Little(-1));
		phone.idle(0);
	}

	/** Lets the 20-second time-out of the screens pass. */
	static void waitOut() {
		// Twenty-one seconds passes the 20-second time-out by one second; the main looper runs
		// every task due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
	}

	static List<String> dialog() {
		// Every text in the latest dialog's window, so a test can look for the time-out message
		// among them.
		return AppRule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void pushFlagIsReadAtByteTwoOfTheSystemReply() {
		// The date format is set to 1, so the same reply carries a non-zero value next to a push
		// flag of 0. Both screens showing push off shows the flag was read from byte two.
		sim.dateFmt = 1;
		sim.push = 0;
		// The push screen's request is still open when the settings screen sends its own on the
		// same channel.
		PushActivity p = tap(list.findViewById(R.id.btn_push), PushActivity.class);
		// the settings screen's request follows the push screen's on the same channel
		SettingActivity s = settings();
		assertFalse(on(s, R.id.r_push));
		assertFalse(p.findViewById(R.id.detail_checkbox1).isSelected());
	}

	@Test
	public void pushScreenReopenedInANewProcessStaysOpen() {
		assertTrue(list.findViewById(R.id.btn_push).performClick());
		// The intent the list sent is kept, so the screen can be started with it again after the
		// process ends.
		Intent push = phone.nextStarted();
		// the system opens the screen again in a new process, before the camera list is built
		StartJobsTest.endProcess();
		// With both lists emptied, the push screen opens with no camera to ask.
		InitCamActivity.CameraList.clear();
		InitCamActivity.DeviceList.clear();
		PushActivity p = phone.start(PushActivity.class, push);
		p.findViewById(R.id.detail_checkbox1).performClick();
		// The tap leaves the checkbox off and shows no spinner.
		assertFalse(p.findViewById(R.id.detail_checkbox1).isSelected());
		assertFalse(loading(p));
	}

	@Test
	public void closedDisplayScreenGetsNoReplies() {
		SettingActivity s = settings();
		SettingDisplayActivity first = display(s);
		close(first);
		sim.environment = 1;
		assertTrue(display(s).findViewById(R.id.btn_htsc).isSelected());
		// The camera's new environment reaches only the open screen; the closed one's button stays
		// unselected.
		assertFalse(first.findViewById(R.id.btn_htsc).isSelected());
	}

	@Test
	public void leavingTheDisplayScreenAtOnceStartsNoPreview() {
		SettingDisplayActivity d = tap(settings().findViewById(R.id.l_display).findViewById(R.id.setting_item_rel),
				SettingDisplayActivity.class);
		// the user leaves before the preview starts, 700 ms after the screen opened
		close(d);
		// One second passes the 700 ms preview start with the screen already destroyed; the test
		// holds if nothing fails in that time.
		phone.idle(1000);
	}

	@Test
	public void applyBeforeTheValuesLoadSendsNothing() {
		SettingDisplayActivity d = tap(settings().findViewById(R.id.l_display).findViewById(R.id.setting_item_rel),
				SettingDisplayActivity.class);
		// before the preview's first picture, which asks the camera for its values
		d.findViewById(R.id.btn_modify).performClick();
		// The apply tap is turned away with a toast. Once the values have loaded, the camera's
		// fields still hold their starting values, so nothing was sent.
		assertEquals("Settings not loaded yet, please wait", ShadowToast.getTextOfLatestToast());
		phone.waitFor("the display settings", () -> text(d, R.id.ed_display_name).length() > 0);
		assertEquals(1, sim.osdNameShow);
		assertEquals("IPC-P200", sim.osdName);
		assertEquals(20, sim.osdNameX);
	}

	@Test
	public void flipTimesOutWhenTheCameraIsGone() {
		SettingDisplayActivity d = display(settings());
		cameraGone();
		d.findViewById(R.id.checkbox_v).performClick();
		// The checkbox shows the new state at once, while the request is still waiting.
		assertTrue(d.findViewById(R.id.checkbox_v).isSelected());
		waitOut();
		// After the time-out the checkbox is put back, the spinner hides, the time-out dialog
		// shows, and the camera's mode is still 0.
		assertFalse(d.findViewById(R.id.checkbox_v).isSelected());
		assertFalse(loading(d));
		assertTrue(dialog().contains("Request timed out"));
		assertEquals(0, sim.videoMode);
	}

	@Test
	public void displayRefusalsPutTheScreenBack() {
		SettingDisplayActivity d = display(settings());
		cameraGone();
		d.findViewById(R.id.checkbox_h).performClick();
		// Each refusal answers the type of the request just made; the screen puts the control back
		// and shows a toast.
		refuse(d, 0x371);
		assertEquals("Failed to mirror the image", ShadowToast.getTextOfLatestToast());
		assertFalse(d.findViewById(R.id.checkbox_h).isSelected());

		d.findViewById(R.id.btn_htsc).performClick();
		refuse(d, 0x361);
		assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
		assertTrue(d.findViewById(R.id.btn_pal).isSelected());
		assertFalse(d.findViewById(R.id.btn_htsc).isSelected());

		// The toast expected next has the same text as the previous one, so toasts are reset to be
		// sure the one read comes from this refusal.
		ShadowToast.reset();
		d.findViewById(R.id.btn_modify).performClick();
		refuse(d, 0x3000000B);
		assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
		assertFalse(loading(d));
	}

	@Test
	public void pushToggleTimesOutWhenTheCameraIsGone() {
		SettingActivity s = settings();
		assertTrue(on(s, R.id.r_push));
		cameraGone();
		s.findViewById(R.id.r_push).performClick();
		// The push row turns off at once, goes back on after the time-out, and the camera keeps
		// push at 1.
		assertFalse(on(s, R.id.r_push));
		waitOut();
		assertTrue(on(s, R.id.r_push));
		assertTrue(dialog().contains("Request timed out"));
		assertEquals(1, sim.push);
	}

	@Test
	public void settingsRefusalsKeepTheScreen() {
		SettingActivity s = settings();
		cameraGone();
		s.findViewById(R.id.r_pir).performClick();
		refuse(s, 0x30000013);
		assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
		// After the refusal the PIR row stays on.
		assertTrue(on(s, R.id.r_pir));

		s.findViewById(R.id.l_reboot).performClick();
		confirm();
		refuse(s, 0x30000017);
		assertEquals("Reboot failed", ShadowToast.getTextOfLatestToast());
		s.findViewById(R.id.r_feifu).performClick();
		confirm();
		refuse(s, 0x30000019);
		assertEquals("Factory reset failed", ShadowToast.getTextOfLatestToast());
		// The reboot and reset refusals each show a toast, and the settings screen stays open.
		assertFalse(s.isFinishing());
	}

	@Test
	public void cancelledResetAndRebootSendNothing() {
		sim.osdName = "Porch";
		SettingActivity s = settings();
		s.findViewById(R.id.r_feifu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		s.findViewById(R.id.l_reboot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		// a later request answered means any earlier one had reached the camera
		set(s, R.id.r_pir);
		// The unchanged name shows no reset reached the camera; the session still being connected
		// shows no reboot did.
		assertEquals("Porch", sim.osdName);
		assertTrue(camera().isSessionConnected());
		assertFalse(s.isFinishing());
	}

	@Test
	public void motionSwitchRefusedThenTimedOut() {
		EventSettingsActivity e = motion(settings());
		cameraGone();
		e.findViewById(R.id.swMain).performClick();
		refuse(e, 805);
		assertEquals("Failed to save settings", ShadowToast.getTextOfLatestToast());
		// After the refusal the switch stays on, and a toast says the save failed.
		assertTrue(e.findViewById(R.id.swMain).isSelected());

		e.findViewById(R.id.swMain).performClick();
		waitOut();
		assertTrue(e.findViewById(R.id.swMain).isSelected());
		assertTrue(dialog().contains("Request timed out"));
		// The second tap times out; the switch stays on and the camera keeps 50.
		assertEquals(50, sim.motionSensitivity);
	}

	@Test
	public void motionScreenWithoutItsCameraClosesOnBack() {
		SettingActivity s = settings();
		assertTrue(s.findViewById(R.id.l_mid_setting).findViewById(R.id.setting_item_rel).performClick());
		Intent intent = phone.nextStarted();
		// the app's process ended while the screen was open; Android opens it again with its
		// intent, before the camera list is read back
		cameraGone();
		InitCamActivity.CameraList.clear();
		InitCamActivity.DeviceList.clear();
		// Built directly rather than through tap, so the screen is not in screens and close cannot
		// end it; the back key alone must finish it.
		EventSettingsActivity e = Robolectric.buildActivity(EventSettingsActivity.class, intent).setup().get();
		e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(e.isFinishing());
	}

	@Test
	public void motionBackOnUsesTheLevelShown() {
		sim.motionSensitivity = 0;
		EventSettingsActivity e = motion(settings());
		// Sensitivity 0 shows the switch off with the level "Max". Switching on sends 100, the
		// value for that level, and enables the level row.
		assertFalse(e.findViewById(R.id.swMain).isSelected());
		assertEquals("Max", text(e, R.id.tvSens));
		set(e, R.id.swMain);
		assertEquals(100, sim.motionSensitivity);
		assertTrue(e.findViewById(R.id.layoutSens).isEnabled());
	}

	@Test
	public void sensitivityRefusedThenTimedOut() {
		EventSettingsActivity e = motion(settings());
		SensitivityActivity levels = tap(e.findViewById(R.id.layoutSens), SensitivityActivity.class);
		ListView rows = levels.findViewById(R.id.lvTimeZone);
		cameraGone();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		refuse(levels, 805);
		assertEquals("Failed to save settings", ShadowToast.getTextOfLatestToast());
		// The refused row leaves the level screen open, so another level can be picked.
		assertFalse(levels.isFinishing());

		rows.performItemClick(rows.getChildAt(3), 3, 3);
		waitOut();
		assertTrue(dialog().contains("Request timed out"));
		assertFalse(levels.isFinishing());
		// The row 3 request times out; the screen stays open and the camera keeps 50.
		assertEquals(50, sim.motionSensitivity);
	}

	@Test
	public void pushScreenRefusedThenTimedOut() {
		PushActivity p = tap(list.findViewById(R.id.btn_push), PushActivity.class);
		View toggle = p.findViewById(R.id.detail_checkbox1);
		// The flag must show on before the link is cut, so the screen's starting request has been
		// answered.
		phone.waitFor("the push flag", toggle::isSelected);
		cameraGone();
		toggle.performClick();
		refuse(p, 0x3000001D);
		assertEquals("Setting failed", ShadowToast.getTextOfLatestToast());
		// After the refusal the toggle stays on. The next tap times out and leaves it on as well.
		assertTrue(toggle.isSelected());

		toggle.performClick();
		waitOut();
		assertTrue(toggle.isSelected());
		assertTrue(dialog().contains("Request timed out"));
		assertEquals(1, sim.push);
	}
}
