/*
 * Drives the app's camera-management screens under Robolectric the way a user would, against the
 * simulated server and cameras that AppRule provides. Robolectric records started activities
 * instead of launching them, so each test reads the intent the app started, opens that screen with
 * follow, and passes its result back by hand. Results go through receiveResult, or through
 * callActivityOnNewIntent where the app answers with a new intent. Assertions then check the card
 * texts, InitCamActivity.CameraList, the DeviceInfo row in DbHelperUtil and the server's push
 * mappings. All waiting goes through phone.waitFor with a named condition.
 */
package com.beltenor.aicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.push.TPNSManager;
import com.beltenor.aicam.activity.AddDeviceActivity;
import com.beltenor.aicam.activity.AddWifiDeviceActivity;
import com.beltenor.aicam.activity.ApScanActivity;
import com.beltenor.aicam.activity.DetailActivity;
import com.beltenor.aicam.activity.DeviceInfoFragment;
import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.activity.PreviewFragment;
import com.beltenor.aicam.activity.setting.EditIpcActivity;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.sim.VendorServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** Jobs J06–J12: adding, renaming and deleting cameras, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class ManageCamerasTest {
	/**
	 * Per-test fixture: supplies the application, the simulated server, stored cameras, and
	 * helpers to start activities, idle the loopers and wait on conditions.
	 */
	@Rule
	public final AppRule phone = new AppRule();
	private VendorServer server;
	private ActivityController<PortalActivity> portalController;
	private PortalActivity portal;
	private DeviceInfoFragment list;

	@Before
	public void setUp() throws Exception {
		// Kept so tests can read the server's push mappings after a camera is added.
		server = phone.server();
	}

	/**
	 * Must run before a test touches portal or list; cameras stored before it are the ones the
	 * list loads. setup() takes the portal through create, start and resume. The device list is a
	 * child activity that the portal's LocalActivityManager hosts under the id "meun_dev".
	 */
	private void openList() {
		portalController = Robolectric.buildActivity(PortalActivity.class).setup();
		portal = portalController.get();
		list = (DeviceInfoFragment) portal.getLocalActivityManager().getActivity("meun_dev");
	}

	@Test
	public void j06_addByHand() {
		openList();
		// The bar's right button opens the search screen. Its intent is peeked, not consumed, so
		// the final result can be routed back under it.
		portal.findViewById(R.id.iv_bar_right).performClick();
		Intent toSearch = shadowOf(portal).peekNextStartedActivity();
		LanSerchActivity search = addGardenByHand();
		assertTrue(search.isFinishing());
		// The search screen's result is handed to the list activity, not the portal, as if the
		// system delivered onActivityResult for the intent saved above.
		shadowOf(list).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// cards() joins every text with "|", so a connected card reads "Garden|" followed by the
		// connected string.
		phone.waitFor("card connected", () -> cards().contains("Garden|" + list.getString(R.string.connected)));
		// The newly added camera is expected at index 0 of the shared camera list.
		assertEquals(AppRule.UID2, InitCamActivity.CameraList.get(0).getUID());
		assertTrue(InitCamActivity.CameraList.get(0).isChannelConnected(0));
		DeviceInfo stored = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID2);
		assertEquals("Garden", stored.getDev_nickname());
		assertEquals(AppRule.PWD2, stored.getView_pwd());
		// The server keeps, per phone UDID, the set of UIDs registered for push. A null set means
		// the phone has not registered yet, so the wait keeps polling.
		phone.waitFor("push mapping", () -> {
			Set<String> uids = server.mappings.get(TPNSManager.getUDID(phone.app));
			return uids != null && uids.contains(AppRule.UID2);
		});
	}

	/** On the search screen the app opened: manual add of UID2 as "Garden", its result handed back. */
	private LanSerchActivity addGardenByHand() {
		// Precondition: the search screen is the activity the app started last.
		LanSerchActivity search = follow(phone, LanSerchActivity.class);
		search.findViewById(R.id.btn_manual).performClick();
		// Kept so that AddDeviceActivity's result returns to the search screen under the request
		// that opened it.
		Intent toAdd = shadowOf(search).peekNextStartedActivity();
		AddDeviceActivity add = follow(phone, AddDeviceActivity.class);
		type(add, R.id.edtUID, AppRule.UID2);
		type(add, R.id.edtSecurityCode, AppRule.PWD2);
		type(add, R.id.edtNickName, "Garden");
		add.findViewById(R.id.tv_confirm).performClick();
		// Confirming checks the camera asynchronously; the add screen finishes only after that
		// check completes.
		phone.waitFor("camera checked", add::isFinishing);
		// After this hand-back, callers expect the search screen to finish itself with its own
		// result.
		shadowOf(search).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		return search;
	}

	@Test
	public void j07_lanSearch() {
		// With UID1 already stored, the search is expected to show its row disabled, while other
		// cameras stay selectable.
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		openList();
		portal.findViewById(R.id.iv_bar_right).performClick();
		LanSerchActivity search = follow(phone, LanSerchActivity.class);
		ListView rows = search.findViewById(R.id.lv);
		// Four cameras each give a UID text and an IP text, so rowTexts yields eight strings.
		phone.waitFor("search results", () -> rows.getAdapter().getCount() == 4);
		assertEquals("[SIMCAM0001AB12CD34EF, 192.168.1.101, SIMCAM0002GH56IJ78KL, 192.168.1.102, SIMCAM0003MN90PQ12RS, "
				+ "192.168.1.103, SIMCAM0004TU34VW56XY, 192.168.1.104]", rowTexts(rows).toString());
		assertFalse(rows.getAdapter().isEnabled(0));
		assertFalse(row(rows, 0).findViewById(R.id.uid).isEnabled());
		assertTrue(rows.getAdapter().isEnabled(2));
		assertTrue(row(rows, 2).findViewById(R.id.uid).isEnabled());
		// Clicking row 2 (position 2, id 2) opens the add screen with that camera's UID already
		// filled in.
		rows.performItemClick(row(rows, 2), 2, 2);
		AddDeviceActivity add = follow(phone, AddDeviceActivity.class);
		assertEquals(AppRule.UID3, ((EditText) add.findViewById(R.id.edtUID)).getText().toString());
	}

	@Test
	public void j08_qrCode() throws Exception {
		openList();
		portal.findViewById(R.id.iv_bar_right).performClick();
		LanSerchActivity search = follow(phone, LanSerchActivity.class);
		search.findViewById(R.id.btn_QRCode).performClick();
		qr_codeActivity scanner = follow(phone, qr_codeActivity.class);
		// Feeds the scanner one preview frame carrying UID4 as a QR code; decoding it makes the
		// scanner finish.
		showCode(scanner, AppRule.UID4);
		assertTrue(scanner.isFinishing());
		// The scanner's answer reaches the search screen as a new intent, not as an activity
		// result.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(search, phone.nextStarted());
		AddDeviceActivity add = follow(phone, AddDeviceActivity.class);
		assertEquals(AppRule.UID4, ((EditText) add.findViewById(R.id.edtUID)).getText().toString());
	}

	@Test
	public void j09_hotspotSetup() throws Exception {
		// The setup server plays the camera's hotspot for UID3 and counts the requests it gets.
		ApSetupServer setupServer = phone.setupServer(AppRule.UID3);
		WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
		// Three networks are in range. The hotspot list is expected to show only the camera's
		// hotspot, and the set-up list only the other two.
		shadowOf(wifi).setScanResults(Arrays.asList(scan("HomeNet", "[WPA2-PSK-CCMP][ESS]"), scan("IPCAP_MN90PQ", "[WPA2-PSK-CCMP][ESS]"),
				scan("Office-WLAN", "[WPA-PSK-TKIP][ESS]")));
		// The phone starts out on the home network.
		joinWifi(phone, "HomeNet");
		openList();
		portal.findViewById(R.id.iv_bar_right).performClick();
		LanSerchActivity search = follow(phone, LanSerchActivity.class);
		search.findViewById(R.id.btn_wifi).performClick();
		ApScanActivity hotspots = follow(phone, ApScanActivity.class);
		ListView rows = hotspots.findViewById(R.id.lvWiFi);
		phone.waitFor("hotspot list", () -> rows.getAdapter().getCount() > 0);
		assertEquals("[IPCAP_MN90PQ]", rowTexts(rows).toString());
		rows.performItemClick(row(rows, 0), 0, 0);
		// The app asked to join the hotspot; the test then reports the phone as connected to it.
		joinWifi(phone, "IPCAP_MN90PQ");
		phone.waitFor("set-up screen", () -> shadowOf(phone.app).peekNextStartedActivity() != null);
		// The app added exactly one network configuration. SSID and key are held in quotes, as
		// WifiConfiguration stores them.
		WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"IPCAP_MN90PQ\" \"12345678\"", joined.SSID + " " + joined.preSharedKey);
		// Built from the started intent rather than through follow, so the controller stays at
		// hand for tearing the screen down later.
		ActivityController<AddWifiDeviceActivity> setupScreen = Robolectric.buildActivity(AddWifiDeviceActivity.class, phone.nextStarted()).setup();
		AddWifiDeviceActivity setup = setupScreen.get();
		ListView networks = setup.findViewById(R.id.lvWiFi);
		phone.waitFor("home networks", () -> networks.getAdapter().getCount() > 0);
		assertEquals("[HomeNet, Office-WLAN]", rowTexts(networks).toString());
		networks.performItemClick(row(networks, 0), 0, 0);
		// Tapping a home network opens a dialog asking for its password.
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.ed_check_password)).setText("homenet2024");
		password.findViewById(R.id.ok_button).performClick();
		// After OK, the app sends the home network's credentials to the camera and starts its next
		// screen when the camera answers.
		phone.waitFor("camera's answer", () -> shadowOf(phone.app).peekNextStartedActivity() != null);
		assertEquals("HomeNet homenet2024", SimCamera.get(AppRule.UID3).apSsid + " " + SimCamera.get(AppRule.UID3).apPassword);
		// Exactly one request reached the setup server, and the set-up screen finished itself.
		assertEquals(1, setupServer.requests);
		assertTrue(setup.isFinishing());
		// Taken through pause, stop and destroy, as the system would do after it finishes.
		setupScreen.pause().stop().destroy();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(search, phone.nextStarted());
		AddDeviceActivity add = follow(phone, AddDeviceActivity.class);
		assertEquals(AppRule.UID3, ((EditText) add.findViewById(R.id.edtUID)).getText().toString());
	}

	@Test
	public void j10_addFromSplitTile() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		openList();
		// The card holds "Front door" plus its status, so a match on the connected string alone is
		// enough.
		phone.waitFor("first card connected", () -> cards().contains(list.getString(R.string.connected)));
		card(0).findViewById(R.id.item_image).performClick();
		DetailActivity detail = follow(phone, DetailActivity.class);
		// The live view is DetailActivity's child activity "mode_preview".
		PreviewFragment preview = (PreviewFragment) detail.getLocalActivityManager().getActivity("mode_preview");
		// Switches to the split view; idling 100 ms lets its tiles lay out.
		preview.findViewById(R.id.preview_screen_2).performClick();
		phone.idle(100);
		// Tile b1 is the second tile. With no camera on it, its add view is expected to be
		// visible.
		View addTile = tile(preview, "b1").findViewById(R.id.rl_online);
		assertEquals(View.VISIBLE, addTile.getVisibility());
		addTile.performClick();
		LanSerchActivity search = addGardenByHand();
		// The tile's single status view holds the name and the status joined by "|".
		String connected = "Garden|" + preview.getString(R.string.connstus_connected);
		phone.waitFor("tile shows the camera", () -> connected.equals(
				((TextView) tile(preview, "b1").findViewById(R.id.btn_ConnectionStatus)).getText().toString()));
		// back to the list: the portal resumes its list, which connects the new camera's card
		detail.finish();
		// Pausing and resuming the portal makes the list reload.
		portalController.pause().resume();
		// The camera added from the tile is expected second, after the card that was already
		// there.
		phone.waitFor("new card connected", () -> cards().equals("Front door|" + list.getString(R.string.connected) + "|Garden|"
				+ list.getString(R.string.connected)));
		assertNotNull(DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID2));
		card(1).findViewById(R.id.item_image).performClick();
		// Each card's click passes its index as the "position" extra, here 1.
		assertEquals(1, phone.nextStarted().getIntExtra("position", -1));
	}

	@Test
	public void j11_rename() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		openList();
		phone.waitFor("card connected", () -> cards().contains(list.getString(R.string.connected)));
		card(0).findViewById(R.id.btn_edit).performClick();
		// Kept so the edit screen's result can be routed back to the list.
		Intent toEdit = shadowOf(portal).peekNextStartedActivity();
		EditIpcActivity edit = follow(phone, EditIpcActivity.class);
		// The edit field starts with the stored nickname.
		assertEquals("Front door", ((EditText) edit.findViewById(R.id.edit1)).getText().toString());
		// 29 bytes leave one of the 30 allowed: the 4-byte emoji after them is cut as a whole
		type(edit, R.id.edit1, "Front door at the beach house\uD83C\uDFD6");
		assertEquals("Front door at the beach house", ((EditText) edit.findViewById(R.id.edit1)).getText().toString());
		// Any text that fits the limit is kept as typed.
		type(edit, R.id.edit1, "Porch");
		edit.findViewById(R.id.tv_confirm).performClick();
		assertTrue(edit.isFinishing());
		// The card and the database row are both expected to show the new name straight from this
		// result, with no reload.
		shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Porch", ((TextView) card(0).findViewById(R.id.device_name)).getText().toString());
		DeviceInfo stored = (DeviceInfo) DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID1);
		assertEquals("Porch", stored.getDev_nickname());
	}

	@Test
	public void j12_delete() {
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		phone.storeCamera(AppRule.UID2, AppRule.PWD2, "Garden");
		openList();
		String connected = list.getString(R.string.connected);
		// The cards are expected in the order Garden, then Front door, the reverse of the order
		// they were stored.
		phone.waitFor("cards connected", () -> cards().equals("Garden|" + connected + "|Front door|" + connected));
		// Reference kept so the test can check that removing the card closes this camera's
		// session.
		MyCamera garden = InitCamActivity.CameraList.get(0);
		card(0).findViewById(R.id.device_list_remove).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The confirmation dialog is expected to contain the remove_device text.
		assertTrue(AppRule.texts(ask.getWindow().getDecorView()).contains(list.getString(R.string.remove_device)));
		ask.findViewById(R.id.ok_button).performClick();
		// Idling 100 ms lets the removal finish. Only Garden's card, camera and database row are
		// expected gone; Front door's stay.
		phone.idle(100);
		assertEquals("Front door|" + connected, cards());
		assertFalse(garden.isSessionConnected());
		assertEquals(1, InitCamActivity.CameraList.size());
		assertNull(DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID2));
		assertNotNull(DbHelperUtil.getInstance().searchBykey(DeviceInfo.class, "dev_uid", AppRule.UID1));
	}

	/** Starts the activity the app asked for last, with that intent. */
	static <T extends Activity> T follow(AppRule phone, Class<T> type) {
		// Consumes the last started intent. Fails with "nothing started" when there is none, and
		// fails when its component is a different class.
		Intent next = phone.nextStarted();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Starting through that intent keeps its extras, such as the UID or position the app put
		// there.
		return phone.start(type, next);
	}

	/**
	 * Replaces the whole text. setText runs the field's input filters, so a length limit like the
	 * one in j11 applies to typed text too.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A row of a list as the list shows it. */
	static View row(ListView rows, int i) {
		// A null convertView makes the adapter build a fresh row on each call, detached from the
		// ListView's own children; item clicks are given this fresh view.
		return rows.getAdapter().getView(i, null, rows);
	}

	static List<String> rowTexts(ListView rows) {
		// Flattens the texts of every row in order; for example, two rows of UID and IP give four
		// strings.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			out.addAll(AppRule.texts(row(rows, i)));
		}
		return out;
	}

	/** Card texts of the list, in order. */
	private String cards() {
		// For example, two connected cards give "Garden|c|Front door|c", where c is the connected
		// string.
		return String.join("|", AppRule.texts(list.findViewById(R.id.cam_list_ll)));
	}

	/**
	 * The phone's camera starts under the scanner's preview and sends one frame (NV21) showing the
	 * QR code of text on white, or white only when text is null.
	 */
	static void showCode(qr_codeActivity scanner, String text) throws Exception {
		SurfaceView preview = scanner.findViewById(R.id.qr_preview);
		// Calling surfaceCreated on each registered callback stands in for the surface appearing,
		// which makes the scanner open its camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The scanner's private mCamera is read by reflection so the frame can be sized to its
		// preview.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// The code's side is three quarters of the preview height. A null text gives a 1x1 matrix
		// with no dark cell, so the frame stays white.
		BitMatrix code = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, h * 3 / 4, h * 3 / 4);
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for example,
		// 640x480 needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		// 128 is neutral chroma; the luma plane is overwritten below.
		Arrays.fill(frame, (byte) 128);
		// Centres the code. Pixels outside it fall through the bounds checks and are written white
		// (255); the code's dark cells are written black (0).
		int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int cx = x - left, cy = y - top;
				boolean dark = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
				frame[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		// Delivers the frame to the scanner's registered preview callback.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	static ScanResult scan(String ssid, String capabilities) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.capabilities = capabilities;
		// A fixed level of -50 dBm for every network.
		r.level = -50;
		return r;
	}

	/** The phone is on the network ssid. */
	static void joinWifi(AppRule phone, String ssid) {
		// The shadow creates the WifiInfo because WifiInfo has no public constructor; the
		// connection info then reports ssid.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private View card(int i) {
		// The i-th card in display order, with index 0 at the top.
		return ((ViewGroup) list.findViewById(R.id.cam_list_ll)).getChildAt(i);
	}

	/** The view of a tile of the split view (tag b0, b1, …). */
	private static View tile(PreviewFragment preview, String tag) {
		// The split view is the fragment in R.id.container. Its tiles are child fragments tagged
		// b0, b1 and so on; an unknown tag gives a null fragment, and getView then fails.
		Fragment screens = preview.getSupportFragmentManager().findFragmentById(R.id.container);
		return screens.getChildFragmentManager().findFragmentByTag(tag).getView();
	}
}
