/*
 * Checks what the main screen does with the update check it makes on start. The test asks the
 * simulated vendor server for a release one version above the installed code, equal to it, or
 * forced, and serves a random 200 KB file. Each test then reads the offer dialog, the file at the
 * app's download path, the installer intent the app starts, and the request paths the server
 * logged. AppRule's before() runs ahead of setUp(), so the server is bound before any screen
 * starts. The app's own requests are drained in AppRule's after().
 */
package com.beltenor.aicam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltenor.aicam.activity.PortalActivity;
import com.beltenor.aicam.http.CommonsUtil;
import com.beltenor.aicam.http.FileUtils;
import com.beltenor.aicam.sim.VendorServer;
import com.tutk.kalay.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Job J47: the update check at start, the download and the hand-off to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	/**
	 * Gives each test a fresh app state and simulated cameras, and waits for the app's HTTP
	 * requests before tearing down.
	 */
	@Rule
	public final AppRule phone = new AppRule();
	/**
	 * Holds the release file the server hands out; JUnit deletes it after each test.
	 */
	@Rule
	public final TemporaryFolder temp = new TemporaryFolder();
	private VendorServer server;
	private File release;
	private byte[] releaseBytes;
	private int version;
	private PortalActivity portal;
	private Intent installer;

	@Before
	public void setUp() throws Exception {
		// Binds the server before any screen starts, retrying while another process still holds
		// the port.
		server = phone.server();
		// The fixed seed gives the same 204,800 bytes on every run, so byte-for-byte comparisons
		// of the download are repeatable.
		releaseBytes = new byte[200 * 1024];
		new Random(7).nextBytes(releaseBytes);
		release = temp.newFile("aicam-release.apk");
		Files.write(release.toPath(), releaseBytes);
		// The installed app's version code; a release at version + 1 counts as newer, and one at
		// version counts as equal.
		version = CommonsUtil.getVersionCode(phone.app);
	}

	/** The release as the app stores it in its download folder. */
	private File local() {
		// FileUtils maps a download URL to a local file, here one ending in the release's name, so
		// tests can seed or inspect the file the app will use.
		return new File(FileUtils.getUpgradeFile("http://127.0.0.1/app/download/" + release.getName()));
	}

	/** Starts the app's main screen and waits for the update offer. */
	private Dialog offer() {
		portal = phone.start(PortalActivity.class);
		// Matching the description text on dig_dec separates the update offer from any other
		// dialog the main screen may show first.
		phone.waitFor("update offer", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && portal.getString(R.string.upgrade_dec)
					.equals(((TextView) d.getWindow().findViewById(R.id.dig_dec)).getText().toString());
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The installer intent the app started, if any. */
	private Intent installer() {
		// Drains the queue of started intents and skips other screens' starts; the skipped ones
		// are consumed, so a later call only sees newer starts.
		for (Intent next = phone.nextStarted(); next != null; next = phone.nextStarted()) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				return next;
			}
		}
		return null;
	}

	private void waitForInstaller() {
		// Stores the match in the field from inside the lambda so the assertions below can read
		// it.
		phone.waitFor("installer", () -> (installer = installer()) != null);
		// The installer must open the same file local() names, with the APK MIME type.
		assertEquals(Uri.fromFile(local()), installer.getData());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	private List<String> paths() {
		List<String> out = new ArrayList<>();
		// Loops over a copy, so entries the server adds meanwhile don't disturb the iteration.
		for (String request : new ArrayList<>(server.requests)) {
			// Drops the query string, e.g. "GET /app/upgrade?v=3" becomes "GET /app/upgrade".
			out.add(request.replaceAll("\\?.*", ""));
		}
		return out;
	}

	@Test
	public void j47_newerReleaseIsDownloadedCheckedAndInstalled() throws Exception {
		// The second argument 1 makes an offer the user may decline; forcedUpdateCannotBeDeclined
		// uses 2.
		server.setRelease(version + 1, 1, release);
		offer().getWindow().findViewById(R.id.ok_button).performClick();
		waitForInstaller();
		assertArrayEquals(releaseBytes, Files.readAllBytes(local().toPath()));
		ProgressBar bar = portal.findViewById(R.id.progressV);
		// The bar ends at 100 and is hidden once the installer is handed the file.
		assertEquals(100, bar.getProgress());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void equalReleaseClearsDownloadFolder() throws Exception {
		File old = local();
		// A three-byte leftover at the download path; an equal version has the app delete it
		// without offering anything.
		Files.write(old.toPath(), new byte[]{1, 2, 3});
		server.setRelease(version, 1, release);
		portal = phone.start(PortalActivity.class);
		phone.waitFor("download folder cleared", () -> !old.exists());
		assertNull(ShadowDialog.getLatestDialog());
		// Only the version query went out; nothing was downloaded.
		assertEquals(List.of("GET /app/upgrade"), paths());
	}

	@Test
	public void failedQueryTriesBackupOnce() {
		// The main query endpoint fails, so the offer can only come from the backup endpoint,
		// asked exactly once.
		server.failUpgradeMain(true);
		server.setRelease(version + 1, 1, release);
		offer();
		assertEquals(List.of("GET /app/upgrade", "GET /app/upgrade_backup"), paths());
	}

	@Test
	public void downloadFailingChecksumIsReplaced() throws Exception {
		// Wrong contents at the download path make the app fetch the file again instead of
		// installing it.
		Files.write(local().toPath(), "broken".getBytes());
		server.setRelease(version + 1, 1, release);
		offer().getWindow().findViewById(R.id.ok_button).performClick();
		waitForInstaller();
		assertArrayEquals(releaseBytes, Files.readAllBytes(local().toPath()));
		assertTrue(paths().contains("GET /app/download/" + release.getName()));
	}

	@Test
	public void earlierDownloadIsInstalledWithoutDownloadingAgain() throws Exception {
		// The correct bytes are already stored, so the offer goes straight to the installer with
		// no download request.
		Files.write(local().toPath(), releaseBytes);
		server.setRelease(version + 1, 1, release);
		offer().getWindow().findViewById(R.id.ok_button).performClick();
		waitForInstaller();
		assertEquals(List.of("GET /app/upgrade"), paths());
	}

	@Test
	public void updateCheckSendsThePhoneModelAsItIs() throws Exception {
		ShadowBuild.setModel("Galaxy S10+");
		portal = phone.start(PortalActivity.class);
		phone.waitFor("update check", () -> !server.requests.isEmpty());
		List<String> params = new ArrayList<>();
		// Strips everything up to the last '?' to leave the query, then splits it into parameters.
		for (String param : server.requests.get(0).replaceAll(".*\\?", "").split("&")) {
			// Decoding turns GalaxyS10%2B back into GalaxyS10+; a plus sent unencoded would decode
			// to a space and fail the check below.
			params.add(URLDecoder.decode(param, StandardCharsets.UTF_8));
		}
		// The expected value has the model's space removed but keeps its plus sign.
		assertTrue(params.toString(), params.contains("phoneModel=GalaxyS10+"));
	}

	@Test
	public void forcedUpdateCannotBeDeclined() {
		// A second argument of 2 marks the release as forced.
		server.setRelease(version + 1, 2, release);
		Dialog offer = offer();
		assertFalse(offer.getWindow().findViewById(R.id.cancel_button).isClickable());
		// Not cancelable means Back and taps outside the dialog don't close it either.
		assertFalse(shadowOf(offer).isCancelable());
	}

	@Test
	public void declinedUpdateDownloadsNothing() {
		server.setRelease(version + 1, 1, release);
		Dialog offer = offer();
		offer.getWindow().findViewById(R.id.cancel_button).performClick();
		assertFalse(offer.isShowing());
		// Gives any late download or install start half a second to show up before asserting none
		// came.
		phone.idle(500);
		assertNull(installer());
		assertEquals(List.of("GET /app/upgrade"), paths());
	}

	@Test
	public void failedDownloadReportsUpdateFailed() {
		server.setRelease(version + 1, 1, release);
		Dialog offer = offer();
		// Removing the served file after the offer makes the download fail once OK is pressed.
		assertTrue(release.delete());
		offer.getWindow().findViewById(R.id.ok_button).performClick();
		phone.waitFor("failure shown", () -> portal.getString(R.string.install_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, portal.findViewById(R.id.progressV).getVisibility());
		assertNull(installer());
		// No partial file is left at the download path after the failure.
		assertFalse(local().exists());
	}
}
