/*
 * Runs the start-up jobs under Robolectric the way a user meets them: the splash countdown and
 * password prompt, the permission request that installs the crash handler and uploads old logs,
 * the camera list statuses, re-entering a password, the Wi-Fi start switch and the exit dialog.
 * Each test stores cameras or preferences through AppRule, starts an activity, then drives it with
 * clicks, dialog answers and clock steps. The static helpers read queued activity starts, the
 * portal's tab activities by tab id, and camera cards by the names they show. exitStatus turns a
 * System.exit call into a returned status.
 */
package com.beltenor.aicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.SplashActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.SharedPreferencesUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.sim.VendorServer;
import com.beltenor.aicam.utils.CrashHandler;
import com.beltenor.aicam.view.ConfigItem;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Jobs J01–J05, J14 and J46 as a user runs them: the splash, the app password, the permission
 * request with the crash-log upload, the camera list over the simulated cameras, reconnecting,
 * the auto-open switches and leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * A UID the phone stores but no camera answers for; j04 expects the status Unknown device for
	 * it.
	 */
	static final String UNKNOWN_UID = "SIMCAM0099ZZ98YY97XX";
	/**
	 * The order matters, because j03 compares the requested permissions with this array element by
	 * element.
	 */
	static final String[] PORTAL_PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO };

	@Rule
	public final AppRule phone = new AppRule();
	@Test
	public void j01SplashCountsDownThenOpensPortal() {
		SplashActivity splash = phone.start(SplashActivity.class);
		TextView count = splash.findViewById(R.id.txt);
		List<String> shown = new ArrayList<>();
		// Steps the main looper in 100 ms slices for up to 8 s and records each new non-empty
		// countdown text, skipping repeats, until the splash finishes.
		for (int ms = 0; ms < 8000 && !splash.isFinishing(); ms += 100) {
			clock(100);
			if (count.length() > 0 && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(count.getText().toString())))
				shown.add(count.getText().toString());
		}
		// Five values from 4 down to 0, each shown once.
		assertEquals(Arrays.asList("4", "3", "2", "1", "0"), shown);
		PortalActivity portal = phone.start(PortalActivity.class, started(phone, PortalActivity.class));
		assertEquals("Devices", ((TextView) portal.findViewById(R.id.navigationbar_title)).getText().toString());

		SplashActivity skipped = phone.start(SplashActivity.class);
		// Skipping must open the portal and finish the splash at once.
		skipped.findViewById(R.id.skipTv).performClick();
		assertNotNull(started(phone, PortalActivity.class));
		assertTrue(skipped.isFinishing());
		clock(8000);
		// The skip must also stop the countdown; otherwise the clock would queue a second portal
		// start here.
		assertNull("the countdown no longer opens the portal", phone.nextStarted());
	}

	@Test
	public void j02AppPasswordIsAskedAtSplash() {
		PortalActivity portal = phone.start(PortalActivity.class);
		ImageView lock = configSwitch(phone, portal, "Password protection");
		lock.performClick();
		// A new password is entered twice in the same dialog.
		answer(R.id.ed_new_password, "2468", R.id.ed_confirm_password, "2468");
		assertTrue(lock.isSelected());
		assertEquals("2468", SharedPreferencesUtils.getParam(phone.app, "userPwd", ""));

		SplashActivity splash = phone.start(SplashActivity.class);
		Dialog ask = ShadowDialog.getLatestDialog();
		// A wrong password shows a toast and keeps the dialog open.
		answer(R.id.ed_check_password, "1357");
		assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());
		clock(8000);
		// The countdown is held while the password is being asked for.
		assertNull("no countdown before the password", phone.nextStarted());
		answer(R.id.ed_check_password, "2468");
		assertFalse(ask.isShowing());
		clock(8000);
		assertTrue(splash.isFinishing());
		assertNotNull(started(phone, PortalActivity.class));

		lock.performClick();
		// Turning the lock off asks for the current password first, then clears the stored one.
		answer(R.id.ed_check_password, "2468");
		assertFalse(lock.isSelected());
		assertEquals("", SharedPreferencesUtils.getParam(phone.app, "userPwd", ""));
		Dialog last = ShadowDialog.getLatestDialog();
		phone.start(SplashActivity.class);
		// The latest dialog is the same one as before the new splash, so no prompt was shown.
		assertSame("no prompt", last, ShadowDialog.getLatestDialog());
		clock(8000);
		assertNotNull(started(phone, PortalActivity.class));
	}

	@Test
	public void j03GrantedPermissionsInstallCrashHandlerAndSendLogs() throws Exception {
		VendorServer server = phone.server();
		// The log exists before the portal starts, as if left by an earlier run.
		File log = crashLog();
		shadowOf(phone.app).denyPermissions(PORTAL_PERMISSIONS);
		PortalActivity portal = phone.start(PortalActivity.class);
		ShadowActivity.PermissionsRequest asked = shadowOf(portal).getLastRequestedPermission();
		assertEquals(Arrays.asList(PORTAL_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
		// The crash handler is installed only once permission is granted, not when the portal
		// starts.
		assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		answerPermissions(phone, portal, asked, PackageManager.PERMISSION_GRANTED);
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// The log is uploaded once and then deleted.
		phone.waitFor("the crash log sent and removed", () -> server.crashUploads.size() == 1 && !log.exists());
		assertEquals(Arrays.asList(log.getName()), zipEntries(server.crashUploads.get(0).data));
	}

	@Test
	public void j04CameraListShowsStatusesAndThumbnail() throws Exception {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		// Garden gets a password its camera rejects.
		phone.storeCamera(AppRule.UID2, "wrong#pw", "Garden");
		phone.storeCamera(UNKNOWN_UID, "any12345", "Shed");
		saveThumbnail(AppRule.UID1, 64, 36);
		DeviceInfoFragment list = cameraList(phone.start(PortalActivity.class));
		// Cards here appear in the reverse of the order the cameras were stored.
		assertEquals(Arrays.asList("Shed", "Garden", "Front door"), names(list));

		View front = card(list, "Front door");
		waitStatus(phone, list, "Front door", "Online");
		waitStatus(phone, list, "Garden", "Wrong password");
		waitStatus(phone, list, "Shed", "Unknown device");
		assertEquals(View.VISIBLE, front.findViewById(R.id.btn_wifi).getVisibility());
		// The stored 64 by 36 snapshot is shown at its own size, which proves it was loaded from
		// the file.
		Bitmap thumb = ((BitmapDrawable) ((ImageView) front.findViewById(R.id.item_image)).getDrawable()).getBitmap();
		assertEquals(64, thumb.getWidth());
		assertEquals(36, thumb.getHeight());
		// The background image hides when a thumbnail exists and shows for a camera without one.
		assertEquals(View.GONE, front.findViewById(R.id.bg_image).getVisibility());
		assertEquals(View.VISIBLE, card(list, "Garden").findViewById(R.id.bg_image).getVisibility());
		assertEquals(View.VISIBLE, card(list, "Garden").findViewById(R.id.device_refresh).getVisibility());
	}

	@Test
	public void j05WrongPasswordIsReenteredAndReconnects() {
		phone.storeCamera(AppRule.UID1, "wrong#pw", "Front door");
		DeviceInfoFragment list = cameraList(phone.start(PortalActivity.class));
		waitStatus(phone, list, "Front door", "Wrong password");

		// The refresh button on a wrong-password card opens a password dialog; answering it
		// reconnects.
		card(list, "Front door").findViewById(R.id.device_refresh).performClick();
		answer(R.id.ed_check_password, AppRule.PWD1);
		waitStatus(phone, list, "Front door", "Online");
		// The new password is also saved to the database.
		assertEquals(AppRule.PWD1, storedPassword(AppRule.UID1));
	}

	@Test
	public void j14WifiSwitchOpensLiveViewAtNextStart() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		PortalActivity portal = phone.start(PortalActivity.class);
		// No live view opens while the switch is off.
		assertNull("switches start off", started(phone, DetailActivity.class));
		ImageView wifi = configSwitch(phone, portal, "Wi-Fi");
		wifi.performClick();
		// Lets the click's work reach the preferences before they are read.
		phone.idle(50);
		assertTrue(wifi.isSelected());
		assertEquals(true, SharedPreferencesUtils.getParam(phone.app, "start_wifi_switch", false));

		// Ends the cameras' sessions so that the next start acts as a fresh process.
		endProcess();
		phone.start(PortalActivity.class);
		Intent live = started(phone, DetailActivity.class);
		assertNotNull("live view opened at start", live);
		// Without a position extra the live view opens camera 0.
		assertFalse("camera 0", live.hasExtra("position"));
	}

	@Test
	public void j46BackOnListAsksThenDisconnectsAllAndExits() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		phone.storeCamera(AppRule.UID2, AppRule.PWD2, "Garden");
		PortalActivity portal = phone.start(PortalActivity.class);
		DeviceInfoFragment list = cameraList(portal);
		waitStatus(phone, list, "Front door", "Online");
		waitStatus(phone, list, "Garden", "Online");

		// Back on the camera list asks first instead of leaving.
		portal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Notice", "Exit the app?", "Cancel", "OK"), AppRule.texts(ask.getWindow().getDecorView()));
		// OK ends the process with status 0; exitStatus catches the call so the test can go on.
		assertEquals(Integer.valueOf(0), exitStatus(() -> ask.findViewById(R.id.ok_button).performClick()));
		assertTrue(list.isFinishing());
		// Every camera's session is closed before the exit.
		for (MyCamera camera : InitCamActivity.CameraList)
			assertFalse(camera.getUID(), camera.isSessionConnected());
	}

	// ---- helpers shared with StartRulesTest ----

	/** Runs the main looper's clock forward (the splash and dialogs need no camera threads). */
	static void clock(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next started activity of that class, skipping others; null when none. */
	static Intent started(AppRule phone, Class<? extends Activity> type) {
		// Drains the started-activity queue until a match is found, so any starts it skips are
		// gone for later calls.
		for (Intent next = phone.nextStarted(); next != null; next = phone.nextStarted())
			if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()))
				return next;
		return null;
	}

	/** Types into the latest dialog's fields (id, text, …) and presses its OK button. */
	static void answer(Object... fieldsAndTexts) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Takes the arguments in pairs of view id and text; an odd count fails with an index
		// error.
		for (int i = 0; i < fieldsAndTexts.length; i += 2)
			((TextView) dialog.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
		dialog.findViewById(R.id.ok_button).performClick();
		// Lets the OK handler's posted work finish before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the Config tab and returns the switch of the row with that title. */
	static ImageView configSwitch(AppRule phone, PortalActivity portal, String title) {
		portal.findViewById(R.id.meun_config).performClick();
		// Gives the Config tab time to build its rows.
		phone.idle(50);
		View tab = portal.getLocalActivityManager().getActivity("meun_config").getWindow().getDecorView();
		for (ConfigItem row : find(tab, ConfigItem.class))
			if (AppRule.texts(row).contains(title))
				return row.findViewById(R.id.iv_checkbox);
		throw new AssertionError("no Config row " + title);
	}

	/**
	 * Unlike collect in PushCrashAndPagesTest, this also searches inside views that already
	 * matched.
	 */
	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(root))
			out.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return out;
	}

	static DeviceInfoFragment cameraList(PortalActivity portal) {
		return (DeviceInfoFragment) portal.getLocalActivityManager().getActivity("meun_dev");
	}

	static List<String> names(DeviceInfoFragment list) {
		List<String> out = new ArrayList<>();
		// Runs pending main-thread work first, so that the cards reflect the latest list.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup cards = list.findViewById(R.id.cam_list_ll);
		for (int i = 0; i < cards.getChildCount(); i++)
			out.add(((TextView) cards.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
		return out;
	}

	static View card(DeviceInfoFragment list, String name) {
		ViewGroup cards = list.findViewById(R.id.cam_list_ll);
		for (int i = 0; i < cards.getChildCount(); i++)
			if (((TextView) cards.getChildAt(i).findViewById(R.id.device_name)).getText().toString().equals(name))
				return cards.getChildAt(i);
		throw new AssertionError("no card " + name);
	}

	static String status(View card) {
		return ((TextView) card.findViewById(R.id.device_status)).getText().toString();
	}

	static void waitStatus(AppRule phone, DeviceInfoFragment list, String name, String status) {
		// The card is looked up again on each check, since the list may rebuild its cards while
		// statuses change.
		phone.waitFor(name + " " + status, () -> status.equals(status(card(list, name))));
	}

	static String storedPassword(String uid) {
		// Takes the first row for the UID; with none stored, get(0) throws.
		return DbHelperUtil.getInstance().searchByColumn(DeviceInfo.class, "dev_uid", uid).get(0).getView_pwd();
	}

	/** A snapshot as the live views leave it: /Thumbnail/<uid>/Snapshot/Snapshot.png. */
	static File saveThumbnail(String uid, int w, int h) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "Thumbnail/" + uid + "/Snapshot/Snapshot.png");
		// The folders are created so that writing the snapshot cannot fail on a missing path.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The end of the app's process: its cameras go down with it (the next start builds new ones). */
	static void endProcess() {
		// Only the current camera objects are disconnected; the list itself is left to the next
		// start.
		for (MyCamera camera : InitCamActivity.CameraList)
			camera.disconnect();
	}

	/** A log in the crash handler's folder, as a crash in an earlier run left it. */
	static File crashLog() throws IOException {
		// Written to the same cache folder the crash handler uses; j03 expects this file to be the
		// only zip entry and then deleted.
		File log = new File(FileUtils.getCacheDir("crash"), "crash-20240101-120000-000.log");
		try (FileWriter out = new FileWriter(log)) {
			out.write("thread: main\njava.lang.IllegalStateException: test\n");
		}
		return log;
	}

	/** The user's answer in the system permission dialog, delivered to the activity. */
	static void answerPermissions(AppRule phone, Activity activity, ShadowActivity.PermissionsRequest asked, int result) {
		int[] results = new int[asked.requestedPermissions.length];
		Arrays.fill(results, result);
		// Granting first means the app's own permission checks agree with the result it is handed;
		// a denial changes nothing.
		if (result == PackageManager.PERMISSION_GRANTED)
			shadowOf(phone.app).grantPermissions(asked.requestedPermissions);
		activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
	}

	static List<String> zipEntries(byte[] zip) throws IOException {
		List<String> out = new ArrayList<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
				out.add(e.getName().substring(e.getName().lastIndexOf('/') + 1));
		}
		return out;
	}

	/**
	 * A SecurityException subclass, so it leaves checkExit the way a refusal would and carries the
	 * status to exitStatus.
	 */
	private static class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/** Runs the action and returns the System.exit status it called (null when none); the JVM stays. */
	@SuppressWarnings("removal")
	static Integer exitStatus(Runnable action) {
		SecurityManager saved = System.getSecurityManager();
		// Allows every other permission, so the action runs as it would without a security
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Stops the exit before the JVM ends and reports the status the code asked for.
				throw new ExitCalled(status);
			}
		});
		try {
			action.run();
			// The action finished without calling exit.
			return null;
		} catch (ExitCalled e) {
			return e.status;
		} finally {
			// Runs in every case, so the saved manager is back even when the action throws
			// something else.
			System.setSecurityManager(saved);
		}
	}
}
