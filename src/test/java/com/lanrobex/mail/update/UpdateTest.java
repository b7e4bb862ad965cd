/*
 * Drives the update activities against an UpdateServer listening at the app's validate_url, which
 * publishes a version string, a forced flag and a package file. UpdateChecker is expected to show
 * a progress dialog, then an AlertDialog whose buttons finish it, kill the process or start
 * UpdateDownloader; the downloader saves the package and starts the installer, or opens Accounts
 * when the download fails. The helpers poll the main looper in 20 ms steps, at most 500 times,
 * because the answers arrive asynchronously. The last test covers UpdateUtil's five-day reminder
 * file.
 */
package com.lanrobex.mail.update;

import static com.lanrobex.mail.TestDocs.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Process;

import com.lanrobex.mail.R;
import com.lanrobex.mail.activity.Accounts;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] PACKAGE = "the new package".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();
	private UpdateServer server;

	/**
	 * A test that publishes leaves its server running; stopping it frees the URL for the next
	 * test.
	 */
	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	/**
	 * Serves PACKAGE under the given version; forced makes the checker end the process when the
	 * user declines.
	 */
	private void publish(String version, boolean forced) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), PACKAGE);
		server = new UpdateServer(new URL(app.getString(R.string.validate_url)), version, forced, file);
	}

	/** Starts UpdateChecker and waits until the answer replaces its progress dialog. */
	private UpdateChecker check() throws InterruptedException {
		UpdateChecker checker = Robolectric.buildActivity(UpdateChecker.class).setup().get();
		// Loops while the latest dialog is still the progress dialog, for about 10 s at most (500
		// x 20 ms); the caller then reads whichever dialog replaced it.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(20);
			idle();
		}
		return checker;
	}

	private Intent nextStarted() throws InterruptedException {
		Intent intent = null;
		// The started-activity queue is read after each idle, so an activity started from an
		// asynchronous callback is caught once the looper has run it.
		for (int i = 0; i < 500 && intent == null; i++) {
			Thread.sleep(20);
			idle();
			intent = shadowOf(app).getNextStartedActivity();
		}
		return intent;
	}

	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs the work the click queued, such as finishing the activity, before the caller checks
		// the result.
		idle();
	}

	@Test
	public void theRunningVersionIsUpToDate() throws Exception {
		// With 1.0 published the answer is up_to_date, and OK finishes the checker.
		publish("1.0", false);
		UpdateChecker checker = check();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.up_to_date), shadowOf((AlertDialog) dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(checker.isFinishing());
	}

	@Test
	public void aNewVersionIsDownloadedAndInstalled() throws Exception {
		publish("2.0", false);
		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.find_new_version), shadowOf(dialog).getTitle());
		assertEquals("2.0", shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent download = nextStarted();
		assertEquals(UpdateDownloader.class.getName(), download.getComponent().getClassName());

		// The downloader is built from the intent the checker sent, so it fetches the URL put
		// there; the saved file is then compared byte for byte with what was published.
		UpdateDownloader downloader = Robolectric.buildActivity(UpdateDownloader.class, download).setup().get();
		Intent install = nextStarted();
		File saved = new File(downloader.getExternalFilesDir(null), app.getString(R.string.app_name) + ".apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(saved), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(PACKAGE, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void cancelFinishesOrEndsTheProcessWhenForced() throws Exception {
		publish("2.0", false);
		UpdateChecker checker = check();
		click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(checker.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The first server is stopped before the second publish so that the new one can serve the
		// same URL.
		server.stop();

		publish("2.0", true);
		check();
		click(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void noServerOrNoNetworkIsReported() throws Exception {
		// Nothing is published here, so the check cannot reach a server and reports network_busy;
		// with no active network the checker shows network_disconnected as a title instead.
		check();
		assertEquals(app.getString(R.string.network_busy), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		check();
		assertEquals(app.getString(R.string.network_disconnected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void aFailedDownloadOpensAccounts() throws Exception {
		publish("2.0", false);
		// Two failures: port 1 on the loopback address, where nothing listens, and a path the
		// running server does not serve. Each must start Accounts and finish the downloader.
		for (String url : new String[] { "http://127.0.0.1:1/none", new URL(new URL(app.getString(R.string.validate_url)), "/none").toString() }) {
			Intent intent = new Intent(app, UpdateDownloader.class).putExtra("url", url);
			UpdateDownloader downloader = Robolectric.buildActivity(UpdateDownloader.class, intent).setup().get();
			assertEquals(url, Accounts.class.getName(), nextStarted().getComponent().getClassName());
			assertTrue(downloader.isFinishing());
		}
	}

	@Test
	public void theReminderComesFiveDaysAfterTheLastUpdate() throws Exception {
		// With the file deleted, the first call returns true and the second false, so the first
		// call leaves a record. A timestamp written exactly five days back makes the reminder due
		// again, and updateDate clears it.
		File file = new File(UpdateUtil.APP_ROOT + UpdateUtil.CONFIG_INI);
		file.getParentFile().mkdirs();
		file.delete();
		assertTrue(UpdateUtil.isUpdate());
		assertFalse(UpdateUtil.isUpdate());
		try (FileWriter writer = new FileWriter(file)) {
			writer.write((System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000) + "\n");
		}
		assertTrue(UpdateUtil.isUpdate());
		UpdateUtil.updateDate();
		assertFalse(UpdateUtil.isUpdate());
	}
}
