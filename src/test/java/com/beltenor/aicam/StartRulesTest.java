package com.beltenor.aicam;

import static com.beltenor.aicam.StartJobsTest.answer;
import static com.beltenor.aicam.StartJobsTest.answerPermissions;
import static com.beltenor.aicam.StartJobsTest.card;
import static com.beltenor.aicam.StartJobsTest.cameraList;
import static com.beltenor.aicam.StartJobsTest.clock;
import static com.beltenor.aicam.StartJobsTest.configSwitch;
import static com.beltenor.aicam.StartJobsTest.crashLog;
import static com.beltenor.aicam.StartJobsTest.endProcess;
import static com.beltenor.aicam.StartJobsTest.exitStatus;
import static com.beltenor.aicam.StartJobsTest.started;
import static com.beltenor.aicam.StartJobsTest.status;
import static com.beltenor.aicam.StartJobsTest.storedPassword;
import static com.beltenor.aicam.StartJobsTest.waitStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.SplashActivity;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.sim.VendorServer;
import com.beltenor.aicam.utils.CrashHandler;
import com.tutk.IOTC.SimCamera;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The rules and error paths under J01–J05, J14 and J46 (see StartJobsTest for the jobs themselves). */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
	@Rule
	public final AppRule phone = new AppRule();
	// ---- J01, J02: splash and app password ----

	@Test
	public void splashBroughtToFrontClosesWithoutCountdown() {
		Intent again = new Intent(phone.app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		SplashActivity splash = phone.start(SplashActivity.class, again);
		assertTrue(splash.isFinishing());
		clock(8000);
		assertNull(phone.nextStarted());
	}

	@Test
	public void setPasswordRefusesShortOrUnequalAndCancelKeepsLockOff() {
		ImageView lock = configSwitch(phone, phone.start(PortalActivity.class), "Password protection");
		lock.performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		answer(R.id.ed_new_password, "123", R.id.ed_confirm_password, "123");
		assertEquals("Password must be at least 4 characters", ShadowToast.getTextOfLatestToast());
		answer(R.id.ed_new_password, "1234", R.id.ed_confirm_password, "4321");
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isShowing());
		set.findViewById(R.id.cancel_button).performClick();
		phone.idle(50);
		assertFalse(set.isShowing());
		assertFalse(lock.isSelected());
		assertEquals("", SharedPreferencesUtils.getParam(phone.app, "userPwd", ""));
	}

	@Test
	public void lockStaysOnAfterWrongPasswordAndCancelAtSplashEndsApp() {
		SharedPreferencesUtils.setParam(phone.app, "userPwd", "2468");
		ImageView lock = configSwitch(phone, phone.start(PortalActivity.class), "Password protection");
		phone.idle(50);
		assertTrue(lock.isSelected());
		for (ShadowLog.LogItem line : ShadowLog.getLogs())
			assertFalse(line.msg, line.msg.contains("2468"));
		lock.performClick();
		answer(R.id.ed_check_password, "8642");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertTrue(lock.isSelected());
		assertEquals("2468", SharedPreferencesUtils.getParam(phone.app, "userPwd", ""));

		phone.start(SplashActivity.class);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(Integer.valueOf(0), exitStatus(() -> ask.findViewById(R.id.cancel_button).performClick()));
		clock(8000);
		assertNull(started(phone, PortalActivity.class));
	}

	// ---- J03: permissions and crash logging ----

	@Test
	public void storageDeniedNeitherInstallsHandlerNorSends() throws Exception {
		VendorServer server = phone.server();
		File log = crashLog();
		shadowOf(phone.app).denyPermissions(StartJobsTest.PORTAL_PERMISSIONS);
		PortalActivity portal = phone.start(PortalActivity.class);
		answerPermissions(phone, portal, shadowOf(portal).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);
		phone.idle(1000);
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(server.crashUploads.isEmpty());
		assertTrue(log.exists());
	}

	@Test
	public void phoneAndAudioDeniedStillInstallHandler() {
		shadowOf(phone.app).denyPermissions(StartJobsTest.PORTAL_PERMISSIONS);
		PortalActivity portal = phone.start(PortalActivity.class);
		ShadowActivity.PermissionsRequest asked = shadowOf(portal).getLastRequestedPermission();
		shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		int g = PackageManager.PERMISSION_GRANTED, d = PackageManager.PERMISSION_DENIED;
		portal.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { g, g, d, d });
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
	}

	// ---- J04, J05: camera list ----

	@Test
	public void wifiButtonHiddenWhenCameraHasNoWifiAndOfflineCameraTimesOut() {
		SimCamera.get(AppRule.UID1).wifiCapable = false;
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		phone.storeCamera(AppRule.OFFLINE_UID, "shed5555", "Shed");
		DeviceInfoFragment list = cameraList(phone.start(PortalActivity.class));
		View front = card(list, "Front door");
		phone.waitFor("Wi-Fi button hidden", () -> front.findViewById(R.id.btn_wifi).getVisibility() == View.GONE);
		assertEquals("Online", status(front));
		waitStatus(phone, list, "Shed", "Connection timed out");
		assertEquals(View.VISIBLE, card(list, "Shed").findViewById(R.id.btn_wifi).getVisibility());
	}

	@Test
	public void emptyListShowsTheAddButton() {
		DeviceInfoFragment list = cameraList(phone.start(PortalActivity.class));
		assertEquals(View.VISIBLE, list.findViewById(R.id.layout_no_device).getVisibility());
		assertEquals(0, ((ViewGroup) list.findViewById(R.id.cam_list_ll)).getChildCount());
	}

	@Test
	public void refreshReconnectsCameraThatDropped() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		DeviceInfoFragment list = cameraList(phone.start(PortalActivity.class));
		waitStatus(phone, list, "Front door", "Online");
		InitCamActivity.CameraList.get(0).commandSMsgAVIoctrlRebootReq();
		waitStatus(phone, list, "Front door", "Disconnected");
		View refresh = card(list, "Front door").findViewById(R.id.device_refresh);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		assertEquals(View.GONE, refresh.getVisibility());
		waitStatus(phone, list, "Front door", "Online");
	}

	@Test
	public void picturePasswordDialogRefusesShortPasswordAndCancelStoresNothing() {
		phone.storeCamera(AppRule.UID1, "wrong#pw", "Front door");
		DeviceInfoFragment list = cameraList(phone.start(PortalActivity.class));
		waitStatus(phone, list, "Front door", "Wrong password");
		card(list, "Front door").findViewById(R.id.item_image).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		answer(R.id.ed_check_password, "adm");
		assertEquals("Password must be at least 4 characters", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.cancel_button).performClick();
		phone.idle(500);
		assertFalse(dialog.isShowing());
		assertEquals("wrong#pw", storedPassword(AppRule.UID1));
		assertEquals("Wrong password", status(card(list, "Front door")));
	}

	// ---- J14: auto-open at start ----

	@Test
	public void autoOpenFollowsTheNetworkAndNeedsACamera() {
		SharedPreferencesUtils.setParam(phone.app, "start_wifi_switch", true);
		phone.start(PortalActivity.class);
		assertNull("no camera, nothing to open", started(phone, DetailActivity.class));

		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		network(ConnectivityManager.TYPE_MOBILE, "MOBILE");
		assertNull("Wi-Fi switch on mobile data", startAgain());
		SharedPreferencesUtils.setParam(phone.app, "start_mobile_switch", true);
		assertNotNull("mobile switch on mobile data", startAgain());
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull("no network", startAgain());
	}

	// ---- J46: exit ----

	@Test
	public void cancellingExitKeepsCamerasConnected() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		DeviceInfoFragment list = cameraList(portal);
		waitStatus(phone, list, "Front door", "Online");
		portal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNull(exitStatus(() -> ask.findViewById(R.id.cancel_button).performClick()));
		phone.idle(1500);
		assertFalse(ask.isShowing());
		assertFalse(list.isFinishing());
		for (MyCamera camera : InitCamActivity.CameraList)
			assertTrue(camera.isSessionConnected());
		assertEquals("Online", status(card(list, "Front door")));
	}

	private void network(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** The app started anew (the last run's cameras gone); returns the live view it opened, if any. */
	private Intent startAgain() {
		endProcess();
		phone.start(PortalActivity.class);
		return started(phone, DetailActivity.class);
	}
}
