package com.beltenor.aicam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.beltenor.aicam.sim.VendorServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a phone would: the manifest's launcher activity, then the screens it opens,
 * letting the main looper run through the splash countdown. The push and vendor stand-in server
 * runs beside it; the phone has two of the simulated cameras stored, as after earlier adds. Prints
 * the texts on the last screen, the requests the server saw, and writes target/screen.png. Run
 * only on demand (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Rule
	public final AppRule phone = new AppRule();

	@Test
	public void start() throws Exception {
		VendorServer server = VendorServer.start(VendorServer.PORT);
		phone.storeCamera(AppRule.UID1, AppRule.PWD1, "Front door");
		phone.storeCamera(AppRule.UID2, AppRule.PWD2, "Garden");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(phone.app.getPackageName());
		List<ResolveInfo> found = phone.app.getPackageManager().queryIntentActivities(launch, 0);
		String name = found.get(0).activityInfo.name;
		System.out.println("Launcher activity: " + name);
		Activity activity = phone.start(Class.forName(name).asSubclass(Activity.class), launch);
		// Follows each screen the current one opens and runs the services it starts (as the
		// system would), letting the timers and cameras work.
		List<ServiceController<?>> services = new ArrayList<>();
		for (int step = 0; step < 10; step++) {
			phone.idle(1000);
			Intent service = shadowOf(phone.app).getNextStartedService();
			if (service != null) {
				System.out.println("Started service " + service.getComponent().getClassName());
				services.add(Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(Service.class), service).create().startCommand(0, 1));
			}
			Intent next = phone.nextStarted();
			if (next != null && next.getComponent() != null) {
				System.out.println("Opened " + next.getComponent().getClassName());
				activity = phone.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getClass().getName() + ":");
		for (String text : AppRule.texts(root)) {
			System.out.println("  " + text);
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		System.out.println("Server requests:");
		for (String request : server.requests) {
			System.out.println("  " + request);
		}
		services.forEach(ServiceController::destroy);
		server.close();
	}
}
