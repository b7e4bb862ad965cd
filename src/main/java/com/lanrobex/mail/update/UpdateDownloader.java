/*
 * Downloads the package file whose address arrives in the "url" extra and hands it to the system
 * installer. onCreate shows a cancelable spinner and starts a background thread that streams the
 * GET response into an .apk named after the app in the app's external files folder. Once the file
 * is complete, update dismisses the spinner and install opens it with the package-archive MIME
 * type. A non-200 status or an I/O failure dismisses the spinner, opens Accounts and finishes this
 * activity.
 */
package com.lanrobex.mail.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.lanrobex.mail.R;
import com.lanrobex.mail.activity.Accounts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateDownloader extends Activity {

	private ProgressDialog pBar = null;

	@Override
	/**
	 * do the jobs in the onCreate method
	 * @param savedInstanceState - the saved Bundle
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Expects the "url" extra set by UpdateChecker.install; if the activity is started without
		// extras, getExtras returns null.
		String url = getIntent().getExtras().getString("url");
		pBar = ProgressDialog.show(this, getString(R.string.downloading), "",
				true, true);
		downFile(url);

	}

	private void downFile(final String url) {

		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					// Turning a bad status into an IOException sends it down the same fallback
					// path as a dropped connection.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					is = entity.getContent();

					if (is != null) {
						// kept in the app's own folder, where other apps cannot replace it
						File file = new File(getExternalFilesDir(null),
								getString(R.string.app_name) + ".apk");
						/* 判断文件是否已经存在，存在则删除 */
						if (file.exists()) {
							file.delete();
						}

						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int process = 0;
						// Copies in 1 KB chunks until read returns -1 at the end of the stream; ch
						// is the byte count actually read, so only that many bytes are written.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							process += ch;
						}

						// The file is flushed and closed before install, so the installer sees the
						// complete archive.
						fileOutputStream.flush();
						is.close();
						fileOutputStream.close();
						update(file);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					pBar.dismiss();
					Intent finishDownload = new Intent(
							UpdateDownloader.this, Accounts.class);
					startActivity(finishDownload);
					UpdateDownloader.this.finish();
				} catch (IOException e) {
					e.printStackTrace();
					pBar.dismiss();
					Intent finishDownload = new Intent(UpdateDownloader.this,
							Accounts.class);
					startActivity(finishDownload);
					UpdateDownloader.this.finish();
				} finally {
					try {
						if (is != null)
							is.close();
						if (fileOutputStream != null)
							fileOutputStream.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();

	}

	/**
	 * Called from the download thread once the file has been written.
	 */
	private void update(final File file) {

		pBar.dismiss();
		new Thread(new Runnable() {

			@Override
			public void run() {
				install(file);
			}

		}).start();

	}

	/**
	 * Install the downloaded package file.
	 * 
	 * @param file
	 *            the downloaded apk file.
	 */
	private void install(File file) {
		try {
			// The package-archive MIME type routes the view request to the system installer; if
			// nothing handles it, the user is sent back to Accounts.
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");

			startActivity(installIntent);
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(this, Accounts.class));
			finish();
		}
	}
}
