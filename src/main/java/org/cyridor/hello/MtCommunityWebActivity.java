/*
 * Hosts a community web page in a WebView and connects it to native features. The page calls into
 * the MtCommunityWebListener methods, and the activity answers by running JavaScript functions in
 * the page, such as web_returnImgUrl, web_getBase64Img, web_uploadImg and web_redirectToUrl.
 * Static action and state values wait until page progress reaches 100, and runPendingJs then
 * injects each of them once, from the progress callback or from onResume. Picker, camera, upload
 * and crop flows start activities for result, and onActivityResult routes them by request code;
 * uploads run on background executors and post their results back to the main thread. Voice
 * playback shows and hides a VoicePlayingTip through the inner listener.
 */
package org.cyridor.hello;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.core.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.PersistenceProfile;
import com.cyridor.library.yun.util.ActivityCollector;
import com.cyridor.library.yun.web.MtCommunityWebMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhihu.matisse.Matisse;

import common.framework.app.JsonMapParser;
import common.framework.app.StringUtils;
import common.framework.app.executor.AppExecutors;
import common.framework.app.image.BitmapUtils;
import common.framework.app.image.PhotoUtils;
import common.framework.app.log.DebugLog;
import common.framework.app.net.ParamSigner;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kit.business.app.VoicePlayingTip;
import kit.business.app.file.picker.FilePathResolver;
import kit.business.app.presenter.CommunityPresenter;
import kit.business.app.tools.CommunityWebHelper;
import kit.business.app.tools.ImageEncoder;

import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.czb.WebPageNavigationActivity;
import org.cyridor.hello.chat.xwan.AdListActivity;
import org.cyridor.hello.community.ICommunityContract;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.view.ZpImageUtils;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with MtCommunityWebMessage in onCreate so page messages arrive here, and with
 * the base class through initBasePresenter; the presenter is released again in onDestroy.
 */
