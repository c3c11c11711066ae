/*
 * Checks a remote update list and fetches the newer package for the installed app. Creating the
 * service builds a query URL from JMUpdateConfiguration and the local version, then MyAsyTake GETs
 * it and parses the first entry into hashmap. If the server version number is higher, a
 * network-executor task measures the remote file and either reuses a cached copy of the same size
 * or downloads it. Either way mHandler then publishes hashmap to JMUpdateConfiguration and calls
 * ActivityCollector on the main thread. The static fields hold the force-install flag and the
 * update text for other classes. Alongside the check, a DeleteRunnable clears plain files from
 * three voice folders.
 */
package org.cyridor.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.cyridor.commonlibrary.JMCLLog;
import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtUpdateService extends Service {

	/**
	 * Set in onPostExecute from patchName or apkName, then read by the background task and
	 * downloadApk.
	 */
	private String apkUrl;// apk download url
	public static final String APP_NAME = "CyridorHello";
	public static final String CORE_URL = "https://updates.example/update/getUpdateList";
	private static final int DOWNLOAD_APK = 0;
	private static final int INSTALL_APK = 1;
	/**
	 * External-storage default; onCreate replaces path with the app cache dir.
	 */
	public static final String APK_Preservation = Environment
			.getExternalStorageDirectory() + "/download/cyridor";// save apk
	public static String NEW_APK_PATH = Environment
			.getExternalStorageDirectory() + "/Download/cyridor/daokeapknew.apk";// path of the downloaded apk
	/**
	 * Filled in onCreate and compared with the server's versionNumber to decide whether to
	 * continue.
	 */
	private static int versionCode;// local app code
	private static String versionName;// local app name
	/**
	 * Remote Content-Length; getContentLength gives -1 when the server sends none, so a cached
	 * file never matches and is downloaded again.
	 */
	int apk_length = 0;
	/**
	 * Taken from the server's forceInstall value, or from flag when that key is absent.
	 */
	private static boolean forceInstall = false;// if need install after
												// download
	private static String updateInfo = null;
	private String jsonPath;
	/**
	 * Set to true in onCreate; needUpdateApk returns its negation.
	 */
	private static Boolean isInstall = true;
	private String updateFileName;
	/**
	 * Download directory; updateFileName appends the file name to it directly, with no separator
	 * added here.
	 */
	public static String path = APK_Preservation;

	public static String apkSuffix;

	/**
	 * Used only by the background task in onPostExecute.
	 */
	URL url = null;

	HttpURLConnection conn = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Deletes the files under path, recursing into subdirectories but leaving the directories
	 * themselves. Returns false when path is missing or not a directory, and true only if at least
	 * one subdirectory was found. Used to clear the download folder when a cached file has the
	 * wrong size.
	 */
	private boolean delAllFile(String path) {
		boolean flag = false;
		final File file = new File(path);
		if (!file.exists()) {
			return flag;
		}
		if (!file.isDirectory()) {
			return flag;
		}
		final String[] tempList = file.list();
		for (int i = 0; i < tempList.length; i++) {
			final File temp;
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + "/" + tempList[i]);// 遍历删除
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * The no-argument Handler binds to the looper of the creating thread, here the main thread in
	 * onCreate, so messages posted from executor threads are handled there.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs once the package file is in place, and NEW_APK_PATH has already been set by the
			// sender.
			if (msg.what == INSTALL_APK) {
				JMUpdateConfiguration.getInstance().setCanUpdate(true);
				JMUpdateConfiguration.getInstance().setHashmap(hashmap);
				ActivityCollector.getInstance().update();
				stopSelf();
			}
		}
	};

	private HashMap<String, String> hashmap;

	/**
	 * Removes only plain files directly inside each folder; subfolders and their contents stay.
	 */
	class DeleteRunnable implements Runnable {

		public void run() {
			String basePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			File file = new File(basePath + "/voice/");
			delete(file);
			File dvrVoiceFile = new File(basePath + "/dvrvoice/");
			delete(dvrVoiceFile);
			File fenberexVoiceFile = new File(basePath + "/fenberexVoice/");
			delete(fenberexVoiceFile);
		}

		private void delete(File file) {
			if (null == file) {
				return;
			}
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (null != files && files.length > 0) {
					for (File f : files) {
						if (f.isFile()) {
							f.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * doInBackground GETs the update list with a 5-second connect timeout; onPostExecute parses it
	 * on the main thread and starts the package step.
	 */
	class MyAsyTake extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			JMCLLog.d(params[0]);
			try {
				URL url = new URL(params[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				// Any other status falls through to return null.
				if (code == 200) {
					InputStream in = conn.getInputStream();
					return StreamU.readInputStream(new BufferedInputStream(in));
				}
			} catch (Exception e) {
				e.printStackTrace();
				JMCLLog.i("up : check err: " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null or empty body leads to no further step and no stopSelf call.
				if (!TextUtils.isEmpty(result)) {
					JsonUtils.Result resultJson = JsonUtils.getResult(result);

					// Code "0" marks success; msg carries a JSON array as a string and only its
					// first element is used.
					if ("0".equals(resultJson.code)) {
						JSONObject jsonData = new JSONArray(resultJson.msg).getJSONObject(0);

						hashmap = new HashMap<String, String>();
						// getString throws JSONException for a missing key, which the catch below
						// turns into stopSelf; only forceInstall is optional.
						hashmap.put("appName",
								jsonData.getString("appName"));
						hashmap.put("apkName",
								jsonData.getString("apkName"));
						hashmap.put("packageName",
								jsonData.getString("packageName"));
						hashmap.put("flag", jsonData.getString("flag"));
						hashmap.put("updateInfo",
								jsonData.getString("updateInfo"));
						hashmap.put("patchName", jsonData.getString("patchName"));
						hashmap.put("fileSize",
								jsonData.getString("fileSize"));
						if (jsonData.has("forceInstall")) {
							hashmap.put("forceInstall",
									jsonData.getString("forceInstall"));
						} else {
							hashmap.put("forceInstall",
									jsonData.getString("flag"));
						}
						if (jsonData.has("updateInfo")) {
							setUpdateInfo(jsonData.getString("updateInfo"));
						}
						hashmap.put("versioncode",
								jsonData.getString("versionNumber"));
						hashmap.put("versionName",
								jsonData.getString("versionName"));

						int newVercode = Integer.parseInt(hashmap
								.get("versioncode"));
						Boolean flag = Boolean.parseBoolean(hashmap
								.get("flag"));

						boolean newForceInstall = Boolean.parseBoolean(hashmap
								.get("forceInstall"));
						// For example, local 12 and server 13 continues, while server 12 or lower
						// stops the service.
						int localver = versionCode;
						if (localver >= newVercode) {
							stopSelf();
							return;
						}

						// A patch wins over a full package: with both names present the patch URL
						// is used with suffix ".patch".
						if (!TextUtils.isEmpty(hashmap.get("patchName"))) {
							apkUrl = hashmap
									.get("patchName");
							apkSuffix = ".patch";
						} else if (!TextUtils.isEmpty(hashmap
								.get("apkName"))) {
							apkUrl = hashmap
									.get("apkName");
							apkSuffix = ".apk";
						}

						// Neither name given, so there is nothing to fetch.
						if (TextUtils.isEmpty(apkUrl)) {
							stopSelf();
							return;
						}
						// reuse a complete local file, otherwise download it again
						AppExecutors.getInstance()
								.networkIO()
								.execute(
										() -> {
											// Runs on the network executor because Android forbids
											// network calls on the main thread. The first
											// connection only reads the content length.
											try {
												url = new URL(apkUrl);
												JMCLLog.d("MtUpdateService-->url="
														+ url
														+ ",apkPath="
														+ apkUrl);
												conn = (HttpURLConnection) url
														.openConnection();
												conn.connect();
												apk_length = conn
														.getContentLength();
												conn.disconnect();
												JMCLLog.i("MtUpdateService-->apk_length="
														+ apk_length);
												// For example, apkName "demo", versionName "1.2" and
												// a full package give path + "demo_1.2.apk".
												updateFileName = path
														+ JMUpdateConfiguration.getInstance().apkName
														+ "_"
														+ hashmap.get("versionName")
														+ apkSuffix;
												File tempFile = new File(
														updateFileName);

												JMCLLog.i("localVer="
														+ localver
														+ ",newVer="
														+ newVercode);
												setForceInstall(newForceInstall);

												JMCLLog.i("judgeInstall-->start");
												// The cached file is reused only if it exists and
												// its size equals apk_length. Otherwise the folder's
												// files are cleared and downloadApk runs on this
												// same executor thread.
												if (!tempFile.exists()
														|| tempFile.length() != apk_length) {
													if (tempFile.exists()) {
														delAllFile(path);
													}
													JMCLLog.i("re down");
													downloadApk();
												} else {
													JMCLLog.i("checked & ins");
													NEW_APK_PATH = updateFileName;
													mHandler.sendEmptyMessage(INSTALL_APK);
												}
											} catch (Exception e) {
												JMCLLog.i("MtUpdateService exception");
												e.printStackTrace();
												stopSelf();
											}
										});
					} else {
						JMCLLog.i("err : no update ava");
						stopSelf();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stopSelf();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * jsonPath is built in onCreate before this runs.
	 */
	private void isUpdate() {
		try {
			JMCLLog.i("isUpdate-->jsonPath=" + jsonPath);
			if (jsonPath != null) {
				new MyAsyTake().execute(jsonPath);
			} else {
				stopSelf();
			}
		} catch (Exception e) {
			JMCLLog.i("jsonPath error!");
			stopSelf();
		}

	}

	/**
	 * 这是个下载apk更新包的方法
	 * 
	 */
	private void downloadApk() {
		URL url = null;
		try {
			// If external storage is not mounted, nothing is written and no message is sent.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				url = new URL(apkUrl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				con.connect();
				con.getContentLength();
				InputStream is = con.getInputStream();
				
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File target = new File(updateFileName);
				// try-with-resources closes the file, and the finally closes the input and
				// disconnects.
				try (FileOutputStream fos = new FileOutputStream(target)) {
					byte[] buffer = new byte[1024];
					int length = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((length = is.read(buffer)) > 0) {
						fos.write(buffer, 0, length);
					}
				} finally {
					is.close();
					con.disconnect();
				}
				JMCLLog.i("Download success");
				// Set before posting so the handler's consumers see the new file path.
				NEW_APK_PATH = updateFileName;
				mHandler.sendEmptyMessage(INSTALL_APK);
			}

		} catch (IOException e) {
			e.printStackTrace();

			JMCLLog.e("Download apk failed");
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The system won't recreate the service after killing it. All work starts in onCreate, so a
	 * second start while it is running begins nothing new.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Both paths move from external storage to the app cache directory.
		NEW_APK_PATH = FilesU.getAppCacheDir(this, "cyridor") + "daokeapknew.apk";
		path = FilesU.getAppCacheDir(this, "cyridor");
		versionCode = VersionU.getVersionCode(this);
		versionName = VersionU.getVersionName(this);
		// Query string carries accountID, imei, channel, local versionName, package name, platform
		// and apkName.
		jsonPath = new StringBuffer().append(CORE_URL).append("?accountID=" + JMUpdateConfiguration.getInstance().accountID)
				.append("&imei=" + JMUpdateConfiguration.getInstance().imei)
				.append("&channel=" + JMUpdateConfiguration.getInstance().channelKey).append("&version="+versionName)
				.append("&pkg=" + getPackageName()).append("&platform=android_mobile")
				.append("&appName=" + JMUpdateConfiguration.getInstance().apkName).toString();
		JMCLLog.i("MtUpdateService -->startSilentUpdate()");
		setIsInstall(true);
		isUpdate();
		// Voice cleanup runs in parallel with the update check and does not depend on it.
		AppExecutors.getInstance().networkIO()
				.execute(new DeleteRunnable());
	}

	private static void setIsInstall(Boolean isInstall) {
		MtUpdateService.isInstall = isInstall;
	}

	public static boolean isForceInstall() {
		return forceInstall;
	}

	private static void setForceInstall(boolean forceInstall) {
		MtUpdateService.forceInstall = forceInstall;
	}

	public static boolean needUpdateApk() {
		return !isInstall;
	}

	public static String getUpdateInfo() {
		return updateInfo;
	}

	private static void setUpdateInfo(String updateInfo) {
		MtUpdateService.updateInfo = updateInfo;
	}

	/**
	 * Returns the installed package's sourceDir, or null for an empty name or a package that is
	 * not installed.
	 */
	public static String getSourceApkPath(Context context, String packageName) {
		if (TextUtils.isEmpty(packageName))
			return null;

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(packageName, 0);
			return appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
