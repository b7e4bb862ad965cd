/*
 * Checks a server for a newer build of the running app and lets the user start its download.
 * onCreate first tests connectivity: with no connection, an alert closes the activity. Otherwise a
 * background thread posts to the configured URL and stores the reply in the shared field result,
 * then signals a main-thread Handler. The handler splits that reply into a version, a force flag
 * and a download address, compares the version with the installed versionName, and shows either a
 * new-version prompt or the up-to-date dialog from onCreateDialog. Accepting calls update, which
 * starts UpdateDownloader on another thread and finishes this activity.
 */
package com.lanrobex.mail.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lanrobex.mail.R;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 更新检测类，检测网络上面是否有新版本，如果有则提交下载
 * 
 */
public class UpdateChecker extends Activity {
	/**
	 * Used as both the connect timeout and the socket-read timeout, in milliseconds (30 seconds).
	 */
	public static int TIME_OUT = 30 * 1000;
	/**
	 * The worker thread writes the reply body here before posting to the handler, which then reads
	 * it on the main thread.
	 */
	private String result = "";
	/**
	 * Separator between the fields of the server reply; "2.1::1::x" splits into version "2.1",
	 * flag "1" and address "x".
	 */
	private final String token = "::";
	/**
	 * A second field equal to this value makes the update mandatory.
	 */
	private final String update = "1";
	private String[] tokens = null;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; threadException is used
	 * instead as the Message.what for a failed check.
	 */
	private final int no_update_alert = 200900;
	private final int net_work_alert = 200901;
	private final int threadException = 200902;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String url = getString(R.string.validate_url);
		final HttpPost post = new HttpPost(url);
		// Cancelable, indeterminate spinner; it is dismissed at the end of handleMessage whatever
		// the outcome.
		final ProgressDialog pBar = ProgressDialog.show(this,
				getString(R.string.check_update),
				getString(R.string.checking_update), true, true);
		if (!UpdateUtil.isInternetConnected(this)) {
			try {
				pBar.dismiss();
			} catch (Exception e) {
			}

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.network_disconnected))
					.setMessage(getString(R.string.notify_check_wifi))
					.setPositiveButton(getString(R.string.okay_action),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									UpdateChecker.this.finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							UpdateChecker.this.finish();
						}
					}).show();

		} else {
			// get the return msg from the Server
			final Handler handler = new Handler() {

				public void handleMessage(Message msg) {
					// A successful reply is posted with what left at 0, so only the error path
					// carries threadException.
					if (msg.what == threadException && !finished) { // network error
						showDialog(net_work_alert);
					} else { // otherwise get the info and compare the
								// version
						PackageManager pManager = getPackageManager();
						try {
							PackageInfo pInfo = pManager.getPackageInfo(
									getPackageName(), 0);
							String version = pInfo.versionName;
							final String pkg = pInfo.packageName;
							// Example: "2.1::0::x" gives three tokens. A reply with fewer than
							// three fields, such as an empty string, is replaced below by the
							// installed version with flag "0", which reads as no update.
							tokens = result.split(token);

							if (tokens.length < 3) {
								tokens = new String[] { version, "0", "" };
							}

							String curVersion = tokens[0];
							final boolean forceToUpdate;
							if (tokens[1].equals(update))
								forceToUpdate = true;
							else
								forceToUpdate = false;

							// Plain string comparison: any version text that differs from the
							// installed one, higher or lower, is offered as new.
							if (!curVersion.equals(version)) {
								new AlertDialog.Builder(UpdateChecker.this)
										.setTitle(R.string.find_new_version)
										.setMessage(tokens[0])
										.setPositiveButton(
												getString(R.string.okay_action),
												new DialogInterface.OnClickListener() {

													// Starts the download for the address in the third
													// field and resets the reminder timestamp, so
													// UpdateUtil.isUpdate waits another UPDATE_REMIND
													// days.
													public void onClick(
															DialogInterface dialog,
															int which) {
														// Call download
														// function.
														update(pkg, tokens[2]);
														UpdateUtil.updateDate();
														dialog.dismiss();
													}
												})
										.setNegativeButton(
												getString(R.string.cancel_action),
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														// For a mandatory update, declining ends the whole
														// process, not just this activity.
														if (forceToUpdate) {
															dialog.dismiss();
															android.os.Process.killProcess(android.os.Process
																	.myPid());
														} else {
															dialog.dismiss();
															UpdateChecker.this
																	.finish();
														}
													}
												}).create().show();
							} else {
								// Records the check time, so the reminder interval restarts even
								// when nothing new was found.
								UpdateUtil.updateDate();
								System.out.println("BBBBBB");
								if (!finished) {
									System.out.println("AAAAAAAA");

								}
								showDialog(no_update_alert);
							}
						} catch (PackageManager.NameNotFoundException e) {
							// If the app cannot look up its own package, it reports itself as up
							// to date.
							if (!finished)
								showDialog(no_update_alert);
						}
					}

					// Any exception from dismissing the spinner is ignored, so the dialog chosen
					// above still stands.
					try {
						pBar.dismiss();
					} catch (Exception e) {
					}
				}
			};

			// query the server for the latest version info in background
			new Thread(new Runnable() {

				public void run() {
					try {
						// Before querying, removes any file named after the app at the external
						// storage root.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								getString(R.string.app_name));
						if (file.exists())
							file.delete();

						HttpParams httpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParams,
								TIME_OUT);
						HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
						HttpClient client = new DefaultHttpClient(httpParams);
						HttpResponse hResponse = client.execute(post);
						// Any status other than 200 is reported to the handler as a network
						// failure.
						if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							result = EntityUtils.toString(hResponse
									.getEntity());
							// Strips CRLF pairs so a trailing line break does not end up in the
							// last field, the download address.
							result = result.replace("\r\n", "");
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(threadException);
						}
					} catch (Exception ex) {
						Message msg = handler.obtainMessage();
						msg.what = threadException;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
		setContentView(R.layout.demo);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case no_update_alert: // if no update, finish this activity after
								// clicking the button
			dialog = new AlertDialog.Builder(UpdateChecker.this)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.up_to_date))
					.setPositiveButton(getString(R.string.okay_action),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									UpdateChecker.this.finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							UpdateChecker.this.finish();
						}
					}).create();
			break;

		case net_work_alert: // if network error, finish this activity after
								// clicking the button
			dialog = new AlertDialog.Builder(UpdateChecker.this)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.network_busy))
					.setPositiveButton(getString(R.string.okay_action),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									UpdateChecker.this.finish();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							UpdateChecker.this.finish();
						}
					}).create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Set once the activity is destroyed. The handler checks it before showing the network-error
	 * dialog and before the dialog that follows a failed package lookup.
	 */
	private boolean finished = false;

	@Override
	protected void onDestroy() {
		finished = true;
		super.onDestroy();
	}

	/**
	 * Runs install on a new thread, so the calling click handler returns at once.
	 */
	private void update(final String pkg, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				install(pkg, url);
			}

		}).start();

	}

	/**
	 * Start the downloader for the given url and finish this activity.
	 * 
	 * @param pkg
	 *            the package's name of this application.
	 * @param url
	 *            the url of the new package.
	 */
	private void install(final String pkg, String url) {
		// Passes the download address to UpdateDownloader under the "url" key, which it reads in
		// onCreate. Exceptions are ignored, so on failure this activity stays open.
		try {
			Intent installIntent = new Intent(UpdateChecker.this,
					UpdateDownloader.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			installIntent.putExtras(bundle);
			startActivity(installIntent);
			UpdateChecker.this.finish();
		} catch (Exception e) {
		}
	}
}
