/*
 * Keeps the time of the last update check in a one-line file of epoch milliseconds and decides
 * when to remind again. isUpdate reads that file, or creates it with the current time; updateDate
 * overwrites it after a check; isInternetConnected reports whether an active network is connected.
 */
package com.lanrobex.mail.update;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class UpdateUtil {
	public final static String APP_ROOT = "/data/data/com.lanrobex.mail/";
	public final static String CONFIG_INI = "update.ini";
	/**
	 * Reminder interval in whole days.
	 */
	public final static int UPDATE_REMIND = 5;

	/** 判断距离上次记录的时间是否已经达到UPDATE_REMIND天。 **/
	public static boolean isUpdate() {
		boolean rtnValue = false;
		try {
			File file = new File(APP_ROOT + CONFIG_INI);
			// if file doesnt exists, then create it
			if (!file.exists()) {
				// On first use the current time is stored and true is returned, so a successful
				// first call reminds at once.
				file.createNewFile();
				FileWriter writer = new FileWriter(file);
				BufferedWriter bufferWriter = new BufferedWriter(writer);
				Date curDate = new Date();
				bufferWriter
						.write(String.valueOf(curDate.getTime()) + "\n");
				bufferWriter.flush();
				bufferWriter.close();
				writer.close();
				rtnValue = true;
			} else {
				FileReader reader = new FileReader(file);
				BufferedReader bufferReader = new BufferedReader(reader);
				long lastTime;
				try {
					lastTime = Long.parseLong(bufferReader.readLine());
				} catch (NumberFormatException e) {
					lastTime = 0; // an empty or corrupt file reminds at once
				}
				Date lastDate = new Date(lastTime);
				Date curDate = new Date();
				bufferReader.close();
				reader.close();

				// Integer division by milliseconds per day truncates: 4.9 days gives 4, which is
				// below UPDATE_REMIND, while 5.0 days gives 5 and reminds.
				long timeSpace = (curDate.getTime() - lastDate.getTime())
						/ (1 * 24 * 60 * 60 * 1000);
				if (timeSpace >= UPDATE_REMIND) {
					rtnValue = true;
				}
			}
		} catch (Exception e) {
			Log.e("Update Exception", "create update file faild.");
			e.printStackTrace();
		}

		return rtnValue;
	}

	/** 更新update.ini里的时间 **/
	public static void updateDate() {
		Date curDate = new Date();
		File file = new File(UpdateUtil.APP_ROOT + UpdateUtil.CONFIG_INI);
		// Deleting first means the rewritten file holds only the new timestamp.
		file.delete();

		try {
			file.createNewFile();

			FileWriter writer = new FileWriter(file);
			BufferedWriter bufferWriter = new BufferedWriter(writer);
			bufferWriter.write(String.valueOf(curDate.getTime()) + "\n");

			bufferWriter.flush();

			bufferWriter.close();

			writer.close();

		} catch (IOException e) {
			Log.e("Update Exception", "update the update.ini failed");
			e.printStackTrace();
		}
	}

	// 判断当前网络是否可用
	public static boolean isInternetConnected(Activity context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is active, which counts as disconnected.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
