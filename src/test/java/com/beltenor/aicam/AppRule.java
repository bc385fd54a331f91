package com.beltenor.aicam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltenor.aicam.http.AsyncHttpUtil;
import com.beltenor.aicam.http.DeviceInfo;
import com.beltenor.aicam.http.downloadManager.DbHelperUtil;
import com.beltenor.aicam.sim.VendorServer;
import com.tutk.IOTC.ApSetupServer;
import com.tutk.IOTC.SimCamera;
import com.tutk.kalay.InitCamActivity;
import com.tutk.kalay.camera.MyCamera;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * The phone the app runs on, as a fresh install for every test: on Wi-Fi, the app's permissions
 * granted, the simulated cameras at their listed defaults, and no state left over from an earlier
 * test in the same process (the app keeps its camera lists, database and event bus in statics).
 */
public class AppRule extends ExternalResource {
	public static final String UID1 = "SIMCAM0001AB12CD34EF", PWD1 = "admin1234";
	public static final String UID2 = "SIMCAM0002GH56IJ78KL", PWD2 = "garden#22";
	public static final String UID3 = "SIMCAM0003MN90PQ12RS", PWD3 = "door3333";
	public static final String UID4 = "SIMCAM0004TU34VW56XY", PWD4 = "baby4you";
	public static final String OFFLINE_UID = "SIMCAM0005ZA78BC90DE";

	public final Application app = RuntimeEnvironment.getApplication();
	private VendorServer server;
	private ApSetupServer setupServer;
	private Thread.UncaughtExceptionHandler systemHandler;

	@Override
	protected void before() {
		reset();
		// the app installs its crash handler process-wide; each test starts without it
		systemHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		// a phone's screen is in touch mode, so Back reaches the screen, not a focused title-bar button
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		SimCamera.rebootMs = 300;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Override
	protected void after() {
		// the app's HTTP requests (e.g. the update check at start) finish before the next test
		waitFor("the app's requests done", () -> AsyncHttpUtil.getInstance().taskMap.isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle());
		reset();
		if (server != null) {
			server.close();
			server = null;
		}
		if (setupServer != null) {
			try {
				setupServer.close();
			} catch (IOException ignored) {
			}
			setupServer = null;
		}
		System.clearProperty("ap.setup.port");
		Thread.setDefaultUncaughtExceptionHandler(systemHandler);
	}

	/** The push and vendor stand-in server on the port the app's settings name, for this test. */
	public VendorServer server() throws Exception {
		// another test process on this machine may still hold the port
		for (long end = System.currentTimeMillis() + 300000; server == null; Thread.sleep(500)) {
			try {
				server = VendorServer.start(VendorServer.PORT);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
		return server;
	}

	private void reset() {
		for (MyCamera camera : new ArrayList<>(InitCamActivity.CameraList)) {
			camera.disconnect();
		}
		InitCamActivity.CameraList.clear();
		InitCamActivity.DeviceList.clear();
		Object db = ReflectionHelpers.getStaticField(DbHelperUtil.class, "dbHelper");
		if (db != null) {
			try {
				((DbHelperUtil) db).getDbManager().close();
			} catch (Exception ignored) {
			}
			ReflectionHelpers.setStaticField(DbHelperUtil.class, "dbHelper", null);
		}
		// xUtils keeps the first test's application, and with it that test's database directory
		ReflectionHelpers.setStaticField(x.Ext.class, "app", app);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		SimCamera.resetAll();
	}

	/** The camera's hotspot set-up server answering with uid, where the app's setting points, for this test. */
	public ApSetupServer setupServer(String uid) throws Exception {
		setupServer = new ApSetupServer(uid, 0);
		System.setProperty("ap.setup.port", String.valueOf(setupServer.getPort()));
		return setupServer;
	}

	/** Stores a camera in the app's database, as an earlier add would have. */
	public DeviceInfo storeCamera(String uid, String password, String name) {
		DeviceInfo dev = new DeviceInfo();
		dev.setDev_uid(uid);
		dev.setView_pwd(password);
		dev.setDev_nickname(name);
		dev.setView_acc("admin");
		dev.setPhone("");
		DbHelperUtil.getInstance().saveBindingId(dev);
		return dev;
	}

	public <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app, type));
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper and lets the camera threads work until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle(50);
		}
	}

	public void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity the app asked to start, from any of its screens. */
	public Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Texts of the visible views under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
