/*
 * Reads the newest version from a fixed address on the test server and sends no app key, whereas
 * Umeng's agent asks Umeng's update service, using the app key set in the manifest.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the update service's client. update() asks the server stand-in for the newest
 * version of the package on a background thread and answers on the main thread, reading the
 * listener and settings as they are then; showUpdateDialog offers the download into the cache dir.
 */
public class UmengUpdateAgent {

	static final String NEWEST_URL = "http://api.tool.autoprice.example/mobile/newestVersion.do?package=";

	private static UmengUpdateListener sListener;
	private static UmengDownloadListener sDownloadListener;
	private static boolean sOnlyWifi = true;
	private static boolean sAutoPopup = true;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void update(final Context context) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				UpdateResponse info = null;
				int installed = -1;
				try {
					installed = context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
					JSONObject o = new JSONObject(new String(get(NEWEST_URL
							+ context.getPackageName()), "UTF-8"));
					info = new UpdateResponse();
					info.versionCode = o.getInt("versionCode");
					info.versionName = o.optString("versionName");
					info.url = o.optString("url");
				} catch (Exception e) {
					info = null;
				}
				final UpdateResponse answer = info;
				final int code = installed;
				main.post(new Runnable() {
					@Override
					public void run() {
						int status;
						if (sOnlyWifi && !isWifi(context)) {
							status = 2;
						} else if (answer == null) {
							status = 3;
						} else {
							status = answer.versionCode > code ? 0 : 1;
						}
						if (status == 0 && sAutoPopup) {
							showUpdateDialog(context, answer);
						}
						if (sListener != null) {
							sListener.onUpdateReturned(status, status == 0 ? answer : null);
						}
					}
				});
			}
		}.start();
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse info) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + info.versionName)
				.setMessage("是否下载新版本 " + info.versionName + "？")
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(context, info);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/**
	 * Only writes the package into the cache dir and reports 1 or 2 to the download listener;
	 * Umeng's agent shows the download's progress in a notification and then opens the installer.
	 */
	private static void download(final Context context, final UpdateResponse info) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int result = 2;
				try {
					byte[] data = get(info.url);
					String name = info.url.substring(info.url.lastIndexOf('/') + 1);
					if (name.length() == 0) {
						name = context.getPackageName() + "_" + info.versionCode + ".apk";
					}
					FileOutputStream out = new FileOutputStream(new File(
							context.getCacheDir(), name));
					out.write(data);
					out.close();
					result = 1;
				} catch (Exception e) {
					result = 2;
				}
				final int end = result;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (sDownloadListener != null) {
							sDownloadListener.OnDownloadEnd(end);
						}
					}
				});
			}
		}.start();
	}

	private static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(10000);
		c.setReadTimeout(10000);
		try {
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + c.getResponseCode());
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			c.disconnect();
		}
	}
}
