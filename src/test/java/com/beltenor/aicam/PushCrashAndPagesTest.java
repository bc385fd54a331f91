/*
 * Drives the app under Robolectric through the crash log, the gallery tab, push alarms and the
 * Config tab's info pages, and checks the results against the server that AppRule provides. setUp
 * replaces the JVM default uncaught-exception handler with one that records into handedOn, so a
 * crash on a background thread can be checked instead of ending the run. It also makes
 * PortalActivity the top task. tearDown puts the handler back and destroys any registration
 * service. The register and alarm helpers do what the system would: they build and start the
 * services the app asked for, then the tests wait on the server's maps or read the shadow
 * notification manager.
 */
package com.beltenor.aicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.push.GooglePush;
import com.baidu.push.PushListenerService;
import com.baidu.push.RegistrationIntentService;
import com.baidu.push.TPNSManager;
import com.beltenor.aicam.activity.AboutActivity;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.sim.VendorServer;
import com.beltenor.aicam.view.SettingItemT1;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tutk.kalay.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Jobs J03 (crash log), J27 (gallery), J44 (phone push) and J45 (help and about pages). */
@RunWith(RobolectricTestRunner.class)
public class PushCrashAndPagesTest {
	/**
	 * Gives each test the application, the server and the start, idle and wait helpers; JUnit
	 * applies the rule around setUp and tearDown.
	 */
	@Rule
	public final AppRule phone = new AppRule();
	private VendorServer server;
	private PortalActivity portal;
	private ServiceController<RegistrationIntentService> registration;
	/**
	 * The default handler found before setUp replaced it; tearDown restores it so later tests get
	 * the runner's own handler back.
	 */
	private Thread.UncaughtExceptionHandler systemHandler;
	/**
	 * The last throwable that the replacement default handler received; j03 uses it to prove that
	 * the app's crash handler passes a crash on to the handler it found.
	 */
	private final AtomicReference<Throwable> handedOn = new AtomicReference<>();

	@Before
	public void setUp() throws Exception {
		server = phone.server();
		// the handler a crash is handed on to: records it instead of ending the process
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		// This is set before any test starts the app, so a crash handler the app installs later
		// finds this lambda as the previous default.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
		// the app is open, as the phone reports it
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(phone.app, PortalActivity.class);
		// Robolectric's ActivityManager now reports one task with PortalActivity on top;
		// alarmIsShownWhileNoTaskIsOpen replaces it with an empty list.
		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
	}

	@After
	public void tearDown() {
		// Only tests that called register have a service to destroy.
		if (registration != null) {
			registration.destroy();
		}
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
	}

