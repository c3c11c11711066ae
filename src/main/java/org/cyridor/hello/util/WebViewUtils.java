/*
 * Static helpers behind a hybrid page shown in the com.tencent.smtt WebView: they configure the
 * view, open pickers, the posting screen and the map screen from JSON the page sends, save media,
 * report network and version as JSON strings, show ads and log the user out. Results reach callers
 * in two ways: request codes that the host activity or fragment must match in onActivityResult,
 * and javascript: URLs loaded on the view through post so they run on the view's thread. Blocking
 * work (file download, photo save) runs on the AppExecutors networkIO pool and returns to the main
 * thread for toasts or script calls.
 */
package org.cyridor.hello.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ChoosePhotoHelper;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.Initer;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.web.MtCommunityWebMessage;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.net.CommonClient;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.JMLogin;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.ThirdAd;
import org.cyridor.hello.WechatBridge;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.imchat.database.database.ImManager;
import org.cyridor.hello.postmessage.ChooseMapActivity;
import org.cyridor.hello.postmessage.PostMessageActivity;
import org.cyridor.hello.service.MtBootService;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebViewUtils {
    /**
     * Request code for PostMessageActivity started by both createPosting overloads; the host's
     * onActivityResult must check for this value to read the result.
     */
    public static final int CREATE_POSTING_CODE = 888;
    /**
     * Request code under which both choosePhotoMatisse overloads deliver the Matisse selection.
     */
    public static final int REQUEST_CODE_CHOOSE = 110;
    /**
     * Request code for the image-only Matisse picker opened by uploadImage when the type is
     * neither voice nor video.
     */
    public static final int REQUEST_CODE_CHOOSE_POSTMESSAGE = 120;
    /**
     * Request code handed to ChoosePhotoHelper by both choosePhoto overloads once storage
     * permission is held.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 3;
    /**
     * Permission request code; the grant arrives in onRequestPermissionsResult with this value,
     * and choosePhoto does not open the picker in the call that asked for it.
     */
    public static final int STORAGE_REQUEST_CODE = 1;
    private static final String TYPE_PHOTO = "photo";
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_VOICE = "voice";
    /**
     * Result codes for the system GET_CONTENT pickers that uploadImage opens for video and for
     * audio.
     */
    public static final int VIDEO_FILE_PICKER_RESULT = 64002;
    public static final int VOICE_FILE_PICKER_RESULT = 64001;

    public static void initWebview(Context context, WebView webView) {
        // Every view set up here shares the same MtCommunityWebMessage singleton, reachable from
        // page script as window.android.
        webView.addJavascriptInterface(MtCommunityWebMessage.getInstance(), "android");
        WebSettings settings = webView.getSettings();
        // Used to decode pages that do not declare their own charset.
        settings.setDefaultTextEncodingName("GB2312");
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);
        // Resources are always loaded from the network, never from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "cache/");
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(true);
        // 8388608 = 8 × 1024 × 1024, so the app cache is capped at 8 MiB.
        settings.setAppCacheMaxSize(8388608L);
        settings.setAllowFileAccess(true);
        // These setters exist from API 16; they stop pages loaded from file URLs from reading
        // other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(2);
        }
        webView.canGoBack();
    }

    public static void exitActivity(Context context) {
        // Posted to the main thread so this can be called from the JavaScript bridge thread; the
        // activity is started from the given context.
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                context.startActivity(new Intent(context, ChatActivity.class));
            }
        });
    }

    /**
     * Logs the user out: IM data, the stored profile, network credentials, the activity stack and
     * shared prefs are cleared in that order, then connection receivers are told to close,
     * MtBootService is stopped and the calling activity finishes. In SDK mode the stack is only
     * emptied and Initer.exit is skipped; otherwise removeAllAndGoto is given JMLogin::auth and
     * Initer.exit runs last.
     */
    public static void clearAllActivity(Activity activity) {
        ImManager.getInstance().clear();
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());
        // the launcher decides by these: emptied, they read the cleared profile again
        MtNetUtil.getInstance().setAccountID(null);
        MtNetUtil.getInstance().setAccessToken(null);
        if (MtUserInfo.getInstance().isSdk()) {
            ActivityCollector.getInstance().removeAll();
        } else {
            ActivityCollector.getInstance().removeAllAndGoto(activity, null, JMLogin::auth);
        }
        MtShardUtil.clear(activity);
        // Two broadcasts: the first asks listeners to close the connection, the second reports
        // connect=false so anything tracking connection state sees it as down.
        activity.sendBroadcast(new Intent("android.intent.action.ACTION_MT_CLOSE_CONNECT"));
        Intent intent = new Intent("android.intent.action.ACTION_MT_CONNECT_SUCCESS");
        intent.putExtra("connect", false);
        activity.sendBroadcast(intent);
        activity.stopService(new Intent(activity, MtBootService.class));
        activity.finish();
        if (!MtUserInfo.getInstance().isSdk()) {
            Initer.exit(activity);
        }
    }

    /**
     * Reads the "_data" column of the first row for the uri; returns null when the provider gives
     * no cursor or no rows. getColumnIndexOrThrow throws IllegalArgumentException if the column is
     * absent, and that is not caught here; the finally block closes the cursor on every path.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {"_data"};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null) {
                return null;
            }
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow(projection[0]);
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(columnIndexOrThrow);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getNewPath(Bitmap bitmap) {
        // Named by epoch seconds, e.g. 1234567 ms / 1000 = 1234 gives "1234.jpg", so two calls
        // within the same second write the same file.
        String fileName = (System.currentTimeMillis() / 1000) + "";
        makeRootDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor");
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor", fileName + ".jpg");
        FileOutputStream fileOutputStream = null;
        try {
            // The null check runs after the directory is created, so a null bitmap still leaves
            // the directory in place and returns "".
            if (bitmap == null) {
                return "";
            }
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 90, written through the stream opened just above.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        // A flush or close failure is only logged; the caller still gets the path.
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built from the same root, folder and name as file, so the returned path is that file's
        // path.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor/" + fileName + ".jpg";
        Log.d("ImageLoaderUtils", "ImageLoaderUtils: 保存已经至" + path + "下");
        return path;
    }

    /**
     * mkdir creates only the last path segment, so the parent must already exist; its boolean
     * result is ignored and any exception is only logged.
     */
    public static void makeRootDirectory(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return;
            }
            file.mkdir();
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    public static void choosePhotoMatisse(Activity activity, int maxSelectable) {
        // Matisse picker for all media types, where the false second argument lets images and
        // videos be mixed in one selection, counted up to maxSelectable, with no orientation lock
        // (-1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED), 0.85 thumbnails, loaded through
        // Glide4Engine.
        Matisse.from(activity).choose(MimeType.ofAll(), false).countable(true).maxSelectable(maxSelectable).gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(-1).thumbnailScale(0.85f).imageEngine(new Glide4Engine()).forResult(REQUEST_CODE_CHOOSE);
    }

    public static void choosePhotoMatisse(Fragment fragment, int maxSelectable) {
        // Same picker as the activity overload, but the result is delivered to the fragment's
        // onActivityResult.
        Matisse.from(fragment).choose(MimeType.ofAll(), false).countable(true).maxSelectable(maxSelectable).gridExpectedSize(fragment.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(-1).thumbnailScale(0.85f).imageEngine(new Glide4Engine()).forResult(REQUEST_CODE_CHOOSE);
    }

    public static void choosePhoto(Activity activity) {
        // Without write permission this call only asks for it and returns; the picker opens only
        // when permission is already granted.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, STORAGE_REQUEST_CODE);
        } else {
            ChoosePhotoHelper.choose(activity, REQUEST_CODE_PICK_IMAGE);
        }
    }

    public static void choosePhoto(Activity activity, Fragment fragment) {
        // Permission is requested through the activity, so its result arrives there, while the
        // picker result goes to the fragment.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, STORAGE_REQUEST_CODE);
        } else {
            ChoosePhotoHelper.choose(fragment, REQUEST_CODE_PICK_IMAGE);
        }
    }

    public static void saveVoice(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            JMLog.e("null url");
            return;
        }
        // The extension runs from the last dot to the end, dot included: "a/b.mp3" gives ".mp3" (4
        // chars) and is kept, while "a/b.jpeg?x=1" gives ".jpeg?x=1" (9 chars) and fails the
        // length limit below.
        int dotIndex = url.lastIndexOf(".");
        if (dotIndex == -1) {
            JMLog.e("no type found");
            return;
        }
        String extension = url.substring(dotIndex);
        // Limit of 6 characters including the dot, so ".mpeg4" (6) passes and ".mpeg44" (7) is
        // rejected.
        if (StringUtils.isEmpty(extension) || extension.length() > 6) {
            JMLog.e("unknown type");
            return;
        }
        String dirPath = context.getExternalCacheDir() + File.separator + "web_download";
        File file = new File(dirPath);
        // Goes on if the folder already exists as a directory; otherwise tries mkdir and aborts if
        // that fails, for example when a plain file of that name is in the way.
        if (!(file.exists() && file.isDirectory()) && !file.mkdir()) {
            JMLog.e("can't create dir");
            return;
        }
        // Saved as epoch seconds plus the URL's extension, e.g. "1234.mp3".
        String filePath = dirPath + File.separator + (System.currentTimeMillis() / 1000) + extension;
        // The download blocks, so it runs on the networkIO pool; each outcome posts its toast to
        // the main thread using the application context, so it still shows if the calling activity
        // is gone.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (CommonClient.downloadFile(url, filePath)) {
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MtApplication.getInstance(), "下载成功", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    AppExecutors.getInstance().mainThread().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MtApplication.getInstance(), "下载失败", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * "voice" and "video" go to the system GET_CONTENT picker restricted to openable content of
     * that MIME family; any other type, null included, opens the image-only Matisse picker. The
     * true second argument to choose keeps the selection to one media type.
     */
    public static void uploadImage(Activity activity, String type, int maxSelectable) {
        if ("voice".equals(type) || "video".equals(type)) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external
            // storage the method shows a toast and opens no picker.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Toast.makeText(activity, "无法查看存储卡", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            if ("video".equals(type)) {
                intent.setType("video/*");
                intent.addCategory("android.intent.category.OPENABLE");
                activity.startActivityForResult(intent, VIDEO_FILE_PICKER_RESULT);
                return;
            }
            // Reached only for "voice", since "video" returned above.
            intent.setType("audio/*");
            intent.addCategory("android.intent.category.OPENABLE");
            activity.startActivityForResult(intent, VOICE_FILE_PICKER_RESULT);
            return;
        }
        Matisse.from(activity).choose(MimeType.ofImage(), true).countable(true).maxSelectable(maxSelectable).gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(-1).thumbnailScale(0.85f).imageEngine(new Glide4Engine()).forResult(REQUEST_CODE_CHOOSE_POSTMESSAGE);
    }

    /**
     * Same branching as the activity overload, but every picker result is delivered to the
     * fragment; the toast uses the application context instead of an activity.
     */
    public static void uploadImage(Fragment fragment, String type, int maxSelectable) {
        if ("voice".equals(type) || "video".equals(type)) {
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Toast.makeText(MtApplication.getInstance(), "无法查看存储卡", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            if ("video".equals(type)) {
                intent.setType("video/*");
                intent.addCategory("android.intent.category.OPENABLE");
                fragment.startActivityForResult(intent, VIDEO_FILE_PICKER_RESULT);
                return;
            }
            intent.setType("audio/*");
            intent.addCategory("android.intent.category.OPENABLE");
            fragment.startActivityForResult(intent, VOICE_FILE_PICKER_RESULT);
            return;
        }
        Matisse.from(fragment).choose(MimeType.ofImage(), true).countable(true).maxSelectable(maxSelectable).gridExpectedSize(fragment.getResources().getDimensionPixelSize(R.dimen.grid_expected_size)).restrictOrientation(-1).thumbnailScale(0.85f).imageEngine(new Glide4Engine()).forResult(REQUEST_CODE_CHOOSE_POSTMESSAGE);
    }

    /**
     * Returns a fixed JSON string with type as a quoted string: "0" for Wi-Fi, "1" for mobile
     * data, and "-1" both when there is no active network and for any other type such as Ethernet.
     */
    public static String determineNetwork(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return "{\"type\":\"-1\",\"msg\":\"接口异常\"}";
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "{\"type\":\"0\",\"msg\":\"当前网络为wifi\"}";
        }
        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "{\"type\":\"1\",\"msg\":\"当前网络为移动数据\"}";
        }
        return "{\"type\":\"-1\",\"msg\":\"接口异常\"}";
    }

    /**
     * Builds the extras with getIntent and expects its result in the activity under
     * CREATE_POSTING_CODE.
     */
    public static void createPosting(Activity activity, String json) {
        Intent intent = getIntent(json);
        intent.setClass(activity, PostMessageActivity.class);
        activity.startActivityForResult(intent, CREATE_POSTING_CODE);
    }

    /**
     * Same launch, but the fragment receives the result under CREATE_POSTING_CODE.
     */
    public static void createPosting(Activity activity, Fragment fragment, String json) {
        Intent intent = getIntent(json);
        intent.setClass(activity, PostMessageActivity.class);
        fragment.startActivityForResult(intent, CREATE_POSTING_CODE);
    }

    // Values read before a JSON error are kept; the others stay at their defaults.
    private static Intent getIntent(String json) {
        String initText = "";
        String initLeague = "0";
        String initLeagueName = "";
        String messageType = "";
        String canChangeType = "0";
        String imageOrVideo = "";
        String maxImage = "0";
        String canCutPicture = "0";
        String imageHeight = "0";
        String imageWidth = "0";
        String canCompress = "0";
        String redirect = "";
        String messageList = "";
        try {
            // Malformed JSON throws JSONException here, so nothing is read and every key keeps the
            // default set above.
            JSONObject jsonObject = new JSONObject(json);
            // getString turns non-string values into text, so {"maxImage":9} yields "9"; keys that
            // are absent keep their defaults.
            initText = jsonObject.has("initText") ? jsonObject.getString("initText") : "";
            initLeague = jsonObject.has("initLeague") ? jsonObject.getString("initLeague") : "0";
            initLeagueName = jsonObject.has("initLeagueName") ? jsonObject.getString("initLeagueName") : "";
            messageType = jsonObject.has("messageType") ? jsonObject.getString("messageType") : "";
            canChangeType = jsonObject.has("canChangeType") ? jsonObject.getString("canChangeType") : "0";
            imageOrVideo = jsonObject.has("imageOrVideo") ? jsonObject.getString("imageOrVideo") : "";
            maxImage = jsonObject.has("maxImage") ? jsonObject.getString("maxImage") : "0";
            canCutPicture = jsonObject.has("canCutPicture") ? jsonObject.getString("canCutPicture") : "0";
            imageHeight = jsonObject.has("imageHeight") ? jsonObject.getString("imageHeight") : "0";
            imageWidth = jsonObject.has("imageWidth") ? jsonObject.getString("imageWidth") : "0";
            if (jsonObject.has("canCompress")) {
                canCompress = jsonObject.getString("canCompress");
            }
            redirect = jsonObject.has("redirect") ? jsonObject.getString("redirect") : "";
            if (jsonObject.has("messageList")) {
                messageList = jsonObject.getString("messageList");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All 13 keys are always put, so PostMessageActivity sees every key even after a parse
        // failure.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("initText", initText);
        bundle.putString("initLeague", initLeague);
        bundle.putString("initLeagueName", initLeagueName);
        bundle.putString("messageType", messageType);
        bundle.putString("canChangeType", canChangeType);
        bundle.putString("imageOrVideo", imageOrVideo);
        bundle.putString("maxImage", maxImage);
        bundle.putString("canCutPicture", canCutPicture);
        bundle.putString("imageHeight", imageHeight);
        bundle.putString("imageWidth", imageWidth);
        bundle.putString("canCompress", canCompress);
        bundle.putString("redirect", redirect);
        bundle.putString("messageList", messageList);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Reads lon, lag and zoom as strings; an absent key or malformed JSON keeps the defaults,
     * which parse to 0.0, 0.0 and 0. The parsing happens after the try block, so a value like
     * "abc" for lon or "12.5" for zoom throws an uncaught NumberFormatException and
     * ChooseMapActivity is not started.
     */
    public static void openMap(Context context, String locationJson) {
        String lon = "0.0";
        String lag = "0.0";
        String zoom = "0";
        try {
            JSONObject jsonObject = new JSONObject(locationJson);
            lon = jsonObject.has("lon") ? jsonObject.getString("lon") : "0.0";
            if (jsonObject.has("lag")) {
                lag = jsonObject.getString("lag");
            }
            if (jsonObject.has("zoom")) {
                String zoomValue = jsonObject.getString("zoom");
                // an empty zoom keeps the default
                if (!zoomValue.equals("")) {
                    zoom = zoomValue;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putDouble("lon", Double.parseDouble(lon));
        bundle.putDouble("lag", Double.parseDouble(lag));
        bundle.putInt("zoom", Integer.parseInt(zoom));
        intent.putExtras(bundle);
        intent.putExtra("source", "WebActivity");
        intent.setClass(context, ChooseMapActivity.class);
        context.startActivity(intent);
    }

    /**
     * Puts the same extras as getIntent except initLeagueName, redirect and messageList, with each
     * int turned into its string form (e.g. 9 becomes "9") so the receiver reads strings as it
     * does for createPosting. It uses startActivity, so no result comes back to the caller.
     */
    public static void postMssage(Context context, String str, int i, String str2, int i2, String str3, int i3, int i4, int i5, int i6, int i7) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("initText", str);
        bundle.putString("initLeague", String.valueOf(i));
        bundle.putString("messageType", str2);
        bundle.putString("canChangeType", String.valueOf(i2));
        bundle.putString("imageOrVideo", str3);
        bundle.putString("maxImage", String.valueOf(i3));
        bundle.putString("canCutPicture", String.valueOf(i4));
        bundle.putString("imageHeight", String.valueOf(i5));
        bundle.putString("imageWidth", String.valueOf(i6));
        bundle.putString("canCompress", String.valueOf(i7));
        intent.putExtras(bundle);
        intent.setClass(context, PostMessageActivity.class);
        context.startActivity(intent);
    }

    public static void openMiniProgram(Context context, String path) {
        WechatBridge.openMiniProgram(context, path);
    }

    public static void miniShare(Context context, String str, String str2, String str3) {
        WechatBridge.share(context, str, str2, str3);
    }

    /**
     * Looks up PackageInfo twice, and each lookup falls back on its own (versionCode 0,
     * versionName ""). Both values are quoted in the result, e.g. name "1.2.0" and code 12 give
     * {"versionName":"1.2.0","versionCode":"12"}.
     */
    public static String getVersion(Context context) {
        int versionCode;
        String versionName;
        try {
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        }
        try {
            versionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return "{\"versionName\":\"" + versionName + "\",\"versionCode\":\"" + versionCode + "\"}";
    }

    /**
     * Every ad status goes back to the page through webView.post, which queues the script on the
     * view's thread whatever thread the ad callback uses. On close the status is sent too, and
     * then ImMainActivity is started.
     */
    public static void showRewardVideo(final Context context, final WebView webView, final String mediaId) {
        ThirdAd.reward(context, mediaId, new ThirdAd.ThirdAdStatus() {
            @Override
            public void onAdStatus(String status) {
                // The runnable takes type first, so status becomes type and mediaId becomes
                // jsonInfo; the page receives web_advertCallBack(mediaId, status).
                webView.post(new RewardWebCallRunnable(status, webView, mediaId));
            }

            @Override
            public void onAdClosed(String status) {
                webView.post(new RewardWebCallRunnable(status, webView, mediaId));
                ImMainActivity.start(context);
            }
        });
    }

    /**
     * Same flow as showRewardVideo through ThirdAd.fullScreen, and the page receives the same
     * web_advertCallBack(mediaId, status) call.
     */
    public static void showFullScreen(final Context context, final WebView webView, final String mediaId) {
        ThirdAd.fullScreen(context, mediaId, new ThirdAd.ThirdAdStatus() {
            @Override
            public void onAdStatus(String status) {
                webView.post(new FullScreenWebCallRunnable(status, webView, mediaId));
            }

            @Override
            public void onAdClosed(String status) {
                webView.post(new FullScreenWebCallRunnable(status, webView, mediaId));
                ImMainActivity.start(context);
            }
        });
    }

    public static void identityAuthentication(String str) {
    }

    public static void initFullScreen() {
    }

    /**
     * style and leagueID default to "", and ThirdAd.interaction is still called with those
     * defaults when the JSON is malformed.
     */
    public static void showInteraction(Context context, String json) {
        String style = "";
        String leagueID = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            style = jsonObject.has("style") ? jsonObject.getString("style") : "";
            if (jsonObject.has("leagueID")) {
                leagueID = jsonObject.getString("leagueID");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ThirdAd.interaction(context, style, leagueID);
    }

    /**
     * The whole job runs on networkIO because ImageLoaderUtils.syncDownload blocks. Each outcome
     * goes back to the page through setWeb: code 1 with a reason on failure, code 0 on success,
     * and only success goes on to the media scan.
     */
    public static void savePhoto(final Context context, final String url, final WebView webView) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Taken once so that the file written and the path announced later use the same
                // name.
                long time = System.currentTimeMillis() / 1000L;
                // The folder is created before the url check, so it exists even when the call
                // fails on an empty url.
                WebViewUtils.makeRootDirectory(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor");
                if (url == null || url.equals("")) {
                    WebViewUtils.setWeb(1, "保存失败，url为空", webView);
                    return;
                }
                Bitmap bitmap = ImageLoaderUtils.syncDownload(context, url);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor", time + ".jpg");
                FileOutputStream fileOutputStream = null;
                try {
                    // A null bitmap from the download is reported with the same message as a file
                    // that cannot be opened.
                    if (bitmap == null) {
                        WebViewUtils.setWeb(1, "保存失败，文件异常", webView);
                        return;
                    }
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                } catch (FileNotFoundException e) {
                    WebViewUtils.setWeb(1, "保存失败，文件异常", webView);
                    e.printStackTrace();
                    return;
                }
                // Unlike getNewPath, a flush or close failure counts as a failed save and skips
                // both the success message and the scan.
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    WebViewUtils.setWeb(1, "保存失败，IO操作异常", webView);
                    e.printStackTrace();
                    return;
                }
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor/" + time + ".jpg";
                // The page is told of success before the media scan broadcast is sent.
                WebViewUtils.setWeb(0, "保存成功", webView);
                // let the gallery pick up the new file
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(new File(path)));
                    context.sendBroadcast(intent);
                } else {
                    context.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse(path)));
                }
            }
        });
    }

    /**
     * Wraps code and msg in a Gson map, so code arrives as a string, e.g. {"code":"1","msg":...}.
     * The script call is posted to the view because this runs on the networkIO thread in
     * savePhoto.
     */
    private static void setWeb(int code, String msg, WebView webView) {
        Log.d("web_sendMessage", "setWeb: " + msg);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("code", code + "");
        hashMap.put("msg", msg);
        final String gsonString = GsonUtils.gsonString(hashMap);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:web_sendMessage('downloadEnd','" + gsonString + "')");
            }
        });
    }
}
