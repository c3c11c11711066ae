/*
 * Checks a remote update list when the service is created and, if the server reports a higher
 * version code, fetches either a patch or a full APK into a download directory. A patch is applied
 * to the installed package to rebuild a new APK, and a full file may be handed to installation. In
 * either case the update can end up being announced to the UI layer as ready. Control runs
 * onCreate → startSilentUpdate2 → checkUpdate → UpdateCheckTask → a probe thread → _install →
 * messageHandler, which either starts ApkDownloadThread (MSG_DOWNLOAD) or proceeds to install,
 * patch or notify (MSG_INSTALL). These steps share instance fields (updateMap, downloadUrl,
 * localApkPath, apkLength) and static fields (apkPath, idle, busy, fileSuffix, downloadDir,
 * updateInfo), so updateMap and localApkPath must be set before any message reaches the handler.
 */
package org.cyridor.hello.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.net.http.response.JsonUtils;
import com.cyridor.library.yun.util.ActivityCollector;

import common.base.util.AppConfig;
import common.base.util.StringUtils;
import common.base.util.file.PathUtil;
import common.base.util.log.DebugLog;
import common.base.util.log.LogUtil;

import silent.install.core.PackageInstaller;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import support.lib.app.tools.AppInfoUtil;
import support.lib.app.tools.StreamUtil;

