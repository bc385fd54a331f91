/*
 * Robolectric tests that drive the add, QR, hotspot, rename and delete screens by clicks and typed
 * text, then check the dialogs, toasts, started intents, stored DeviceInfo rows and simulated
 * cameras that result. The AppRule field supplies the app, the vendor server, the simulated
 * cameras and the waitFor/idle helpers. Helpers build and confirm the add screen, stage Wi-Fi scan
 * results on the Robolectric WifiManager shadow, and hold AsyncTasks in a paused executor, so a
 * test can order scans, joins and taps exactly. Results between screens started for a result are
 * passed back by hand with receiveResult.
 */
package com.beltenor.aicam;

import static com.beltenor.aicam.ManageCamerasTest.follow;
import static com.beltenor.aicam.ManageCamerasTest.joinWifi;
import static com.beltenor.aicam.ManageCamerasTest.row;
import static com.beltenor.aicam.ManageCamerasTest.rowTexts;
import static com.beltenor.aicam.ManageCamerasTest.scan;
import static com.beltenor.aicam.ManageCamerasTest.showCode;
import static com.beltenor.aicam.ManageCamerasTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.aicam.activity.AddDeviceActivity;
import com.beltenor.aicam.activity.AddWifiDeviceActivity;
import com.beltenor.aicam.activity.ApScanActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.setting.EditIpcActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.sim.VendorServer;
import com.tutk.IOTC.ApSetupServer;
import com.tutk.IOTC.SimCamera;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.LanSerchActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;
import com.tutk.kalay.qr_codeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The checks and error paths that adding, renaming and deleting cameras (J06–J12) rest on. */
@RunWith(RobolectricTestRunner.class)
public class ManageCamerasRulesTest {
	@Rule
	public final AppRule phone = new AppRule();
	/**
	 * Capability string of a WPA2 personal network, given to most scan results; the failing join
	 * test uses an EAP string instead for its first hotspot.
	 */
	private static final String PSK = "[WPA2-PSK-CCMP][ESS]";
	/**
	 * Read by assertNothingAdded to check that no push mapping was made.
	 */
	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		// Taken from the rule before each test, so each test sees the server of its own run.
		server = phone.server();
	}

	/** The add screen as the search screen's manual button opens it, filled in and confirmed. */
	private AddDeviceActivity add(String uid, String password, String name) {
		// The activity is returned after the confirm click, still alive, so the test can read its
		// dialog and check that it is not finishing.
		AddDeviceActivity add = fill(uid, password, name).get();
		add.findViewById(R.id.tv_confirm).performClick();
		return add;
	}

	/** The same, not confirmed yet. */
	private ActivityController<AddDeviceActivity> fill(String uid, String password, String name) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the fields are typed.
		ActivityController<AddDeviceActivity> screen = Robolectric.buildActivity(AddDeviceActivity.class).setup();
		type(screen.get(), R.id.edtUID, uid);
		type(screen.get(), R.id.edtSecurityCode, password);
		type(screen.get(), R.id.edtNickName, name);
		return screen;
	}

	/** The camera restarts: it drops its sessions and answers no connect for ms. */
	private void restart(String uid, String password, long ms) {
		// A second session of the test's own, used only to send the reboot; it must reach channel
		// 0 before the command can go out.
		MyCamera camera = new MyCamera("", uid, "admin", password);
		camera.connect(uid);
		camera.start(0, "admin", password);
		phone.waitFor("the camera", () -> camera.isChannelConnected(0));
		// Set before the reboot request, so the reboot that request starts keeps the camera down
		// for ms.
		SimCamera.rebootMs = ms;
		camera.commandSMsgAVIoctrlRebootReq();
		// Waiting for the drop makes sure the camera is already down when the caller confirms, so
		// that attempt meets a camera that does not answer.
		phone.waitFor("the camera to drop", () -> !camera.isSessionConnected());
		camera.disconnect();
	}

	/** The phone's last scan found these networks. */
	private void scanResults(ScanResult... found) {
		// Only stages the results; no broadcast goes out, so a screen sees them only when it reads
		// the scan results itself.
		shadowOf((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(found));
	}

	/** A scan of the phone's, which the app did not ask for, ends with these networks. */
	private void scanEnds(ScanResult... found) {
		scanResults(found);
		// The broadcast reaches the screens' receivers, and idling the main looper runs them
		// before the test goes on.
		phone.app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screens' background tasks (scans, joins) run only when the test says so. */
	private static PausedExecutorService holdTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		// From here on AsyncTasks queue in this executor and run only on runAll, so a test can
		// stage new scan results between a screen's start and its scan task.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** The message of the dialog shown last (tvText of the OK dialogs, tv_dec of the error dialog). */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View text = dialog.findViewById(R.id.tvText);
		// Falls back to tv_dec when the latest dialog has no tvText view.
		return ((TextView) (text != null ? text : dialog.findViewById(R.id.tv_dec))).getText().toString();
	}

	/** Nothing was stored or mapped for push. */
	private void assertNothingAdded() {
		List<DeviceInfo> stored = DbHelperUtil.getInstance().findAll(DeviceInfo.class);
		// A null from findAll counts as nothing stored, just as an empty list does.
		assertTrue(stored == null || stored.isEmpty());
		assertTrue(server.mappings.isEmpty());
	}

	@Test
	public void addRefusesEmptyFieldAndShortUid() {
		// A blank nickname must give the empty-field message before any UID check.
		AddDeviceActivity add = add(AppRule.UID1, AppRule.PWD1, "");
		assertEquals(add.getString(R.string.tips_all_field_can_not_empty), dialogMessage());
		// substring(1) makes the UID one character shorter, which must give the UID
		// character-count message.
		add = add(AppRule.UID1.substring(1), AppRule.PWD1, "Front door");
		assertEquals(add.getString(R.string.tips_dev_uid_character), dialogMessage());
		// Lets pending work run, so a screen that would close or store something later is caught
		// by the checks below.
		phone.idle(300);
		assertFalse(add.isFinishing());
		assertNothingAdded();
	}

	@Test
	public void addRefusesUidAlreadyInTheList() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		// The device list runs as an embedded activity, looked up by the id "meun_dev" as it
		// stands.
		DeviceInfoFragment list = (DeviceInfoFragment) portal.getLocalActivityManager().getActivity("meun_dev");
		portal.findViewById(R.id.iv_bar_right).performClick();
		// The intent is kept so the search screen's result can be routed back to the list at the
		// end.
		Intent toSearch = shadowOf(portal).peekNextStartedActivity();
		LanSerchActivity search = follow(phone, LanSerchActivity.class);
		search.findViewById(R.id.btn_manual).performClick();
		Intent toAdd = shadowOf(search).peekNextStartedActivity();
		AddDeviceActivity add = follow(phone, AddDeviceActivity.class);
		// Lower case, so the duplicate check must match the stored UID regardless of case.
		type(add, R.id.edtUID, AppRule.UID1.toLowerCase());
		type(add, R.id.edtSecurityCode, AppRule.PWD1);
		type(add, R.id.edtNickName, "Again");
		add.findViewById(R.id.tv_confirm).performClick();
		assertEquals(add.getString(R.string.txt_add_camera_duplicated), dialogMessage());
		// Dismissing the duplicate dialog must close the add screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSingle).performClick();
		assertTrue(add.isFinishing());
		// The add screen's result is handed to the search screen, which must answer with result
		// code 21.
		shadowOf(search).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(21, shadowOf(search).getResultCode());
		// The list receives that answer and must still show one card, hold one camera and have one
		// stored row.
		shadowOf(list).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(1, ((ViewGroup) list.findViewById(R.id.cam_list_ll)).getChildCount());
		assertEquals(1, InitCamActivity.CameraList.size());
		assertEquals(1, DbHelperUtil.getInstance().findAll(DeviceInfo.class).size());
	}

	@Test
	public void addRefusesWrongPassword() {
		// A password the simulated camera refuses.
		AddDeviceActivity add = add(AppRule.UID1, "admin9999", "Front door");
		phone.waitFor("the camera's refusal", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(add.getString(R.string.connstus_wrong_password), dialogMessage());
		// The loading overlay must be hidden once the refusal dialog shows.
		assertEquals(View.GONE, add.findViewById(R.id.layout_loading).getVisibility());
		assertFalse(add.isFinishing());
		assertNothingAdded();
	}

	@Test
	public void addTimesOutWhenCameraDoesNotAnswer() {
		AddDeviceActivity add = add(AppRule.OFFLINE_UID, "shed5555", "Shed");
		// Gives the connect attempt time to start before the main-looper clock is moved.
		phone.idle(500);
		// Twenty seconds of main-looper time must pass the add screen's wait, so its timeout
		// dialog shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(add.getString(R.string.txtTimeout), dialogMessage());
		assertFalse(add.isFinishing());
		assertNothingAdded();
	}

	@Test
	public void addLetsGoOfTheCameraAfterTheTimeOut() {
		// Filled but not confirmed, so the reboot can come between filling in and confirming.
		AddDeviceActivity add = fill(AppRule.UID1, AppRule.PWD1, "Front door").get();
		// The camera is down for 5000 ms, so the first confirm meets no answer and times out.
		restart(AppRule.UID1, AppRule.PWD1, 5000);
		add.findViewById(R.id.tv_confirm).performClick();
		phone.idle(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(add.getString(R.string.txtTimeout), dialogMessage());
		// Read before the retry, so the test can later check that the first attempt's camera
		// object has let go of its session.
		MyCamera first = ReflectionHelpers.getField(add, "mCamera");
		// the user tries again and the camera, up by now, is added
		add.findViewById(R.id.tv_confirm).performClick();
		// By now the reboot is over, so the retry reaches the camera and the screen closes once
		// the camera is checked.
		phone.waitFor("camera checked", add::isFinishing);
		phone.idle(200);
		// The session of the timed-out attempt must be closed, not just left behind the new one.
		assertFalse(first.isSessionConnected());
	}

	@Test
	public void leavingTheAddScreenLetsGoOfTheCamera() {
		ActivityController<AddDeviceActivity> screen = fill(AppRule.UID1, AppRule.PWD1, "Front door");
		screen.get().findViewById(R.id.tv_confirm).performClick();
		// Read right after confirming, while the connect is under way.
		MyCamera camera = ReflectionHelpers.getField(screen.get(), "mCamera");
		screen.get().findViewById(R.id.iv_bar_left).performClick();
		// The back click alone may not end the activity in Robolectric, so the controller also
		// runs pause, stop and destroy.
		screen.pause().stop().destroy();
		phone.idle(500);
		// Destroying the screen must close the session it opened.
		assertFalse(camera.isSessionConnected());
	}

	@Test
	public void qrScanAsksForTheCamera() {
		// Without the camera permission, the QR button must ask for it instead of opening the
		// scanner.
		shadowOf(phone.app).denyPermissions(Manifest.permission.CAMERA);
		LanSerchActivity search = phone.start(LanSerchActivity.class);
		search.findViewById(R.id.btn_QRCode).performClick();
		// The intent started next names no component, so it is not the scanner screen.
		assertNull(phone.nextStarted().getComponent());
		String[] asked = shadowOf(search).getLastRequestedPermission().requestedPermissions;
		assertEquals("[" + Manifest.permission.CAMERA + "]", Arrays.toString(asked));
		// The denial is fed with request code 1, the code the screen is expected to use for its
		// camera request.
		search.onRequestPermissionsResult(1, asked, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(search.getString(R.string.txt_permission), ShadowToast.getTextOfLatestToast());
		// After the denial no screen may be opened.
		assertNull(phone.nextStarted());
	}

	@Test
	public void qrScanIgnoresFramesWithoutCode() throws Exception {
		LanSerchActivity search = phone.start(LanSerchActivity.class);
		search.findViewById(R.id.btn_QRCode).performClick();
		Intent toScanner = shadowOf(search).peekNextStartedActivity();
		qr_codeActivity scanner = follow(phone, qr_codeActivity.class);
		// A frame that holds no code must leave the scanner open and start nothing.
		showCode(scanner, null);
		assertFalse(scanner.isFinishing());
		assertNull(phone.nextStarted());
		scanner.findViewById(R.id.iv_bar_left).performClick();
		// The scanner's result after going back must not close the search screen.
		shadowOf(search).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertFalse(search.isFinishing());
	}

	@Test
	public void hotspotListNeedsCameraHotspots() {
		// Only a home network and no camera hotspot, so the list must stay hidden and a toast must
		// say so.
		scanResults(scan("HomeNet", PSK));
		ApScanActivity hotspots = phone.start(ApScanActivity.class);
		String none = hotspots.getString(R.string.no_usless_ap_list);
		phone.waitFor("no hotspot", () -> ShadowToast.showedToast(none));
		assertEquals(View.GONE, hotspots.findViewById(R.id.lvWiFi).getVisibility());
	}

	/** The set-up screen with the phone on network, listing the home networks; the first is chosen with password. */
	private AddWifiDeviceActivity chooseNetwork(String network, String password) {
		// Same as below with nothing happening while the password is asked.
		return chooseNetwork(network, password, () -> {
		});
	}

	/** The same, with meanwhile happening while the password is asked. */
	private AddWifiDeviceActivity chooseNetwork(String network, String password, Runnable meanwhile) {
		scanResults(scan("HomeNet", PSK), scan("IPCAP_MN90PQ", PSK));
		// The phone starts on the hotspot, as the set-up screen expects.
		joinWifi(phone, "IPCAP_MN90PQ");
		AddWifiDeviceActivity setup = phone.start(AddWifiDeviceActivity.class);
		ListView networks = setup.findViewById(R.id.lvWiFi);
		// The list is filled by the screen's own work, so the test waits for it rather than
		// reading it at once.
		phone.waitFor("home networks", () -> networks.getAdapter().getCount() > 0);
		// Switching the phone here lets a test put it on another network before the tap; with the
		// hotspot the phone stays where it was.
		joinWifi(phone, network);
		// Row 0 is HomeNet, the only home network in the staged scan.
		networks.performItemClick(row(networks, 0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Runs while the password dialog is open, before the password is typed and confirmed.
		meanwhile.run();
		((EditText) dialog.findViewById(R.id.ed_check_password)).setText(password);
		dialog.findViewById(R.id.ok_button).performClick();
		return setup;
	}

	@Test
	public void hotspotSetupSendsTheNetworkTappedBeforeAScan() throws Exception {
		phone.setupServer(AppRule.UID3);
		// While the password is asked, a scan puts Office-WLAN first; the camera must still
		// receive HomeNet, the network that was tapped.
		chooseNetwork("IPCAP_MN90PQ", "homenet2024", () -> scanEnds(scan("Office-WLAN", PSK), scan("HomeNet", PSK),
				scan("IPCAP_MN90PQ", PSK)));
		phone.waitFor("the camera's answer", () -> SimCamera.get(AppRule.UID3).apSsid != null);
		// Both values are joined in one string, so one assert checks network and password
		// together.
		assertEquals("HomeNet homenet2024", SimCamera.get(AppRule.UID3).apSsid + " " + SimCamera.get(AppRule.UID3).apPassword);
	}

	@Test
	public void hotspotSetupListChangesWhenItsScanHasEnded() throws Exception {
		phone.setupServer(AppRule.UID3);
		// The screen's own scan task is held, so the test decides what that scan finds.
		PausedExecutorService tasks = holdTasks();
		scanResults(scan("HomeNet", PSK), scan("Office-WLAN", PSK), scan("IPCAP_MN90PQ", PSK));
		joinWifi(phone, "IPCAP_MN90PQ");
		AddWifiDeviceActivity setup = phone.start(AddWifiDeviceActivity.class);
		// The phone's scan shows both home networks; the hotspot itself is left out of the list.
		scanEnds(scan("HomeNet", PSK), scan("Office-WLAN", PSK), scan("IPCAP_MN90PQ", PSK));
		ListView networks = setup.findViewById(R.id.lvWiFi);
		assertEquals("[HomeNet, Office-WLAN]", rowTexts(networks).toString());
		// the screen's own scan finds HomeNet gone, and the user taps a row before the list shows that
		scanResults(scan("Office-WLAN", PSK), scan("IPCAP_MN90PQ", PSK));
		// The screen's scan now runs on results where HomeNet is gone.
		tasks.runAll();
		// Row 1 is Office-WLAN in the list as shown; the camera must receive Office-WLAN and the
		// list must end with only that row.
		networks.performItemClick(row(networks, 1), 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ed_check_password)).setText("office#pass");
		dialog.findViewById(R.id.ok_button).performClick();
		// The next screen being started is taken as the sign that the camera answered.
		phone.waitFor("the camera's answer", () -> shadowOf(phone.app).peekNextStartedActivity() != null);
		assertEquals("Office-WLAN", SimCamera.get(AppRule.UID3).apSsid);
		assertEquals("[Office-WLAN]", rowTexts(networks).toString());
	}

	@Test
	public void hotspotListChangesWhenItsScanHasEnded() {
		PausedExecutorService tasks = holdTasks();
		scanResults(scan("IPCAP_MN90PQ", PSK), scan("IPCAP_4711XY", PSK));
		ApScanActivity hotspots = phone.start(ApScanActivity.class);
		// The phone's scan lists both hotspots in the order they were found.
		scanEnds(scan("IPCAP_MN90PQ", PSK), scan("IPCAP_4711XY", PSK));
		ListView rows = hotspots.findViewById(R.id.lvWiFi);
		assertEquals("[IPCAP_MN90PQ, IPCAP_4711XY]", rowTexts(rows).toString());
		// the screen's own scan finds IPCAP_MN90PQ gone, and the user taps a row before the list shows that
		scanResults(scan("IPCAP_4711XY", PSK));
		// The screen's own scan runs on results where IPCAP_MN90PQ is gone.
		tasks.runAll();
		// Row 1 is IPCAP_4711XY as shown, and the phone then joins that hotspot; the set-up screen
		// must follow and the list must end with that one row.
		rows.performItemClick(row(rows, 1), 1, 1);
		joinWifi(phone, "IPCAP_4711XY");
		// Runs the join task queued by the tap.
		tasks.runAll();
		phone.waitFor("set-up screen", () -> shadowOf(phone.app).peekNextStartedActivity() != null);
		assertEquals(AddWifiDeviceActivity.class.getName(), phone.nextStarted().getComponent().getClassName());
		assertEquals("[IPCAP_4711XY]", rowTexts(rows).toString());
	}

	@Test
	public void hotspotJoinIsCheckedAgainstTheTappedHotspot() {
		scanResults(scan("IPCAP_MN90PQ", PSK), scan("IPCAP_4711XY", PSK));
		ApScanActivity hotspots = phone.start(ApScanActivity.class);
		ListView rows = hotspots.findViewById(R.id.lvWiFi);
		phone.waitFor("hotspot list", () -> rows.getAdapter().getCount() == 2);
		// Row 0 is IPCAP_MN90PQ when tapped.
		rows.performItemClick(row(rows, 0), 0, 0);
		// while the phone joins, a scan lists the hotspots in another order
		scanEnds(scan("IPCAP_4711XY", PSK), scan("IPCAP_MN90PQ", PSK));
		joinWifi(phone, "IPCAP_MN90PQ");
		phone.waitFor("set-up screen", () -> shadowOf(phone.app).peekNextStartedActivity() != null);
		assertEquals(AddWifiDeviceActivity.class.getName(), phone.nextStarted().getComponent().getClassName());
	}

	@Test
	public void hotspotJoinAfterAFailedOneGetsItsFullTime() {
		PausedExecutorService tasks = holdTasks();
		// The EAP hotspot is row 0; the phone never joins it, so that join fails.
		scanResults(scan("IPCAP_ENT001", "[WPA2-EAP-CCMP][ESS]"), scan("IPCAP_MN90PQ", PSK));
		ApScanActivity hotspots = phone.start(ApScanActivity.class);
		// Runs the held scan task, and the idle posts its results to the list.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = hotspots.findViewById(R.id.lvWiFi);
		// the first join takes 6 s and fails
		rows.performItemClick(row(rows, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// The failed join must end with the check-Wi-Fi toast.
		assertEquals(hotspots.getString(R.string.tips_checkwifi), ShadowToast.getTextOfLatestToast());
		// the second takes 7 s, within the 12 s the screen waits for a join
		rows.performItemClick(row(rows, 1), 1, 1);
		joinWifi(phone, "IPCAP_MN90PQ");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		tasks.runAll();
		// The second join spans 7 s plus 3 s, 10 s in all, within the 12 s wait; with the 6 s of
		// the first join still counted it would be 13 s and past the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = phone.nextStarted();
		assertNotNull(next);
		assertEquals(AddWifiDeviceActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingTheHotspotListStopsTheJoin() {
		scanResults(scan("IPCAP_MN90PQ", PSK));
		// Built through a controller so the test can destroy the screen while a join is pending.
		ActivityController<ApScanActivity> screen = Robolectric.buildActivity(ApScanActivity.class).setup();
		ListView rows = screen.get().findViewById(R.id.lvWiFi);
		phone.waitFor("hotspot list", () -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(row(rows, 0), 0, 0);
		// the user goes back before the phone is on the hotspot
		screen.get().findViewById(R.id.iv_bar_left).performClick();
		screen.pause().stop().destroy();
		// The phone reaches the hotspot only after the screen is gone.
		joinWifi(phone, "IPCAP_MN90PQ");
		phone.idle(1500);
		// Twenty-five seconds of main-looper time pass every wait; no screen may be started by the
		// stopped join.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertNull(phone.nextStarted());
	}

	@Test
	public void hotspotSetupRefusesPasswordUnder4Characters() throws Exception {
		ApSetupServer setupServer = phone.setupServer(AppRule.UID3);
		// "abc" has 3 characters, one short of the minimum.
		AddWifiDeviceActivity setup = chooseNetwork("IPCAP_MN90PQ", "abc");
		assertEquals(setup.getString(R.string.help_config_page_new_password_dialog_password_length_err), ShadowToast.getTextOfLatestToast());
		// The password dialog must stay open so the user can correct the password.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		phone.idle(300);
		// No request may reach the camera's set-up server.
		assertEquals(0, setupServer.requests);
	}

	@Test
	public void hotspotSetupStopsWhenPhoneLeftTheHotspot() throws Exception {
		ApSetupServer setupServer = phone.setupServer(AppRule.UID3);
		// The phone is on HomeNet before the tap, so it has left the hotspot; the screen must
		// close without sending anything.
		AddWifiDeviceActivity setup = chooseNetwork("HomeNet", "homenet2024");
		assertEquals(setup.getString(R.string.ipc_ap_disconnect), ShadowToast.getTextOfLatestToast());
		assertTrue(setup.isFinishing());
		phone.idle(300);
		assertEquals(0, setupServer.requests);
	}

	@Test
	public void hotspotSetupFailsWhenCameraDoesNotAnswer() throws Exception {
		// Port 0 gets a free port, and closing the socket at the end of the try leaves nothing
		// listening on it.
		try (ServerSocket closed = new ServerSocket(0)) {
			// The set-up request is pointed at that port, so the camera never answers.
			System.setProperty("ap.setup.port", String.valueOf(closed.getLocalPort()));
		}
		AddWifiDeviceActivity setup = chooseNetwork("IPCAP_MN90PQ", "homenet2024");
		String failed = setup.getString(R.string.failed_setting);
		phone.waitFor("failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(phone.nextStarted());
		// The camera must not have received a network.
		assertNull(SimCamera.get(AppRule.UID3).apSsid);
	}

	@Test
	public void renameNeedsConnectedCameraAndName() {
		// Shed is stored first and never comes online; the test expects Front door's card at index
		// 0 and Shed's at index 1.
		phone.storeCamera(AppRule.OFFLINE_UID, "shed5555", "Shed");
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		ViewGroup cards = portal.getLocalActivityManager().getActivity("meun_dev").findViewById(R.id.cam_list_ll);
		String online = portal.getString(R.string.connected);
		phone.waitFor("front door connected", () -> AppRule.texts(cards.getChildAt(0)).contains(online));
		// Editing a camera that is not connected must give the retry toast and open no screen.
		cards.getChildAt(1).findViewById(R.id.btn_edit).performClick();
		assertEquals(portal.getString(R.string.retry_con), ShadowToast.getTextOfLatestToast());
		assertNull(phone.nextStarted());
		cards.getChildAt(0).findViewById(R.id.btn_edit).performClick();
		EditIpcActivity edit = follow(phone, EditIpcActivity.class);
		// An empty nickname must be refused with a toast, leaving the screen open and the stored
		// name unchanged.
		type(edit, R.id.edit1, "");
		edit.findViewById(R.id.tv_confirm).performClick();
		assertEquals(edit.getString(R.string.nickname_cannot_empt), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		DeviceInfo stored = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID1);
		assertEquals("Front door", stored.getDev_nickname());
	}

	@Test
	public void deleteCancelledKeepsTheCamera() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		ViewGroup cards = portal.getLocalActivityManager().getActivity("meun_dev").findViewById(R.id.cam_list_ll);
		String online = portal.getString(R.string.connected);
		phone.waitFor("card connected", () -> AppRule.texts(cards).contains(online));
		cards.getChildAt(0).findViewById(R.id.device_list_remove).performClick();
		// Cancelling the delete dialog must leave the card, the live session and the stored row in
		// place.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
		assertEquals(1, cards.getChildCount());
		assertTrue(InitCamActivity.CameraList.get(0).isSessionConnected());
		assertNotNull(DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID1));
	}
}