	/** Runs the registration service the app started, as the system would, until the push server has these mappings. */
	private void register(String... uids) {
		// Takes the oldest service start the app queued; it must be the registration service, or
		// the assertion fails.
		Intent started = shadowOf(phone.app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the controller creates the
		// service and delivers one start command.
		registration = Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
		// Waits until the server's set for this phone's UDID equals exactly the given UIDs; one
		// missing or extra UID keeps the condition false.
		phone.waitFor("mappings", () -> Set.of(uids).equals(mapped()));
	}

	/** Delivers an alarm message from the push service. */
	private void alarm(String uid, String alert) {
		// The uid extra picks the camera, alert becomes the notification text, and event_type is
		// sent as a string.
		Intent message = new Intent(phone.app, PushListenerService.class).putExtra("uid", uid)
				.putExtra("alert", alert).putExtra("event_type", "1");
		// The service gets one start and is destroyed at once. The tests read notifications as
		// soon as this returns, so they rely on the notification being posted during that start.
		Robolectric.buildService(PushListenerService.class, message).create().startCommand(0, 1).destroy();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Set<String> mapped() {
		// Null until the server has a mapping for this phone's UDID, which is why
		// alarmForUnknownCameraUnmapsIt checks for null before calling contains.
		return server.mappings.get(TPNSManager.getUDID(phone.app));
	}

	/** Throws on a new thread of the app's process; the crash handler installed at start sees it. */
	private RuntimeException crash() throws InterruptedException {
		RuntimeException crash = new IllegalStateException("decoder thread failed");
		Thread thread = new Thread(() -> {
			throw crash;
		}, "decoder");
		thread.start();
		// The thread runs the default handler before it dies, so after join the caller can check
		// handedOn and the log file at once.
		thread.join();
		return crash;
	}

	private static File[] crashLogs() {
		// The .log filter leaves out the crash.zip the app builds in the same folder.
		return new File(FileUtils.getCacheDir("crash")).listFiles((dir, name) -> name.endsWith(".log"));
	}

	/**
	 * Searches depth-first in child order, so rows come out in layout order; the search does not
	 * go inside a view that already matched.
	 */
	private static void collect(View view, Class<?> type, List<View> out) {
		if (type.isInstance(view)) {
			out.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}

	@Test
	public void j03_crashIsLoggedAndSentAtNextStart() throws Exception {
		phone.start(PortalActivity.class);
		RuntimeException crash = crash();
		// assertSame shows that the very throwable reached the previous default handler after the
		// app's handler logged it.
		assertSame(crash, handedOn.get());
		File[] logs = crashLogs();
		assertEquals(1, logs.length);
		String log = Files.readString(logs[0].toPath());
		// The log text is the failure message, so a mismatch shows what was written.
		assertTrue(log, log.contains("thread: decoder") && log.contains("IllegalStateException: decoder thread failed"));

		// The upload happens on a later start. This start must not ask for permissions again.
		PortalActivity again = phone.start(PortalActivity.class);
		assertNull("permissions granted before: none asked", shadowOf(again).getLastRequestedPermission());
		// Both must hold: the server got the upload and the local log was deleted.
		phone.waitFor("crash log sent", () -> !server.crashUploads.isEmpty() && !logs[0].exists());
		// The upload is a zip. Its first entry is named after the log file and holds the log's
		// text exactly, read as UTF-8.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.crashUploads.get(0).data));
		ZipEntry entry = zip.getNextEntry();
		assertEquals(logs[0].getName(), entry.getName());
		assertEquals(log, new String(zip.readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void crashLogWaitsForNetwork() throws Exception {
		phone.start(PortalActivity.class);
		crash();
		ConnectivityManager network = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored later in the test.
		NetworkInfo wifi = network.getActiveNetworkInfo();
		// With no active network, the app still builds crash.zip but must neither upload nor
		// delete the log.
		shadowOf(network).setActiveNetworkInfo(null);
		phone.start(PortalActivity.class);
		phone.waitFor("logs zipped", () -> new File(FileUtils.getCacheDir("crash"), "crash.zip").exists());
		// Gives a wrongly made upload time to reach the server before the check that nothing
		// arrived.
		phone.idle(500);
		assertEquals(1, crashLogs().length);
		assertTrue(server.crashUploads.isEmpty());

		shadowOf(network).setActiveNetworkInfo(wifi);
		phone.start(PortalActivity.class);
		// With the network back, one more start sends the log once and removes it.
		phone.waitFor("crash log sent", () -> server.crashUploads.size() == 1 && crashLogs().length == 0);
	}

	@Test
	public void j27_galleryTabHandsOffToPhoneGallery() {
		portal = phone.start(PortalActivity.class);
		portal.findViewById(R.id.meun_more).performClick();
		// The tab click must start an outside gallery instead of switching the portal's own tabs.
		Intent gallery = phone.nextStarted();
		assertEquals(Intent.ACTION_MAIN, gallery.getAction());
		// The gallery is picked through a selector with CATEGORY_APP_GALLERY. NEW_TASK makes it
		// open in its own task.
		assertTrue(gallery.getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
		assertTrue((gallery.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The device tab is still selected afterwards.
		assertTrue(portal.findViewById(R.id.meun_dev).isSelected());
	}

	@Test
	public void j44_registersForPushAndShowsAlarm() throws Exception {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		phone.storeCamera(AppRule.UID2, AppRule.PWD2, "Garden");
		portal = phone.start(PortalActivity.class);
		// Both stored cameras must be mapped before any alarm is sent.
		register(AppRule.UID1, AppRule.UID2);
		// The server keeps the push token under this phone's UDID.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registrations.get(TPNSManager.getUDID(phone.app)));

		alarm(AppRule.UID1, "Motion detected");
		// The alarm is read by notification id 1; newerAlarmReplacesEarlierOne depends on every
		// alarm using one id.
		Notification shown = notifications().getNotification(1);
		assertEquals("Motion detected", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Sending the content intent starts what a tap would start.
		shown.contentIntent.send();
		Intent open = phone.nextStarted();
		assertEquals(PortalActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(AppRule.UID1, open.getStringExtra("dev_uid"));
		// SINGLE_TOP lets a running PortalActivity take the camera's UID without a second copy of
		// the activity on top.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
	}

	@Test
	public void alarmForUnknownCameraUnmapsIt() {
		// UID3 is mapped on the server but no camera is stored for it on the phone.
		GooglePush.mapping(phone.app, AppRule.UID3);
		phone.waitFor("mapped", () -> mapped() != null && mapped().contains(AppRule.UID3));
		alarm(AppRule.UID3, "Motion detected");
		// For an alarm from an unknown UID, the app asks the server to drop the mapping and shows
		// nothing.
		phone.waitFor("unmapped", () -> mapped().isEmpty());
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void alarmForDeviceOfTypeOneIsNotShown() {
		DeviceInfo dvr = phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Recorder");
		dvr.setDev_type(1);
		// Written back to the database so that the push service reads the changed type.
		DbHelperUtil.getInstance().update(dvr);
		alarm(AppRule.UID1, "Motion detected");
		phone.idle(500);
		assertTrue(notifications().getAllNotifications().isEmpty());
		// The alarm is dropped without any notification and without any server request.
		assertEquals(List.of(), server.requests);
	}

	@Test
	public void alarmIsShownWhileNoTaskIsOpen() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		// With no open task the alarm must still be shown.
		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
		alarm(AppRule.UID1, "Motion detected");
		assertEquals(1, notifications().getAllNotifications().size());
	}

	@Test
	public void newerAlarmReplacesEarlierOne() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		phone.storeCamera(AppRule.UID2, AppRule.PWD2, "Garden");
		alarm(AppRule.UID1, "Motion at the door");
		alarm(AppRule.UID2, "Motion in the garden");
		List<Notification> shown = notifications().getAllNotifications();
		// The second alarm replaces the first instead of adding a second notification.
		assertEquals(1, shown.size());
		assertEquals("Motion in the garden", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The pending intent now carries the garden camera's UID, so a tap opens that camera.
		assertEquals(AppRule.UID2, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("dev_uid"));
	}

	@Test
	public void j45_configTabOpensHelpAboutTermsAndPrivacy() {
		portal = phone.start(PortalActivity.class);
		portal.findViewById(R.id.meun_config).performClick();
		// Each tab runs as a child activity kept under its tab id.
		Activity config = portal.getLocalActivityManager().getActivity("meun_config");
		List<View> rows = new ArrayList<>();
		collect(config.getWindow().getDecorView(), SettingItemT1.class, rows);
		String[][] pages = {{"Help", config.getString(R.string.help_dec)},
				{"About", "Current version: V62.01.001.1912241358"},
				{"Terms of Service", config.getString(R.string.serviceTerm_dec)},
				{"Privacy Policy", config.getString(R.string.privacyTerm_dec)}};
		// There must be exactly these four rows, in this order.
		assertEquals(pages.length, rows.size());
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i][0], ((TextView) rows.get(i).findViewById(R.id.item_name)).getText().toString());
			// The click goes to the row's inner layout, which is where the row listens for clicks.
			rows.get(i).findViewById(R.id.setting_item_rel).performClick();
			// The started intent is launched by hand, because Robolectric only records it.
			AboutActivity page = phone.start(AboutActivity.class, phone.nextStarted());
			assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.navigationbar_title)).getText().toString());
			assertEquals(pages[i][1], ((TextView) page.findViewById(R.id.tx_dec)).getText().toString());
			page.findViewById(R.id.iv_bar_left).performClick();
			// The back arrow closes the page and leaves the Config tab ready for the next row.
			assertTrue(page.isFinishing());
		}
	}
}