import org.fenberex.driveyes.util.PatchUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtUpdateService extends Service {
    /**
     * Holds the patchName or apkName value from the update list, used as-is as a URL; its ".patch"
     * ending later decides whether the handler patches or announces the update directly.
     */
    public String downloadUrl;
    public String localApkPath;
    /**
     * Content length reported by the probe request in UpdateCheckTask; _install compares the local
     * file size against it. HttpURLConnection reports -1 when the length is unknown, and in that
     * case no existing file can match.
     */
    public int apkLength = 0;
    public URL connectionUrl = null;
    public HttpURLConnection connection = null;
    public static final int MSG_DOWNLOAD = 0;
    public static final int MSG_INSTALL = 1;
    /**
     * Filled by UpdateCheckTask from the first entry of the server's list; stays null until a
     * check succeeds, and the handler reads it on every MSG_INSTALL.
     */
    public HashMap<String, String> updateMap;
    public static int localVersionCode;
    public static String localVersionName;
    public static String updateInfo = null;
    public static String fileSuffix;
    /**
     * Initial value only; onCreate replaces it, and later steps point it at the downloaded file or
     * the patched output.
     */
    public static String apkPath = Environment.getExternalStorageDirectory()
            + "/Download/examplecorp/samplecoapknew.apk";
    public static Boolean idle = true;
    public static boolean busy = false;
    public String updateListUrl;
    public static String downloadDir = AppConfig.DOWNLOAD_DIR;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the service (the main thread for a service), and work posted from worker threads
     * runs there.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD:
                    LogUtil.log("DOWNLOAD_APK");
                    downloadApk();
                    break;
                case MSG_INSTALL:
                    // The string must equal "true" exactly; for example "True" parses to true with
                    // Boolean.parseBoolean in UpdateCheckTask but takes the else branch here.
                    if ("true".equals(updateMap.get("flag"))) {
                        installApk();
                    } else {
                        setIdle(false);
                        // The choice is made from downloadUrl's ending, not from the static
                        // fileSuffix, though both come from the same patchName/apkName decision.
                        if (downloadUrl.endsWith(".patch")) {
                            /** do Patch */
                            new PatchTask().execute();
                        } else {
                            MtNetUtil.getInstance().setUpdateReady(true);
                            MtNetUtil.getInstance().setUpdateMap(updateMap);
                            ActivityCollector.getInstance().update();
                        }

                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All work is started from onCreate, so each start request does nothing else, and the
        // system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Rebuilds a complete APK by applying the downloaded patch to the installed package's source
     * file, then announces the update only if that succeeded.
     */
    public class PatchTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            try {
                DebugLog.log("start u p");
                // Arguments to PatchUtil.patch follow the order old file, new file, patch file;
                // the old file is the installed APK reported by the package manager.
                String oldfile = getInstalledApkPath(MtUpdateService.this, getPackageName());// 老文件地址
                String newfile = PathUtil.getDir(MtUpdateService.this, "examplecorp") + "samplecoapknew.apk";// 新生成的文件的地址
                String patch = getLocalApkPath(MtUpdateService.this);// patch包地址
                PatchUtil.patch(oldfile, newfile, patch);
                // From here on apkPath names the rebuilt APK rather than the patch file.
                apkPath = newfile;

                String oldfileText = "oldfile:" + oldfile;
                String newfileText = "newfile:" + newfile;
                String patchText = "patch:" + patch;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null path from getInstalledApkPath, yields false, and
                // onPostExecute then leaves the update unannounced.
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            DebugLog.log("end u p");
            if (aBoolean) {
                MtNetUtil.getInstance().setUpdateReady(true);
                MtNetUtil.getInstance().setUpdateMap(updateMap);
                ActivityCollector.getInstance().update();
            }
        }
    }

    /**
     * Deletes every file under filepath and recurses into subdirectories, but leaves the
     * directories themselves in place. It returns true only when at least one subdirectory was
     * found; a directory holding only files is emptied yet returns false.
     */
    public static boolean clearDirectory(String filepath) {
        File file = new File(filepath);
        if (!file.exists()) {
            return false;
        }
        if (!file.isDirectory()) {
            return false;
        }
        boolean result = false;
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (filepath.endsWith(File.separator)) {
                temp = new File(filepath + tempList[i]);
            } else {
                temp = new File(filepath + File.separator + tempList[i]);
            }
            if (temp.isFile()) {

                temp.delete();
            }
            if (temp.isDirectory()) {
                // The recursive path is joined with "/" regardless of whether filepath already
                // ends in a separator.
                clearDirectory(filepath + "/" + tempList[i]);
                result = true;
            }
        }
        return result;
    }

    private void installApk() {
        messageHandler.post(new Runnable() {
            public void run() {
                if (downloadDir != null && updateMap.get("apkName") != null) {
                    File apkfile = new File(downloadDir,
                            updateMap.get("apkName"));
                    Uri installableUri = Uri.fromFile(apkfile);

                    PackageManager pm = getPackageManager();
                    //通过包管理器获得还未安装的apk包的信息
                    try {
                        PackageInfo info = getPackageManager().getPackageInfo(updateMap.get("packageName"), PackageManager.GET_UNINSTALLED_PACKAGES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    new InstallCallback();
                }
            }
        });
    }

    /**
     * Maps an installer return code of 1 to idle=true and any other code to idle=false with a
     * logged failure.
     */
    public class InstallCallback extends PackageInstaller.InstallObserver {

        @Override
        public void onInstallResult(String packageName, int returnCode) {
            if (returnCode == 1) {

                setIdle(true);
            } else {
                setIdle(false);
                LogUtil.log("install failure");
            }
        }
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean busyFlag) {
        busy = busyFlag;
    }

    /**
     * Returns the inverse of the idle field; after setIdle(false) in the handler's non-install
     * branch this reports true.
     */
    public static boolean isIdle() {
        return !idle;
    }

    /**
     * Returns the value just stored, so callers can chain on it.
     */
    public static Boolean setIdle(Boolean idleFlag) {
        idle = idleFlag;
        return idle;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        // Both paths are built by plain concatenation with a file name, the same way
        // UpdateCheckTask later builds localApkPath from downloadDir.
        apkPath = PathUtil.getDir(this, "examplecorp") + "samplecoapknew.apk";
        downloadDir = PathUtil.getDir(this, "examplecorp");
        localVersionCode = AppInfoUtil.getVersionCode(this);
        localVersionName = AppInfoUtil.getVersionName(this);
        MtUserInfo mUserInfo = MtUserInfo.getInstance();
        // Builds the update-list query from account, device id, channel, version name and package
        // name; the version name sent here is the installed one, while the file name later uses
        // the remote one.
        updateListUrl = new StringBuffer().append("https://car.examplecorp.example/update/getUpdateList").append("?accountID=" + MtNetUtil.getInstance().getAccountId()).append(
                "&imei=" + MtNetUtil.getInstance().getImei()).append(
                "&channel=" + MtNetUtil.getInstance().getChannel()).append("&version=" + localVersionName).append("&pkg=" + this.getPackageName()).append(
                "&platform=android_mobile").append("&appName=" + "ExampleApp").toString();
        // The update check starts immediately on creation; idle is reset to true first.
        startSilentUpdate2();
        // Cache cleanup runs on its own thread so file deletion does not block the main thread.
        new Thread(new VoiceCacheCleaner()).start();
    }

    public class VoiceCacheCleaner implements Runnable {

        @Override
        public void run() {
            String sdCartDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            deleteFiles(new File(sdCartDir + "/voice/"));
            deleteFiles(new File(sdCartDir + "/dvrvoice/"));
            deleteFiles(new File(sdCartDir + "/samplecoVoice/"));

        }

        /**
         * Removes only regular files directly inside the given directory; nested directories and
         * their contents are left alone, and an unreadable directory (listFiles returning null) is
         * skipped.
         */
        private void deleteFiles(File file) {
            if (null == file) {
                return;
            }
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File tmpFile : files) {
                        if (tmpFile.isFile()) {
                            tmpFile.delete();
                        }
                    }
                }
            }
        }
    }

    public static String getLocalApkPath(MtUpdateService service) {
        return service.localApkPath;
    }

    public static String setLocalApkPath(MtUpdateService service, String localApkPath) {
        service.localApkPath = localApkPath;
        return localApkPath;
    }

    public static String getDownloadUrl(MtUpdateService service) {
        return service.downloadUrl;
    }

    public static String setDownloadUrl(MtUpdateService service, String downloadUrl) {
        service.downloadUrl = downloadUrl;
        return downloadUrl;
    }

    public static int getLocalVersionCode() {
        return localVersionCode;
    }

    public static String getUpdateInfo() {
        return updateInfo;
    }

    public static void setUpdateInfo(String info) {
        updateInfo = info;
    }

    /**
     * Reuses an existing download only when its byte size equals apkLength. For example, with
     * apkLength 5,000,000 and a local file of 3,200,000 bytes, the directory is cleared and
     * MSG_DOWNLOAD is sent; with no local file, MSG_DOWNLOAD is sent directly. A matching file
     * sends MSG_INSTALL.
     */
    private void _install(File saveFileName) {
        LogUtil.log("juageInstall-->start");
        if (saveFileName.exists()) {
            LogUtil.log("juageInstall-->file exist");
            if (saveFileName.length() == apkLength) {
                LogUtil.log("juageInstall-->file.length()==apk_length");
                apkPath = getLocalApkPath(this);
                messageHandler.sendEmptyMessage(MSG_INSTALL);
            } else {
                LogUtil.log("juageInstall-->file.length()!=apk_length");
                // Clears every file in downloadDir, not just this download, before fetching again.
                clearDirectory(downloadDir);
                messageHandler.sendEmptyMessage(MSG_DOWNLOAD);
            }
        } else {
            messageHandler.sendEmptyMessage(MSG_DOWNLOAD);
        }
    }

    /**
     * Must run on a thread that may start an AsyncTask; it is called from onCreate on the main
     * thread.
     */
    private void checkUpdate() {
        try {
            LogUtil.log("isUpdate-->jsonPath=" + updateListUrl);
            if (updateListUrl != null) {
                new UpdateCheckTask().execute(updateListUrl);
            }
        } catch (Exception e) {
            LogUtil.log("jsonPath error!");
        }
    }

    /**
     * Fetches the update list in the background and parses it in onPostExecute on the main thread,
     * which is why the later network probe is moved to a new thread.
     */
    public class UpdateCheckTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... params) {
            return fetchUpdateList(params[0]);
        }

        @Override
        public void onPostExecute(String result) {
            try {
                if (!StringUtils.isBlank(result)) {
                    JsonUtils.Result json = JsonUtils.getResult(result);
                    // A code of "0" means an update list is present; any other code ends the check
                    // quietly.
                    if (!"0".equals(json.code)) {
                        DebugLog.log("err : no update ava");
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(json.msg);
                    // Only the first list entry is used; an empty array throws JSONException,
                    // which the outer catch absorbs.
                    JSONObject obj = jsonArray.getJSONObject(0);
                    updateMap = new HashMap<String, String>();
                    updateMap.put("appName", obj.getString("appName"));
                    updateMap.put("apkName", obj.getString("apkName"));
                    updateMap.put("packageName", obj.getString("packageName"));
                    updateMap.put("flag", obj.getString("flag"));
                    updateMap.put("updateInfo", obj.getString("updateInfo"));
                    updateMap.put("apkName", obj.getString("apkName"));
                    updateMap.put("patchName", obj.getString("patchName"));
                    updateMap.put("fileSize", obj.getString("fileSize"));
                    // When the server omits forceInstall, the flag value stands in for it.
                    if (true == obj.has("forceInstall")) {
                        updateMap.put("forceInstall", obj.getString("forceInstall"));
                    } else {
                        updateMap.put("forceInstall", obj.getString("flag"));
                    }
                    if (true == obj.has("updateInfo")) {
                        storeUpdateInfo(obj.getString("updateInfo"));
                    }
                    updateMap.put("versioncode", obj.getString("versionNumber"));
                    updateMap.put("versionName", obj.getString("versionName"));
                    int remoteVersion = Integer.parseInt(updateMap
                            .get("versioncode"));
                    boolean remoteUpdata = Boolean.parseBoolean(updateMap
                            .get("flag"));
                    boolean forceUpdate = Boolean.parseBoolean(updateMap
                            .get("forceInstall"));

                    int localVersion = getLocalVersionCode();
                    // Proceeds only for a strictly newer remote build: local 41 and remote 42
                    // continues, while equal codes do nothing.
                    if (localVersion < remoteVersion) {
                        // A non-blank patchName wins over apkName; if both are blank, downloadUrl
                        // keeps any earlier value, and the thread below checks it for blankness.
                        if (!StringUtils.isBlank(updateMap.get("patchName"))) {
                            setDownloadUrl(MtUpdateService.this, updateMap.get("patchName"));
                            fileSuffix = ".patch";
                        } else if (!StringUtils.isBlank(updateMap.get("apkName"))) {
                            setDownloadUrl(MtUpdateService.this, updateMap.get("apkName"));
                            fileSuffix = ".apk";
                        }
                        // The probe does network I/O, which cannot run on the main thread where
                        // onPostExecute executes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!StringUtils.isBlank(getDownloadUrl(MtUpdateService.this))) {
                                        connectionUrl = new URL(
                                                getDownloadUrl(MtUpdateService.this));
                                        LogUtil.log("MtUpdateService-->url="
                                                + connectionUrl + ",apkPath="
                                                + getDownloadUrl(MtUpdateService.this));
                                        // This connection only reads the content length and is
                                        // closed straight away; ApkDownloadThread opens its own
                                        // connection for the body.
                                        connection = (HttpURLConnection) connectionUrl.openConnection();
                                        connection.connect();
                                        apkLength = connection.getContentLength();
                                        connection.disconnect();
                                        LogUtil.log("MtUpdateService-->apk_length="
                                                + apkLength);
                                        // For example, remote versionName "2.3.0" with suffix
                                        // ".patch" gives downloadDir + the fixed app name +
                                        // "_2.3.0.patch", so each remote version gets its own file
                                        // name.
                                        setLocalApkPath(MtUpdateService.this, downloadDir + "ExampleApp"
                                                + "_" + updateMap.get("versionName")
                                                + fileSuffix);
                                        File saveFileName = new File(getLocalApkPath(MtUpdateService.this));

                                        LogUtil.log("localVersion=" + localVersion
                                                + ",remoteVersion=" + remoteVersion);
                                        // busy mirrors the forceInstall value for this update and
                                        // is set before _install posts any message.
                                        setBusyFlag(forceUpdate);
                                        _install(saveFileName);

                                    }

                                } catch (Exception e) {
                                    LogUtil.log("MtUpdateService exception");
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }

    public static String fetchUpdateList(String jsonPath) {
        return fetchJson(jsonPath);
    }

    /**
     * Returns the package's sourceDir (the installed APK path), or null for an empty name or a
     * package the manager does not know.
     */
    public static String getInstalledApkPath(Context context,
                                             String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            String apkPath = info.sourceDir;
            return apkPath;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;

    }

    private void downloadApk() {

        new ApkDownloadThread().start();
    }

    /**
     * Marks the service idle before starting the check, so the flag starts out true on every
     * creation.
     */
    private void startSilentUpdate2() {
        LogUtil.log("MtUpdateService -->startSilentUpdate()");
        setIdleFlag(true);
        checkUpdate();
    }

    public static void setIdleFlag(Boolean flag) {
        setIdle(flag);
    }

    public static void setBusyFlag(boolean flag) {
        setBusy(flag);
    }

    /**
     * Performs a GET with a 5-second connect timeout and returns the whole body only for HTTP 200;
     * any other status or any exception yields null, which the caller's blank check treats as no
     * update.
     */
    public static String fetchJson(String jsonPath) {
        LogUtil.log(jsonPath);
        try {
            URL url = new URL(jsonPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            InputStream inStream = null;
            if (conn.getResponseCode() == 200) {
                inStream = conn.getInputStream();
                return StreamUtil.readString(new BufferedInputStream(inStream));
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("download json err: " + e.toString());
        }
        return null;
    }

    /**
     * Downloads the update file into the download directory.
     */
    public class ApkDownloadThread extends Thread {
        public ApkDownloadThread() {
        }

        /**
         * Streams the body of downloadUrl into localApkPath, then posts MSG_INSTALL so
         * installation continues on the handler's thread.
         */
        public void run() {
            try {
                // Nothing is downloaded and no message is sent unless external storage is mounted.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {// 判断是否有外部存储设备sdcard
                    URL url = new URL(getDownloadUrl(MtUpdateService.this));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        conn.connect();
                        int length = conn.getContentLength();
                        is = conn.getInputStream();
                        File file = new File(downloadDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        File ApkFile = new File(getLocalApkPath(MtUpdateService.this));
                        // Opening the stream truncates any earlier partial file at the same path.
                        fos = new FileOutputStream(ApkFile);
                        byte buf[] = new byte[1024];
                        do {
                            int numread = is.read(buf);

                            // read returns -1 at end of stream; a return of 0 also ends the loop.
                            if (numread <= 0) {
                                // 下载完成通知安装
                                break;
                            }
                            fos.write(buf, 0, numread);
                        } while (true);
                    } finally {
                        // The nested finally blocks make each close and the disconnect run even if
                        // an earlier close throws.
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } finally {
                                conn.disconnect();
                            }
                        }
                    }
                    LogUtil.log("Download success");
                    // Reached only when the copy finished without an exception; an I/O error skips
                    // the install message entirely.
                    apkPath = getLocalApkPath(MtUpdateService.this);
                    getMessageHandler(MtUpdateService.this).sendEmptyMessage(MSG_INSTALL);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // The service supports no binding and is used only as a started service.
        return null;
    }

    public static void storeUpdateInfo(String updateInfo) {
        MtUpdateService.setUpdateInfo(updateInfo);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    public static Handler getMessageHandler(MtUpdateService service) {
        return service.messageHandler;
    }

    /**
     * Static entry point into the size check and download-or-install decision in _install for a
     * given service instance.
     */
    public static void judgeInstallFor(MtUpdateService service, File saveFileName) {
        service._install(saveFileName);
    }

    /**
     * Starts a root shell and writes two commands: one making the file world-accessible, and pm
     * install -r, which replaces an existing installation. The process is neither waited on nor
     * checked, so the caller learns nothing about the outcome.
     */
    public static void installSilently(File file) {
        Process process = null;
        OutputStream out = null;
        try {
            process = Runtime.getRuntime().exec("su");
            out = process.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(out);
            String command = "chmod 777 " + file.getPath() + "\n" +
                    "pm install -r " + file.getPath();
            dataOutputStream.writeBytes(command);
            dataOutputStream.flush();
            dataOutputStream.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