public class MtCommunityWebActivity extends BaseActivity implements ICommunityContract.View,
        MtCommunityWebMessage.MtCommunityWebListener {
    public WebView webView;
    /**
     * A Handler built without an explicit looper binds to the constructing thread's looper.
     * Activities are constructed on the main thread, so every runnable posted here runs where
     * WebView and dialog calls are allowed.
     */
    public Handler handler = new Handler();
    /**
     * Becomes true the first time progress reaches 100 and is never set back to false here. It
     * gates runPendingJs and decides whether the back key goes to the page.
     */
    public boolean pageLoaded = false;
    /**
     * Address from the last onPageAddress call that triggered a load; a repeat of the same address
     * is ignored.
     */
    public String pageAddress = null;
    /**
     * Static so a caller can set it through setAction before the activity exists. runPendingJs
     * consumes it once the page is loaded, and onStop clears it.
     */
    public static String action;
    public static String state;
    /**
     * Echoed as the second argument of web_returnImgUrl so the page can tell which request a
     * result belongs to. Like imagePath and uploadType, it keeps its old value when the next
     * uploadImage JSON omits the key.
     */
    public String uploadTag = "";
    /**
     * Destination passed to OssSaver for every upload branch in onActivityResult, not only for
     * images.
     */
    public String imagePath = "";
    public String uploadType = "";
    public RelativeLayout rootLayout;
    /**
     * Created on the first onPrepare and then reused; stopVoice does nothing while it is still
     * null.
     */
    public VoicePlayingTip player;
    /**
     * REQUEST_SELECT_FILE_CODE and REQUEST_PICK_IMAGE_CODE both equal 100, and so does the crop
     * request started in the code-3 branch. A result with code 100 is therefore tested by the
     * filesCallback branch and by the crop branch of onActivityResult.
     */
    public static final int REQUEST_SELECT_FILE_CODE = 100;
    public static final int REQUEST_PICK_IMAGE_CODE = 100;
    public static final int REQUEST_FILE_CHOOSER_CODE = 101;
    public static final int REQUEST_CAMERA_CODE = 102;
    /**
     * 压缩后所需的最小宽度（像素）
     */
    public static final int COMPRESS_MIN_WIDTH = 675;
    /**
     * 压缩后所需的最小高度（像素）
     */
    public static final int COMPRESS_MIN_HEIGHT = 900;
    /**
     * 压缩后的图片大小 单位kb
     */
    public static final int IMAGE_COMPRESS_SIZE_DEFAULT = 400;
    /**
     * Pending WebView chooser answers: filesCallback takes an array of URIs and fileCallback a
     * single URI. Every code path that answers one sets it to null right after, so the WebView is
     * not answered twice.
     */
    public ValueCallback<Uri[]> filesCallback;
    public ValueCallback<Uri> fileCallback;
    /**
     * Capture target created by takeCameraPhoto and checked by handleCameraResult; it stays set
     * after the result has been handled.
     */
    public File cameraFile;
    public BottomSheetDialog bottomDialog;
    public CommunityPresenter presenter;
    /**
     * Name of the page callback, set by choosePhoto or choosePhotoMatisse before their picker
     * opens. It is sent back as the second argument of web_getBase64Img and web_uploadImg.
     */
    public String photoCallbackName;
    /**
     * Crop output URI returned by PhotoUtils.startCrop in the code-3 branch, and read again when
     * the crop result arrives with code 100.
     */
    public Uri iconUri;
    /**
     * Header pair stored by setCurrKV. Only when both key and value are non-null is it attached to
     * http(s) navigations in shouldOverrideUrlLoading.
     */
    public String currKey;
    public String currValue;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MtCommunityWebActivity.class));
    }

    /**
     * Set before start so the page is sent to this value through web_redirectToUrl once it has
     * loaded.
     */
    public static void setAction(String action) {
        MtCommunityWebActivity.action = action;
    }

    /**
     * Set before start so web_entryWay receives this value once the page has loaded.
     */
    public static void setState(String state) {
        MtCommunityWebActivity.state = state;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commuity_web);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        rootLayout = findViewById(R.id.web_root_layout);
        webView = findViewById(R.id.web_view);
        // Builds the presenter only when none is assigned yet, then hands it to the base class,
        // which pairs with releaseBasePresenter in onDestroy.
        if (presenter == null) {
            presenter = new CommunityPresenter(this);
        }
        initBasePresenter(presenter);
        CommunityWebHelper.initWebView(this, webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can reach 100 on every navigation, so this runs more than once. That is
                // harmless because runPendingJs does nothing once action and state are null.
                if (newProgress == 100) {
                    pageLoaded = true;
                    runPendingJs();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("https://localhost/")) {
                    try {
                        Uri uri = Uri.parse(url.replace("https://localhost/", ""));
                        String path = uri.getPath();
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode reads the image header without allocating pixels.
                        // outMimeType stays null for anything BitmapFactory cannot decode, so such
                        // paths return null and go through normal loading.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);
                        if (options.outMimeType == null || !options.outMimeType.startsWith("image/")) {
                            return null;
                        }
                        FileInputStream stream = new FileInputStream(path);
                        // The open stream is handed to the WebView, which reads it as the response
                        // body. The declared type is image/png for every image format that passed
                        // the check above.
                        WebResourceResponse wr = new WebResourceResponse("image/png", "UTF-8", stream);
                        return wr;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment deep links are opened with ACTION_VIEW. If no installed app handles
                // them, startActivity throws and a payment-center dialog asks the user to install
                // the app or pay another way. Both outcomes return true so the WebView never tries
                // to load the scheme itself.
                if (url.startsWith("weixin://") || url.contains("platformapi/startApp") || url.contains("platformapi/startapp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        new AlertDialog.Builder(MtCommunityWebActivity.this)
                                .setTitle("支付中心")
                                .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create().show();
                        return true;
                    }
                }
                // Failures for this scheme are swallowed without telling the user, but the URL is
                // still consumed.
                if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                    }
                    return true;
                }
                // ACTION_DIAL only fills in the dialer, so placing the call is left to the user.
                if (url.startsWith("tel:")) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                // Any non-http URL that merely contains "tel" also goes to the dialer. The payment
                // checks above run first, so their URLs never reach this branch.
                if (!url.startsWith("http") && url.contains("tel")) {
                    dialNumber(url);
                    return true;
                }
                // An http(s) URL is reloaded by hand so the currKey header can ride along;
                // startsWith("http") already covers https. Everything that falls through returns
                // true at the end, so any other scheme is dropped.
                if (url.startsWith("http") || url.startsWith("https")) {
                    if (currKey != null && currValue != null) {
                        Map<String, String> header = new HashMap<>();
                        header.put(currKey, currValue);
                        view.loadUrl(url, header);
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
        // Done last, after both WebView clients are attached, so messages from the page land on a
        // fully set up WebView.
        MtCommunityWebMessage.setMtCommunityWebListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers action or state being set while the activity was in the background, on a page
        // that has already loaded.
        runPendingJs();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears pending values so a value set for one visit is not injected on a later resume.
        action = null;
        state = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBasePresenter(presenter);
        if (webView != null)
            webView.destroy();
        // removeAll on the ActivityCollector runs only when a non-empty account ID is stored, that
        // is, while an account is present.
        if (!StringUtils.isEmpty(PersistenceProfile.getInstance().getAccountID(MtApplication.getInstance()))) {
            ActivityCollector.getInstance().removeAll();
        }
    }

    /**
     * 处理Web页面的返回事件
     *
     * @param keyCode 按键编码
     * @param event   KeyEvent
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and never finishes the activity. With a loaded page it
        // calls the page's web_backPressed, through evaluateJavascript on KitKat and later or a
        // javascript: URL before that; otherwise it opens ChatActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView != null) {
                if (pageLoaded) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:web_backPressed()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
                    } else {
                        webView.loadUrl("javascript:web_backPressed()");
                    }
                } else {
                    startActivity(new Intent(this, ChatActivity.class));
                }
            } else {
                startActivity(new Intent(this, ChatActivity.class));
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void clearAllActivity() {
        DebugLog.info("ccc clear 1");
        CommunityWebHelper.clearAllActivity(this);
    }

    @Override
    public void exitActivity() {
        DebugLog.info("ccc exit 1");
        CommunityWebHelper.exitActivity((Context) this);
    }

    @Override
    public void onPageAddress(String address) {
        // Empty addresses are ignored, and so is a repeat of the current one, which avoids
        // reloading the page each time it reports its own address.
        if (StringUtils.isEmpty(address)) {
            return;
        }
        if (!address.equals(pageAddress)) {
            pageAddress = address;
            // The load is posted to the main-thread handler, and buildHeaders runs inside the
            // runnable, so each load gets a fresh timestamp and signature.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(pageAddress, buildHeaders());
                }
            });
        }

    }

    @Override
    public String getVersion() {
        return CommunityWebHelper.getVersion(this);
    }

    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // This call blocks on the network and must run off the main thread. The cast below
            // means only http and https URLs work; any other scheme throws, is caught, and yields
            // null.
            URLConnection connection = new URL(url).openConnection();
            int contentLength = ((HttpURLConnection) connection).getContentLength();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream stream = contentLength > 0
                    ? new BufferedInputStream(inputStream, contentLength)
                    : new BufferedInputStream(inputStream);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, including a response that BitmapFactory cannot decode.
        return bitmap;
    }

    @Override
    public void playVoice(final String userID) {
        if (StringUtils.isEmpty(userID)) {
            return;
        }
        // The current clip is stopped at once on the calling thread. Hiding the tip and starting
        // the new clip follow on the main thread, each with a fresh listener.
        VoiceManager.getInstance().stopPlaying();
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopVoice();
                VoiceManager.getInstance().play(userID, new VoicePlayingListener());
            }
        });
    }

    @Override
    public void identityAuthentication(String json) {

    }

    @Override
    public void userDetail(String info) {

    }

    @Override
    public void postMssage(String userID, int p1, String userName, int iconType, String iconURL, int userType, int p2, int p3, int p4, int p5) {
        CommunityWebHelper.postMessage(this, userID, p1, userName, iconType, iconURL, userType, p2, p3, p4, p5);
    }

    @Override
    public void hideBottom() {

    }

    @Override
    public void showBottom() {

    }

    @Override
    public void initFullScreen() {

    }

    @Override
    public void gotoChat() {

    }

    @Override
    public void showRewardVideo(String from) {
        CommunityWebHelper.showRewardVideo(this, webView, from);
    }

    @Override
    public void showFullScreen(String from) {
        CommunityWebHelper.showFullScreen(this, webView, from);
    }

    @Override
    public void showInteraction(String json) {
        CommunityWebHelper.showInteraction(this, json);
    }

    @Override
    public void createPosting(String from) {
        CommunityWebHelper.createPosting(this, from);
    }

    @Override
    public void miniShare(String userID, String title, String desc) {
        CommunityWebHelper.miniShare(this, userID, title, desc);
    }

    @Override
    public void saveVoice(String url) {
        CommunityWebHelper.saveVoice(this, url);
    }

    @Override
    public void savePhoto(String url) {
        CommunityWebHelper.savePhoto(this, url, webView);
    }

    @Override
    public String determineNetwork() {
        return CommunityWebHelper.determineNetwork((Context) this);
    }

    @Override
    public void xwanWeb() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MtCommunityWebActivity.this, AdListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void czbGasWeb(final String key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MtCommunityWebActivity.this, WebPageNavigationActivity.class);
                intent.putExtra("key_p", key);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads tag, number, imagePath and type from the page's JSON. For
     * {"tag":"t1","number":"3","type":"img"}, uploadTag becomes "t1" and number 3; getString also
     * turns a bare 3 into "3". Malformed JSON leaves number at 1, keeps the earlier field values,
     * and the picker opens anyway.
     */
    @Override
    public void uploadImage(String imageData) {
        //tag--jsflag,  number--可上传数量  imagePath--上传路径
        String logMessage = "uploadImage: " + imageData;
        int number = 1;
        try {
            JSONObject object = new JSONObject(imageData);
            if (object.has("tag")) {
                uploadTag = object.getString("tag");
            }
            if (object.has("number")) {
                number = Integer.parseInt(object.getString("number"));
            }
            if (object.has("imagePath")) {
                imagePath = object.getString("imagePath");
            }
            if (object.has("type")) {
                uploadType = object.getString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommunityWebHelper.chooseUploadImages(this, uploadType, number);
    }

    @Override
    public void choosePhoto(String jsflag) {
        // The callback name is stored before the picker opens because the result arrives later, in
        // the code-110 branch of onActivityResult.
        photoCallbackName = jsflag;
        CommunityWebHelper.openPhotoPicker(this);
    }

    @Override
    public void choosePhotoMatisse(String jsflag, int number) {
        // The name is stored before opening the picker because its result comes back through
        // onActivityResult.
        photoCallbackName = jsflag;
        CommunityWebHelper.openMatissePicker(this, number);
    }

    public void stopVoice() {
        if (player != null) {
            player.hide(this, rootLayout);
        }
    }

    @Override
    public void openMiniProgram(String id) {
        CommunityWebHelper.openMiniProgram(this, id);
    }

    @Override
    public void openMap(String add) {
        CommunityWebHelper.openMap((Context) this, add);
    }

    @Override
    public void setCurrKV(String key, String val) {
        currKey = key;
        currValue = val;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Code 120 is a Matisse multi-image upload. Each picked URI is decoded, saved through
        // CommunityWebHelper.saveBitmap and uploaded to imagePath; the returned URLs are quoted
        // and joined with List.toString.
        if (requestCode == 120 && resultCode == RESULT_OK) {

            LoadingDialog.getInstance().initLoadingDialogAndShow(this, "图片正在上传……");

            final List<Uri> uris = Matisse.obtainResult(data);
            final List<String> urls = new ArrayList<>();
            // Uploads run on the network executor. The loading dialog, toasts and WebView are
            // touched only through handler posts.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    boolean can = true;
                    for (int i = 0; i < uris.size(); i++) {
                        String runMessage = "run: " + uris.get(i);
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uris.get(i));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final String newPath = CommunityWebHelper.saveBitmap(bitmap);
                        // An empty saved path means the image could not be saved. The dialog
                        // closes, a toast asks the user to pick again, and can=false suppresses
                        // the page callback, yet the remaining images in the loop are still
                        // uploaded.
                        if (newPath.equals("")) {
                            can = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.getInstance().close();
                                    Toast.makeText(MtCommunityWebActivity.this, "选择图片失败，请重新选择", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            String newPathMessage = "newPath: " + newPath;
                            String url = OssSaver.getInstance().uploadImage(newPath, imagePath);
                            String urlMessage = "url: " + url;
                            // Two results "a" and "b" give the string ["a", "b"], passed as the
                            // first argument to web_returnImgUrl.
                            urls.add("\"" + url + "\"");
                        }
                    }
                    if (can) {
                        String imageListMessage = "imageList: " + urls.toString();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:web_returnImgUrl('" + urls.toString() + "','" + uploadTag + "')");
                                LoadingDialog.getInstance().close();
                            }
                        });
                    }
                }
            });
        }
        // Both codes upload a single picked file: 64002 goes through uploadMedia and 64001 through
        // uploadFile. The path is resolved on the main thread before the background upload starts.
        if (64002 == requestCode || 64001 == requestCode) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                if (uri == null) {
                    Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
                    return;
                }
                LoadingDialog.getInstance().initLoadingDialogAndShow(this, "正在上传……");

                final String path = FilePathResolver.with(this).getPath(uri);
                DebugLog.debug("选择文件返回：" + path);
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // When no file path can be resolved, the dialog closes silently and
                        // nothing is sent to the page.
                        if (StringUtils.isEmpty(path)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.getInstance().close();
                                }
                            });
                            return;
                        }
                        final String uploadResult = 64002 == requestCode ? OssSaver.getInstance().uploadMedia(path, imagePath) : OssSaver.getInstance().uploadFile(path, imagePath);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.getInstance().close();
                                if (!StringUtils.isEmpty(uploadResult)) {
                                    // Wrapped the same way as the multi-image branch, so the page
                                    // parses a one-element list such as ["u"].
                                    List<String> urls = new ArrayList<>(1);
                                    urls.add("\"" + uploadResult + "\"");
                                    webView.loadUrl("javascript:web_returnImgUrl('" + urls.toString() + "','" + uploadTag + "')");
                                } else
                                    Toast.makeText(MtCommunityWebActivity.this, "上传失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        }
        // Posting result. A "code" extra of 0 means success; a missing extra defaults to 1, which
        // means failure. The page receives {"code":0,"result":{"msg":…,"redirect":…}} through
        // web_sendMessage('postingEnd', …). This branch expects data to be non-null.
        if (requestCode == 888) {
            if (data.getIntExtra("code", 1) == 0) {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", "保存成功");
                result.put("redirect", data.getStringExtra("redirect"));
                Map<String, Object> param = new HashMap<>();
                param.put("code", 0);
                param.put("result", result);
                String json = JsonMapParser.toJson(param);
                webView.loadUrl("javascript:web_sendMessage('postingEnd','" + json + "')");
            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", "保存失败");
                result.put("redirect", data.getStringExtra("redirect"));
                Map<String, Object> param = new HashMap<>();
                param.put("code", 1);
                param.put("result", result);
                String json = JsonMapParser.toJson(param);
                webView.loadUrl("javascript:web_sendMessage('postingEnd','" + json + "')");
            }
        }

        if (requestCode == REQUEST_SELECT_FILE_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filesCallback != null) {
                // parseResult maps a cancelled or empty result to null, which still completes the
                // WebView's pending chooser.
                filesCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filesCallback = null;
            }
        }
        if (requestCode == REQUEST_FILE_CHOOSER_CODE) {
            if (fileCallback == null) {
                return;
            }
            // A cancel or a missing intent gives null, so the page's file input is released
            // instead of waiting.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }

        if (requestCode == REQUEST_CAMERA_CODE) {
            handleCameraResult();
        }

        // Code 110 returns images for the page as base64. Each resolved path is scaled with
        // decodeScaled(pic, 1080, 4860), encoded, and joined with "|", so two images give
        // "b64a|b64b". A cancel, or nothing usable, sends "-1".
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                List<Uri> uris = Matisse.obtainResult(data);
                StringBuilder path = new StringBuilder();
                for (int i = 0; i < uris.size(); i++) {
                    String pic = CommunityWebHelper.getPathFromUri(this, uris.get(i));
                    if (pic != null) {
                        pic = ImageEncoder.toBase64(BitmapUtils.decodeScaled(pic, 1080, 4860));
                        if (pic != null) {
                            if (path.toString().equals("")) {
                                path = new StringBuilder(pic);
                            } else {
                                path.append("|").append(pic);
                            }
                        }
                    }
                }
                if (!StringUtils.isEmpty(path.toString())) {
                    webView.loadUrl("javascript:web_getBase64Img('" + path.toString() + "','" + photoCallbackName + "')");
                } else {
                    webView.loadUrl("javascript:web_getBase64Img('" + "-1" + "','" + photoCallbackName + "')");
                }
            } else {
                webView.loadUrl("javascript:web_getBase64Img('" + "-1" + "','" + photoCallbackName + "')");
            }
        }


        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri selectedImageUri = data.getData();
                    if (selectedImageUri != null) {
                        // Starts cropping with request code 100; the crop result arrives in the
                        // branch below. The page is told the crop URI right away, before the crop
                        // has finished.
                        iconUri = PhotoUtils.startCrop(this, this, 100, selectedImageUri);

                        String resultMessage = "onActivityResult: " + iconUri;
                        webView.loadUrl("javascript:web_uploadImg('" + iconUri + "','" + photoCallbackName + "')");
                    } else {
                        DebugLog.error("choose icon null path");
                        webView.loadUrl("javascript:web_uploadImg('" + "-1" + "','" + photoCallbackName + "')");
                    }
                } catch (Exception e) {
                    DebugLog.error("choose icon exception: " + e.getMessage());
                    webView.loadUrl("javascript:web_uploadImg('" + "-1" + "','" + photoCallbackName + "')");
                    e.printStackTrace();
                }
            } else {
                DebugLog.warn("choose icon fail: " + resultCode + "  data: null");
                // Every failure path in this branch sends "-1" so the page callback still fires.
                webView.loadUrl("javascript:web_uploadImg('" + "-1" + "','" + photoCallbackName + "')");
            }
        }

        // Crop finished. iconUri is resolved to a file path, which is encoded on the disk
        // executor. The result is delivered through webView.post so the WebView is touched on its
        // own thread.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                final String path = PhotoUtils.getPath(this, iconUri);
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                DebugLog.debug("icon path: " + path);
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        final String picData = StringUtils.encodeFile(new File(path));
                        final JSONObject object = new JSONObject();
                        try {
                            object.put("picData", picData);
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The JSONObject's text is placed directly into the call, so
                                    // the page receives a JavaScript object literal {"picData": …}
                                    // and not a string.
                                    webView.loadUrl("javascript:setMynic(" + object + ")");
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                DebugLog.info("no icon choosed");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission request 1 leads to the album. A first grant result of 0 (PERMISSION_GRANTED)
        // opens it with request code 3, which the crop flow in onActivityResult expects.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                PhotoUtils.openAlbum(this, 3);
            } else
                DebugLog.info("storage permission deny");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both pending values need a loaded page. The action is injected before the state, and each is
     * set to null after one injection, so a later progress-100 event or resume does not resend it.
     */
    private void runPendingJs() {
        if (webView != null && pageLoaded && action != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:web_redirectToUrl('" + action + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                webView.loadUrl("javascript:web_redirectToUrl('" + action + "')");
            }
            action = null;
        }
        if (webView != null && pageLoaded && state != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:web_entryWay('" + state + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                webView.loadUrl("javascript:web_entryWay('" + state + "')");
            }
            state = null;

        }
    }

    private void dialNumber(String url) {
        // Passes the raw URL as the dial data, whatever its scheme.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse(url);
        intent.setData(data);
        startActivity(intent);
    }

    private void showFileChooser(final int fileChooserMode, final WebChromeClient.FileChooserParams fileChooserParams) {
        // The dismiss listener answers any callback still pending with null, so cancelling the
        // sheet releases the WebView's file input. Callbacks already answered elsewhere are null
        // by then and are skipped.
        bottomDialog = new BottomSheetDialog(this, R.style.Dialog_NoTitle);
        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }
                if (filesCallback != null) {
                    filesCallback.onReceiveValue(null);
                    filesCallback = null;
                }
            }
        });
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_select_pictrue, null);
        TextView tvSelectPictureAlbum = dialogView.findViewById(R.id.tv_select_pictrue_album);
        TextView tvSelectPictureCamera = dialogView.findViewById(R.id.tv_select_pictrue_camera);
        TextView tvSelectPictureCancel = dialogView.findViewById(R.id.tv_select_pictrue_cancel);
        tvSelectPictureAlbum.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                // Mode 0 opens a generic any-type picker whose result goes to the single-URI
                // callback through REQUEST_FILE_CHOOSER_CODE. Any other mode uses the WebView's
                // own chooser intent, whose result lands in the filesCallback branch through code
                // 100.
                if (fileChooserMode == 0) {
                    final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File Browser"), REQUEST_FILE_CHOOSER_CODE);
                } else {
                    try {
                        Intent intent = fileChooserParams.createIntent();
                        startActivityForResult(intent, REQUEST_PICK_IMAGE_CODE);
                    } catch (ActivityNotFoundException e) {
                        filesCallback = null;
                    }
                }
            }
        });
        tvSelectPictureCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeCameraPhoto();
            }
        });
        tvSelectPictureCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.setContentView(dialogView);
        bottomDialog.show();
    }

    public void takeCameraPhoto() {
        PackageManager packageManager = getPackageManager();
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(this, "设备无摄像头", Toast.LENGTH_SHORT).show();
        } else {
            // The file is named by nanoTime in the public DCIM folder, for example
            // "123456789.jpg", so repeated captures do not overwrite each other.
            String pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            cameraFile = new File(pathname, System.nanoTime() + ".jpg");
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (getApplicationInfo().targetSdkVersion > 23) {
                uri = FileProvider.getUriForFile(MtCommunityWebActivity.this, "org.cyridor.hello.view.UploadFileProvider", cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            //拍照的输出路径
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(takePictureIntent, REQUEST_CAMERA_CODE);

        }
    }

    /**
     * 处理返回的图片路径
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleCameraResult() {
        // Runs for every result code. If the capture file was never written, as after a cancel,
        // both callbacks are answered with null so the page's chooser does not hang.
        if (cameraFile == null || !cameraFile.exists()) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }

            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
                filesCallback = null;
            }

        } else {

            //处理图片
            String imgPath = cameraFile.getAbsolutePath();
            // Compresses the capture toward at least 675×900 pixels and about 400 KB before it is
            // handed to the page.
            File indeedFile = ZpImageUtils.compressImage(this, imgPath, COMPRESS_MIN_WIDTH, COMPRESS_MIN_HEIGHT, IMAGE_COMPRESS_SIZE_DEFAULT);
            Uri uri = Uri.fromFile(indeedFile);

            //通知系统图库更新
            Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            // The broadcast asks the media scanner to index the compressed file so it shows up in
            // the gallery.
            sendBroadcast(intentBc);

            Uri uri2 = Uri.fromFile(indeedFile);

            // fileCallback receives the uncompressed capture path parsed as a URI, while
            // filesCallback below receives the compressed file's URI.
            if (fileCallback != null) {
                fileCallback.onReceiveValue(Uri.parse(imgPath));
                fileCallback = null;
            }

            if (filesCallback != null) {
                filesCallback.onReceiveValue(new Uri[]{uri2});
                filesCallback = null;
            }

        }
    }

    /**
     * Player callbacks may arrive on any thread, so every UI change is posted to the main-thread
     * executor before the tip is shown or hidden.
     */
    public class VoicePlayingListener implements Player.OnPlayingListener {

        public VoicePlayingListener() {
        }

        @Override
        public void onPrepare() {
            // The tip is created on first use and then reused, so repeated plays show the same
            // view in rootLayout.
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (player == null) {
                        player = new VoicePlayingTip();
                    }
                    player.show(MtCommunityWebActivity.this, rootLayout);
                }
            });
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    stopVoice();
                }
            });
        }

        @Override
        public void onError() {
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    stopVoice();
                }
            });
        }

        @Override
        public void onSystemError(final String text) {
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    stopVoice();
                }
            });
            // Hides the tip and then retries on the network executor with the error text and a new
            // listener, so the retry reports its own progress.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.getInstance().retryPlay(text, new VoicePlayingListener());
                }
            });
        }
    }

    private HashMap<String, String> buildHeaders() {
        // Built fresh for each load. The timestamp is in seconds, so 12345678 ms becomes "12345".
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", "YOUR_APP_KEY");
        headers.put("accountID", MtNetUtil.getInstance().getAccountId());
        headers.put("tokenCode", MtNetUtil.getInstance().getTokenCode());
        headers.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Signing comes after all four fields are in place, so it covers the final account ID,
        // token and timestamp.
        ParamSigner.sign(headers);
        return headers;
    }
}
