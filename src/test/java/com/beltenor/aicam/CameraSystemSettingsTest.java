/*
 * Drives the camera's own settings screens end to end against a simulated camera. openHub stores a
 * camera, starts the main screen, waits for it to come online and opens the settings hub. It also
 * sets the cam and camera fields that every other helper and assertion uses, so it must run first
 * in each test. openRow and follow then start each detail screen by hand from the intent the app
 * asked for. Assertions check both the screen's views and the simulated camera's fields the app
 * changed. Time-outs are reached by advancing the main looper's clock, not by real waiting.
 * Dialog, list-row, calendar and wheel helpers feed clicks and touch events the way a user would.
 */
package com.beltenor.aicam;

import static com.beltenor.aicam.DisplayAndAlarmSettingsTest.loading;
import static com.beltenor.aicam.DisplayAndAlarmSettingsTest.text;
import static com.beltenor.aicam.ManageCamerasTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.SetWiFiActivity;
import com.beltenor.aicam.activity.TimeZoon.TimeZoonActivity;
import com.beltenor.aicam.activity.setting.SettingActivity;
import com.beltenor.aicam.activity.setting.SettingDetailActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.dsw.calendar.views.CircleCalendarView;
import com.tutk.IOTC.SimCamera;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.R;
import com.tutk.kalay.camera.MyCamera;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Jobs J28–J34: the camera's own settings, opened from the list card's settings button once the
 * camera is connected (Wi-Fi, network status, system information, recording mode, SD card,
 * password, date and time). Each shows the camera's value, sends a change to the simulated camera
 * and shows the changed value when opened again; then the refusals and time-outs the screens handle.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSystemSettingsTest {
	/**
	 * Resets the app's statics and simulated cameras for each test and grants the permissions and
	 * Wi-Fi the screens need.
	 */
	@Rule
	public final AppRule phone = new AppRule();

	/**
	 * Captured when the test instance is built, before any test changes the default zone, so
	 * restoreZone can put it back.
	 */
	private final TimeZone phoneZone = TimeZone.getDefault();
	/**
	 * State of the simulated device (its Wi-Fi, clock, card, password); set by openHub.
	 */
	private SimCamera cam;
	/**
	 * The app's connection object for that camera, taken from the app's camera list once it is
	 * online.
	 */
	private MyCamera camera;

	@After
	public void restoreZone() {
		TimeZone.setDefault(phoneZone);
	}

	// J28: list the camera's networks, join one with its password, follow the status to connected
	@Test
	public void wifiJoinsAListedNetwork() {
		SettingActivity hub = openHub(AppRule.UID1, AppRule.PWD1);
		SetWiFiActivity wifi = openRow(hub, R.id.l_wifi, SetWiFiActivity.class);
		ListView list = wifi.findViewById(R.id.lvWiFi);
		// The simulated camera offers five networks; the wait ends only when all of them are
		// listed.
		phone.waitFor("the network list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// tip() joins the current_network text, the SSID and a state string; the camera starts on
		// HomeNet.
		assertEquals(tip("HomeNet", R.string.connect), text(wifi, R.id.tv_top_tip));

		clickRow(list, "Office-WLAN");
		type(wifi, R.id.edtPW, "office#pass");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		// The status passes through connecting before connected; the loading indicator is gone at
		// the end.
		phone.waitFor("connecting", () -> text(wifi, R.id.tv_top_tip).equals(tip("Office-WLAN", R.string.connect_ing)));
		phone.waitFor("connected", () -> text(wifi, R.id.tv_top_tip).equals(tip("Office-WLAN", R.string.connect)));
		assertFalse(loading(wifi));
		assertEquals("Office-WLAN", cam.wifiSsid);

		// Reopening the row shows the network now held by the camera, read back from it.
		SetWiFiActivity again = openRow(hub, R.id.l_wifi, SetWiFiActivity.class);
		phone.waitFor("the current network", () -> text(again, R.id.tv_top_tip).equals(tip("Office-WLAN", R.string.connect)));
	}

	// J29
	@Test
	public void networkStatusShowsTheCameraAddresses() {
		SettingDetailActivity net = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_network, SettingDetailActivity.class);
		phone.waitFor("the addresses", () -> !text(net, R.id.detail_dec1).isEmpty());
		String gateway = cam.lanIp.substring(0, cam.lanIp.lastIndexOf('.')) + ".1";
		assertEquals(phone.app.getString(R.string.net_status), text(net, R.id.navigationbar_title));
		assertEquals(cam.lanIp, text(net, R.id.detail_dec1));
		assertEquals("255.255.255.0", text(net, R.id.detail_dec2));
		assertEquals(gateway, text(net, R.id.detail_dec3));
		// Two fixed hex pairs 00:1A followed by four more, e.g. 00:1A:0B:3C:4D:5E.
		assertTrue(text(net, R.id.detail_dec4).matches("00:1A(:[0-9A-F]{2}){4}"));
		// The fifth field is expected to repeat the gateway and the sixth to be 0.0.0.0.
		assertEquals(gateway, text(net, R.id.detail_dec5));
		assertEquals("0.0.0.0", text(net, R.id.detail_dec6));
	}

	// J30
	@Test
	public void systemInformationComesFromTheCamera() {
		SettingDetailActivity info = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_systeminfo, SettingDetailActivity.class);
		phone.waitFor("the firmware", () -> !text(info, R.id.detail_dec1).isEmpty());
		assertEquals(cam.model, text(info, R.id.detail_dec1));
		assertEquals("V1.2.3.4", text(info, R.id.detail_dec2));
		assertEquals("HW-1.0", text(info, R.id.detail_dec3));
		// Drops the first ten characters: for SIMCAM0001AB12CD34EF this leaves AB12CD34EF.
		assertEquals(AppRule.UID1.substring(10), text(info, R.id.detail_dec4));
	}

	// J30, vendor "LO": the figures the settings screen read on opening, with no new request
	@Test
	public void systemInformationOfAnLoCameraShowsWhatTheSettingsScreenRead() {
		SettingDetailActivity info = openRow(openHub(AppRule.UID3, AppRule.PWD3), R.id.l_systeminfo, SettingDetailActivity.class);
		// No wait here: the values must already be on screen once the row opens.
		assertEquals(cam.model, text(info, R.id.detail_dec1));
		assertEquals("1.2.3.4", text(info, R.id.detail_dec2));
		assertEquals("LO", text(info, R.id.detail_dec3));
		// Card sizes are shown in whole megabytes by integer division, e.g. 30,720 KB shows as 30.
		assertEquals(String.valueOf(cam.sdTotalKb / 1024), text(info, R.id.detail_dec4));
		assertEquals(String.valueOf(cam.sdFreeKb / 1024), text(info, R.id.detail_dec5));
	}

	// J31
	@Test
	public void recordingModeIsChangedOnTheCamera() {
		SettingActivity hub = openHub(AppRule.UID1, AppRule.PWD1);
		SettingDetailActivity rec = openRow(hub, R.id.l_luxian, SettingDetailActivity.class);
		// The camera starts on event recording (checkbox3, mode 2); checkbox2 stands for mode 1.
		phone.waitFor("event recording", () -> rec.findViewById(R.id.detail_checkbox3).isSelected());
		rec.findViewById(R.id.detail_checkbox2).performClick();
		// The loading indicator appears on the click itself and stays until the camera answers.
		assertTrue(loading(rec));
		phone.waitFor("the camera's answer", () -> !loading(rec));
		assertEquals(1, cam.recordMode);

		SettingDetailActivity again = openRow(hub, R.id.l_luxian, SettingDetailActivity.class);
		phone.waitFor("all-day recording", () -> again.findViewById(R.id.detail_checkbox2).isSelected());
		assertFalse(again.findViewById(R.id.detail_checkbox3).isSelected());
	}

	// J32
	@Test
	public void sdCardFiguresAndFormat() {
		SettingActivity hub = openHub(AppRule.UID1, AppRule.PWD1);
		SettingDetailActivity sd = openRow(hub, R.id.l_sdcard, SettingDetailActivity.class);
		phone.waitFor("the card", () -> !text(sd, R.id.detail_dec1).isEmpty());
		// Whole megabytes with an M suffix.
		assertEquals(cam.sdTotalKb / 1024 + "M", text(sd, R.id.detail_dec1));
		assertEquals(phone.app.getString(R.string.formated), text(sd, R.id.detail_dec2));
		assertEquals(phone.app.getString(R.string.mounted), text(sd, R.id.detail_dec3));
		assertEquals(cam.sdFreeKb / 1024 + "M", text(sd, R.id.detail_dec4));

		sd.findViewById(R.id.btn_format).performClick();
		// The format runs only after the confirmation dialog's OK.
		dialog().findViewById(R.id.ok_button).performClick();
		phone.waitFor("the format", () -> phone.app.getString(R.string.format_sucess).equals(ShadowToast.getTextOfLatestToast()));
		// A format leaves the card's free space equal to its total and removes the camera's stored
		// events.
		assertEquals(cam.sdTotalKb, cam.sdFreeKb);
		assertTrue(cam.events().isEmpty());

		SettingDetailActivity again = openRow(hub, R.id.l_sdcard, SettingDetailActivity.class);
		// The reopened screen reads the card again and shows free space equal to the total.
		phone.waitFor("the empty card", () -> text(again, R.id.detail_dec4).equals(cam.sdTotalKb / 1024 + "M"));
	}

	// J33: old, new and confirmation; the app stores the new password and reconnects with it
	@Test
	public void passwordIsChangedStoredAndUsedToReconnect() {
		SettingDetailActivity pwd = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_pwd, SettingDetailActivity.class);
		type(pwd, R.id.edit1, AppRule.PWD1);
		type(pwd, R.id.edit2, "n3wSecret");
		type(pwd, R.id.edit3, "n3wSecret");
		pwd.findViewById(R.id.navigationbar_right).performClick();
		// The screen closes itself only when the camera accepts the change.
		phone.waitFor("the change", pwd::isFinishing);
		assertEquals(phone.app.getString(R.string.modify_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals("n3wSecret", cam.password);
		// The new password is also written to the app's database row for the camera.
		assertEquals("n3wSecret", storedPassword(AppRule.UID1));
		// Channel 0 connected and a list status of 2 again show the app reconnected after the
		// change, using the stored password.
		phone.waitFor("the camera again", () -> camera.isChannelConnected(0) && InitCamActivity.DeviceList.get(0).statusCode == 2);
		assertEquals("n3wSecret", camera.getViewPassword());
	}

	// J34: date, time, date format, 12/24 h and zone, sent with the sync button
	@Test
	public void dateTimeZoneAndFormatsAreSetOnTheCamera() {
		SettingActivity hub = openHub(AppRule.UID1, AppRule.PWD1);
		SettingDetailActivity time = openRow(hub, R.id.l_datetime, SettingDetailActivity.class);
		awaitCameraTime(time);
		// The zone line starts with the camera's zone name and may carry more text after it.
		assertTrue(text(time, R.id.tvTimezone).startsWith(cam.timeZone));
		assertEquals("YYYYMMDD", text(time, R.id.tvForamt));
		// checkbox_zx starts selected; unselecting it below turns 14:25:00 into 02:25:00.
		assertTrue(time.findViewById(R.id.checkbox_zx).isSelected());

		// the 17th of next month, 14:25:00
		time.findViewById(R.id.setting_setdate).performClick();
		CircleCalendarView month = dialog().findViewById(R.id.circleMonthView);
		phone.waitFor("the calendar laid out", () -> month.getWidth() > 0);
		// A tap near the top-right corner moves the calendar to the next month, which the cell
		// arithmetic below assumes.
		tap(month, month.getWidth() - 5, 5);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.DAY_OF_MONTH, 1);
		day.add(Calendar.MONTH, 1);
		// Index of the 17th in a seven-column grid: the 1st's weekday offset (0 for Sunday) plus
		// 16. If the 1st is a Wednesday, cell = 3 + 16 = 19.
		int cell = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 16;
		// Taps the centre of that cell, with the grid starting two rows down in a view eight rows
		// tall; cell 19 is column 5, row 2, so y is 4.5/8 of the height.
		tap(month, (cell % 7 + 0.5f) * month.getWidth() / 7, (cell / 7 + 2.5f) * month.getHeight() / 8);
		time.findViewById(R.id.setting_settime).performClick();
		Dialog wheels = dialog();
		// Each wheel is first dragged well past its first value, then forward by the target count:
		// hour 14, minute 25, second 0.
		spin(wheels.findViewById(R.id.hour_wheelview), -30);
		spin(wheels.findViewById(R.id.hour_wheelview), 14);
		spin(wheels.findViewById(R.id.minute_wheelview), -70);
		spin(wheels.findViewById(R.id.minute_wheelview), 25);
		spin(wheels.findViewById(R.id.second_wheelview), -70);
		// right2 confirms the wheels and writes the time to the screen before anything is sent.
		wheels.findViewById(R.id.right2).performClick();
		assertEquals("14:25:00", text(time, R.id.tvTime));
		time.findViewById(R.id.setting_setformat).performClick();
		// checkbox_fmt2 picks MMDDYYYY, so the date shows as two-digit month, 17, year.
		dialog().findViewById(R.id.checkbox_fmt2).performClick();
		String date = String.format("%02d-17-%d", day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR));
		assertEquals(date, text(time, R.id.tvDate));
		// Unselecting checkbox_zx switches the display to 12-hour form.
		time.findViewById(R.id.checkbox_zx).performClick();
		assertEquals("02:25:00", text(time, R.id.tvTime));
		time.findViewById(R.id.setting_timezoom).performClick();
		// The zone screen is started for a result; the test builds it from that intent, picks the
		// Beijing row, then passes its result code and data back to the time screen as the system
		// would.
		Intent pick = phone.nextStarted();
		TimeZoonActivity zones = phone.start(TimeZoonActivity.class, pick);
		clickRow(zones.findViewById(R.id.lvTimeZone), "Beijing");
		shadowOf(time).receiveResult(pick, shadowOf(zones).getResultCode(), shadowOf(zones).getResultIntent());
		assertTrue(text(time, R.id.tvTimezone).startsWith("GMT+08:00"));

		// Nothing reaches the camera until the sync button; the checks below read what it
		// received.
		time.findViewById(R.id.setting_syntime).performClick();
		phone.waitFor("the sync", () -> phone.app.getString(R.string.syncTime_succe).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading(time));
		assertEquals("GMT+08:00", cam.timeZone);
		// Both formats arrive as 1: the MMDDYYYY date and the 12-hour time chosen above.
		assertEquals(1, cam.dateFmt);
		assertEquals(1, cam.timeFmt);
		// The expected moment is the 17th at 14:25:00 in GMT+08:00; clear() zeroes every field,
		// milliseconds included, before the set.
		Calendar set = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		set.clear();
		set.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 17, 14, 25, 0);
		// The camera's clock is the phone's clock plus its offset; up to 10 seconds may pass
		// between the sync and this check.
		assertEquals(set.getTimeInMillis(), System.currentTimeMillis() + cam.clockOffsetMs, 10000);

		SettingDetailActivity again = openRow(hub, R.id.l_datetime, SettingDetailActivity.class);
		phone.waitFor("the new time", () -> !text(again, R.id.tvDate).isEmpty());
		assertEquals(date, text(again, R.id.tvDate));
		// Only the hour and minute are fixed, since the seconds kept running on the camera.
		assertTrue(text(again, R.id.tvTime).startsWith("02:25:"));
		assertEquals("MMDDYYYY", text(again, R.id.tvForamt));
		assertFalse(again.findViewById(R.id.checkbox_zx).isSelected());
		// The reopened screen shows the same zone text as the one that sent it.
		assertEquals(text(time, R.id.tvTimezone), text(again, R.id.tvTimezone));
	}

	// J34: the phone's time and zone, sent with the sync button
	@Test
	public void cameraClockIsSyncedToThePhone() {
		// The phone is put on GMT+09:00 while the camera runs on GMT-05:00 with its clock three
		// hours behind.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		SimCamera.get(AppRule.UID1).timeZone = "GMT-05:00";
		SimCamera.get(AppRule.UID1).clockOffsetMs = -3 * 3600000L;
		SettingDetailActivity time = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_datetime, SettingDetailActivity.class);
		awaitCameraTime(time);
		assertTrue(text(time, R.id.tvTimezone).startsWith("GMT-05:00"));
		// checkbox_phone switches the screen to the phone's zone and time.
		time.findViewById(R.id.checkbox_phone).performClick();
		assertTrue(text(time, R.id.tvTimezone).startsWith("GMT+09:00"));
		time.findViewById(R.id.setting_syntime).performClick();
		phone.waitFor("the sync", () -> phone.app.getString(R.string.syncTime_succe).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("GMT+09:00", cam.timeZone);
		// After the sync the camera's offset is within five seconds of the phone's clock.
		assertEquals(0, cam.clockOffsetMs, 5000);
	}

	// J28: a wrong password is reported and the camera stays on its network
	@Test
	public void wifiWrongPasswordIsReported() {
		SetWiFiActivity wifi = openWifi();
		clickRow(wifi.findViewById(R.id.lvWiFi), "Office-WLAN");
		type(wifi, R.id.edtPW, "guess1234");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		// The camera refuses the password; the status shows connect_pwd and the camera stays on
		// HomeNet.
		phone.waitFor("the refusal", () -> text(wifi, R.id.tv_top_tip).equals(tip("Office-WLAN", R.string.connect_pwd)));
		assertFalse(loading(wifi));
		assertEquals("HomeNet", cam.wifiSsid);
	}

	// J28: no network chosen, then an open network with no password after the app's question
	@Test
	public void wifiEmptyFieldsAreQuestioned() {
		SetWiFiActivity wifi = openWifi();
		// With no network chosen the app asks for one and sends nothing.
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		assertTrue(AppRule.texts(dialog().getWindow().getDecorView()).contains(phone.app.getString(R.string.txt_select_Wifi)));
		dialog().dismiss();

		clickRow(wifi.findViewById(R.id.lvWiFi), "CafeFree");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		Dialog ask = dialog();
		assertTrue(AppRule.texts(ask.getWindow().getDecorView()).contains(phone.app.getString(R.string.txtWifiPasswordInNeed)));
		// OK on the password question sends nothing; half a second later the camera is still on
		// HomeNet.
		ask.findViewById(R.id.btnOK).performClick();
		phone.idle(500);
		assertEquals("HomeNet", cam.wifiSsid);
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		// Cancel on the same question sends the open network with no password.
		dialog().findViewById(R.id.btnCancel).performClick();
		phone.waitFor("connected", () -> text(wifi, R.id.tv_top_tip).equals(tip("CafeFree", R.string.connect)));
		assertEquals("CafeFree", cam.wifiSsid);
	}

	// J28: a network the camera cannot see, and a camera that sees none
	@Test
	public void wifiNetworkOutOfRangeAndNoNetworks() {
		SetWiFiActivity wifi = openWifi();
		// A typed name the camera does not list ends in the connect_dis status.
		type(wifi, R.id.edtSSID, "Faraway");
		type(wifi, R.id.edtPW, "far12345");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		phone.waitFor("the status", () -> text(wifi, R.id.tv_top_tip).equals(tip("Faraway", R.string.connect_dis)));
		assertFalse(loading(wifi));

		// With no networks on the camera, a refresh empties the list and shows the
		// tips_failed_get_wifilist dialog.
		cam.aps.clear();
		wifi.findViewById(R.id.btn_refreshWifi).performClick();
		phone.waitFor("the empty list", () -> ((ListView) wifi.findViewById(R.id.lvWiFi)).getAdapter().getCount() == 0);
		assertTrue(AppRule.texts(dialog().getWindow().getDecorView()).contains(phone.app.getString(R.string.tips_failed_get_wifilist)));
		assertFalse(loading(wifi));
	}

	// J28: a refresh lists fewer networks, its own not among them, than the row chosen before it
	@Test
	public void wifiRefreshWithFewerNetworks() {
		SetWiFiActivity wifi = openWifi();
		ListView list = wifi.findViewById(R.id.lvWiFi);
		// Neighbor_AP is chosen, then the first three networks, the current one among them, vanish
		// from the camera.
		clickRow(list, "Neighbor_AP");
		cam.aps.subList(0, 3).clear();
		wifi.findViewById(R.id.btn_refreshWifi).performClick();
		phone.waitFor("the shorter list", () -> list.getAdapter().getCount() == 2);
		// After the refresh the row is found again by its name at its new position in the shorter
		// list.
		clickRow(list, "Neighbor_AP");
		type(wifi, R.id.edtPW, "n3ighb0r");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		phone.waitFor("connected", () -> text(wifi, R.id.tv_top_tip).equals(tip("Neighbor_AP", R.string.connect)));
		assertEquals("Neighbor_AP", cam.wifiSsid);
	}

	// J28: the camera goes down while the app waits for it to join
	@Test
	public void wifiJoinTimesOutWhileTheCameraIsDown() {
		SetWiFiActivity wifi = openWifi();
		// A 60-second reboot keeps the camera down through the whole wait; AppRule sets it to 300
		// ms.
		SimCamera.rebootMs = 60000;
		camera.commandSMsgAVIoctrlRebootReq();
		phone.waitFor("the camera to drop", () -> !camera.isSessionConnected());
		clickRow(wifi.findViewById(R.id.lvWiFi), "Office-WLAN");
		type(wifi, R.id.edtPW, "office#pass");
		wifi.findViewById(R.id.btn_WifiCon).performClick();
		assertTrue(loading(wifi));
		// Advances the looper clock past the screen's time-out without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(phone.app.getString(R.string.operate_time_out), ShadowToast.getTextOfLatestToast());
		assertFalse(loading(wifi));
		assertEquals("HomeNet", cam.wifiSsid);
	}

	// J31: no answer from a camera that has been disconnected
	@Test
	public void recordingModeTimesOutWithoutTheCamera() {
		SettingDetailActivity rec = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_luxian, SettingDetailActivity.class);
		phone.waitFor("event recording", () -> rec.findViewById(R.id.detail_checkbox3).isSelected());
		// Disconnecting after the screen is read leaves the next request with no answer.
		camera.disconnect();
		rec.findViewById(R.id.detail_checkbox1).performClick();
		assertTrue(loading(rec));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertFalse(loading(rec));
		assertTrue(AppRule.texts(dialog().getWindow().getDecorView()).contains(phone.app.getString(R.string.txtTimeout)));
		// Mode 2, event recording, is still set on the camera.
		assertEquals(2, cam.recordMode);
	}

	// J31: the phone is turned while the answer is awaited; the screen it left shows no time-out
	@Test
	public void recordingModeScreenTurnedBeforeTheAnswerShowsNoTimeout() {
		openHub(AppRule.UID1, AppRule.PWD1).findViewById(R.id.l_luxian).findViewById(R.id.setting_item_rel).performClick();
		// Built through a controller so recreate() can stand in for a rotation while the answer is
		// pending.
		ActivityController<SettingDetailActivity> rec = Robolectric.buildActivity(SettingDetailActivity.class, phone.nextStarted()).setup();
		phone.waitFor("event recording", () -> rec.get().findViewById(R.id.detail_checkbox3).isSelected());
		camera.disconnect();
		rec.get().findViewById(R.id.detail_checkbox1).performClick();
		rec.recreate();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		// The recreated screen shows no time-out dialog for the request its earlier instance sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	// J32: a camera without a card, and a card taken out before the format
	@Test
	public void sdCardMissingOrRemovedBeforeFormat() {
		SettingActivity hub = openHub(AppRule.UID1, AppRule.PWD1);
		SettingDetailActivity sd = openRow(hub, R.id.l_sdcard, SettingDetailActivity.class);
		phone.waitFor("the card", () -> !text(sd, R.id.detail_dec1).isEmpty());
		// All card figures go to zero after the screen is read, so the format is refused.
		cam.sdTotalKb = cam.sdFreeKb = cam.sdStatus = 0;
		sd.findViewById(R.id.btn_format).performClick();
		dialog().findViewById(R.id.ok_button).performClick();
		phone.waitFor("the refusal", () -> phone.app.getString(R.string.format_fail).equals(ShadowToast.getTextOfLatestToast()));

		SettingDetailActivity none = openRow(hub, R.id.l_sdcard, SettingDetailActivity.class);
		phone.waitFor("no card", () -> !text(none, R.id.detail_dec1).isEmpty());
		assertEquals("0M", text(none, R.id.detail_dec1));
		assertEquals(phone.app.getString(R.string.not_formated), text(none, R.id.detail_dec2));
		assertEquals(phone.app.getString(R.string.not_mounted), text(none, R.id.detail_dec3));
		// With no card the format button is hidden.
		assertEquals(View.GONE, none.findViewById(R.id.btn_format).getVisibility());
	}

	// J33: empty fields and a confirmation that differs are refused before sending
	@Test
	public void passwordFieldsAreCheckedBeforeSending() {
		SettingDetailActivity pwd = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_pwd, SettingDetailActivity.class);
		// The old-password field is left empty, which the app refuses locally.
		type(pwd, R.id.edit2, "n3wSecret");
		type(pwd, R.id.edit3, "n3wSecret");
		pwd.findViewById(R.id.navigationbar_right).performClick();
		assertEquals(phone.app.getString(R.string.password_cannot_empt), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.edit1, AppRule.PWD1);
		// Differs from the new password only in the last letter's case; the app still refuses it.
		type(pwd, R.id.edit3, "n3wSecreT");
		pwd.findViewById(R.id.navigationbar_right).performClick();
		assertEquals(phone.app.getString(R.string.help_config_page_new_password_dialog_not_same_err), ShadowToast.getTextOfLatestToast());
		phone.idle(500);
		// Neither refusal reached the camera, and the screen stays open.
		assertEquals(AppRule.PWD1, cam.password);
		assertFalse(pwd.isFinishing());
	}

	// J33: the camera refuses a wrong old password; nothing is stored
	@Test
	public void wrongOldPasswordIsRefusedByTheCamera() {
		SettingDetailActivity pwd = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_pwd, SettingDetailActivity.class);
		// A wrong old password passes the local checks and is refused by the camera.
		type(pwd, R.id.edit1, "notMine99");
		type(pwd, R.id.edit2, "n3wSecret");
		type(pwd, R.id.edit3, "n3wSecret");
		pwd.findViewById(R.id.navigationbar_right).performClick();
		phone.waitFor("the refusal", () -> phone.app.getString(R.string.modify_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(AppRule.PWD1, cam.password);
		assertEquals(AppRule.PWD1, storedPassword(AppRule.UID1));
		assertFalse(pwd.isFinishing());
	}

	// J34: the sync needs the camera's time first; a camera gone before it came cannot be synced
	@Test
	public void syncBeforeTheCameraTimeIsKnownIsRefused() {
		SettingActivity hub = openHub(AppRule.UID1, AppRule.PWD1);
		// Disconnected before the time screen opens, so the camera's time never arrives.
		camera.disconnect();
		SettingDetailActivity time = openRow(hub, R.id.l_datetime, SettingDetailActivity.class);
		phone.idle(500);
		// a date format chosen with no date known yet, then a date (a day of the second week) with no time
		time.findViewById(R.id.setting_setformat).performClick();
		dialog().findViewById(R.id.checkbox_fmt2).performClick();
		// The format can change with no date known yet; the date stays empty.
		assertEquals("MMDDYYYY", text(time, R.id.tvForamt));
		assertEquals("", text(time, R.id.tvDate));
		time.findViewById(R.id.setting_setdate).performClick();
		CircleCalendarView month = dialog().findViewById(R.id.circleMonthView);
		phone.waitFor("the calendar laid out", () -> month.getWidth() > 0);
		// A tap at the calendar's centre picks a day, giving a date but no time.
		tap(month, month.getWidth() / 2f, month.getHeight() / 2f);
		assertFalse(text(time, R.id.tvDate).isEmpty());
		time.findViewById(R.id.checkbox_zx).performClick();
		time.findViewById(R.id.setting_syntime).performClick();
		// The sync is refused at once with not_get_camera, and the camera keeps its default zone.
		assertEquals(phone.app.getString(R.string.not_get_camera), ShadowToast.getTextOfLatestToast());
		assertFalse(loading(time));
		assertEquals(SimCamera.defaultTimeZone(), cam.timeZone);
	}

	/** The phone with the camera stored; the list card's settings button once the camera is connected. */
	private SettingActivity openHub(String uid, String password) {
		cam = SimCamera.get(uid);
		phone.storeCamera(uid, password, "Camera");
		PortalActivity portal = phone.start(PortalActivity.class);
		// The camera list runs inside the main screen as the embedded activity "meun_dev".
		Activity list = portal.getLocalActivityManager().getActivity("meun_dev");
		// statusCode 2 marks the first stored camera as online.
		phone.waitFor("the camera online", () -> !InitCamActivity.DeviceList.isEmpty() && InitCamActivity.DeviceList.get(0).statusCode == 2);
		camera = InitCamActivity.CameraList.get(0);
		list.findViewById(R.id.btn_setting).performClick();
		SettingActivity hub = follow(SettingActivity.class);
		// The hub reads the camera's settings on opening; rows are used only after the loading
		// indicator clears.
		phone.waitFor("the settings read", () -> !loading(hub));
		return hub;
	}

	/** The time screen asks the camera for its time twice; both answers land before anything is edited. */
	private void awaitCameraTime(SettingDetailActivity time) {
		phone.waitFor("the camera's time", () -> !text(time, R.id.tvDate).isEmpty());
		// The extra 300 ms lets the second time answer land, so it does not overwrite values the
		// test edits.
		phone.idle(300);
	}

	private SetWiFiActivity openWifi() {
		SetWiFiActivity wifi = openRow(openHub(AppRule.UID1, AppRule.PWD1), R.id.l_wifi, SetWiFiActivity.class);
		// An adapter means the first list came back, though it may be empty.
		phone.waitFor("the network list", () -> ((ListView) wifi.findViewById(R.id.lvWiFi)).getAdapter() != null);
		return wifi;
	}

	private <T extends Activity> T openRow(Activity from, int row, Class<T> type) {
		// Each row is a layout whose setting_item_rel view takes the click.
		from.findViewById(row).findViewById(R.id.setting_item_rel).performClick();
		return follow(type);
	}

	private <T extends Activity> T follow(Class<T> type) {
		// Robolectric only records the start; follow checks it names the expected screen and
		// builds that screen from the same intent.
		Intent next = phone.nextStarted();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return phone.start(type, next);
	}

	private String storedPassword(String uid) {
		// Reads the password saved in the app's database row for this UID.
		return ((DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", uid)).getView_pwd();
	}

	private String tip(String ssid, int state) {
		return phone.app.getString(R.string.current_network) + ssid + phone.app.getString(state);
	}

	private static Dialog dialog() {
		// Runs pending main-thread work so a dialog posted by the last click is showing.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row afresh with no recycled view, so rows off screen can be matched by
			// their text too.
			View row = list.getAdapter().getView(i, null, list);
			if (AppRule.texts(row).toString().contains(text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Fails the test when no row shows the text.
		fail("no row " + text);
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at one point 50 ms apart, read by the view as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel slowly by whole rows (40 dp each; positive to later values) and lets it settle. */
	private static void spin(WheelView<?> wheel, int rows) {
		// Dragging up moves to later values, so positive rows give a negative dy; the start is
		// shifted so the drag stays at y ≥ 0. With density 1, rows 14 drags from 560 to 0 and rows
		// −30 from 0 to 1200.
		float dy = -rows * 40 * wheel.getResources().getDisplayMetrics().density, y = dy < 0 ? -dy : 0;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// The move is spread over three seconds and repeated at the same point, so the release
		// comes with no speed and the wheel stops where it was dragged.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 10, y + dy, 0));
		// One second of looper time lets the wheel snap to a row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
