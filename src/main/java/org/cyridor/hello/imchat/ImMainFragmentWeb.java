/*
 * Runs a web page inside a Tencent X5 WebView and serves as the native side of that page's
 * JavaScript bridge. It registers itself as the MtCommunityWebMessage listener, so page requests
 * arrive as interface calls: camera, gallery, scanner, uploads, sharing, authorization and voice
 * playback. Device work is started with startActivityForResult and a request code, and
 * onActivityResult dispatches on that code. It reads fields such as filePath, upType, sendTag and
 * uploadImageTag, which the starting call stored earlier. Results go back by running named
 * JavaScript functions in the page, and background uploads post their replies to the main thread
 * through mHandler.
 */
package org.cyridor.hello.imchat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cyridor.library.StringUtils;
import com.cyridor.library.file.FileUtils;
import com.cyridor.library.image.BitmapUtils;
import com.cyridor.library.image.ChoosePhotoHelper;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.voice.Player;
import com.cyridor.library.yun.channel.QNManager;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.cyridor.library.yun.net.http.request.UrlConstant;
import com.cyridor.library.yun.web.MtCommunityWebMessage;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.cyridor.commonlibrary.aty.BaseSupportFragment;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.commonlibrary.sign.SignUtils;
import org.cyridor.hello.JMLogin;
import org.cyridor.hello.R;
import org.cyridor.hello.WebPlayView;
import org.cyridor.hello.WechatBridge;
import org.cyridor.hello.chat.ChatActivity;
import org.cyridor.hello.chat.czb.WebPageNavigationActivity;
import org.cyridor.hello.chat.utils.FileChooseUtil;
import org.cyridor.hello.chat.xwan.AdListActivity;
import org.cyridor.hello.community.CommunityP;
import org.cyridor.hello.community.ICommunityContract;
import org.cyridor.hello.cropper.compress.ImageCompress;
import org.cyridor.hello.cropper.compress.OnCompressListener;
import org.cyridor.hello.cropper.cutter.CutterEditActivity;
import org.cyridor.hello.imchat.relationship.FriendDetailActivity;
import org.cyridor.hello.imchat.scan.ScanerActivity;
import org.cyridor.hello.modle.PhotoCallBack;
import org.cyridor.hello.modle.TakePhotoParms;
import org.cyridor.hello.modle.VideoInfo;
import org.cyridor.hello.util.Base64Img;
import org.cyridor.hello.util.MyFileUtil;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.util.VoiceManager;
import org.cyridor.hello.util.WebViewUtils;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter's view contract and the web-message listener, so one instance both owns
 * the WebView and answers every bridge call the page makes.
 */
public class ImMainFragmentWeb extends BaseSupportFragment implements ICommunityContract.View, MtCommunityWebMessage.MtCommunityWebListener {
    /**
     * Lets the hosting screen show or hide its bottom area when the page asks; showBottom and
     * hideBottom forward here only when a callback has been set.
     */
    interface ImMainCallback {
        void show();
        void hide();
    }
    /**
     * Request code for the avatar crop started from the REQUEST_CODE_PICK_IMAGE result. It is
     * distinct from CROPIMG_BACK_CODE, which belongs to the camera and gallery crop flow.
     */
    private static final int CROP_PIC = 100;
    /**
     * Being null, it leaves baseUrl null at start, so isSameHost returns false and no extra header
     * is attached until onPageAddress stores an address.
     */
    private static final String newUrl = null;
    private final Gson gson = new Gson();
    private Context context;
    private WebView web_view;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. Worker tasks
     * post through it to touch the WebView, dialogs and toasts.
     */
    private final Handler mHandler = new Handler();
    private boolean isLocation;
    private boolean isCompress;
    private String filePath;
    private String upType;
    private boolean isdelete = false;
    private int imgWidth;
    private int imgHeight;
    private boolean isCropping;
    private WebPlayView playbackView;
    private String cropTitle;
    /**
     * 1 after a camera capture and 2 after a gallery pick, set in onActivityResult before
     * handleImage runs.
     */
    private int isTakePhoto = 1;
    private String imgType;
    private String imgUpUrl;
    private String msg;
    private CommunityP communityP;
    private RelativeLayout rootLayout;
    private TracingGpsInfo requestPicLocation;
    /**
     * Set when a load reaches 100% progress. redirectTo, doAction and onKeyDown do nothing with
     * the page until it is true.
     */
    private boolean isCompleted = false;

    private ImMainCallback cb;

    /**
     * 1 means photo, 2 video and 3 gallery pick. useCamara sets it, and the permission checks and
     * permission callbacks read it to resume the right action once access is granted.
     */
    private int cameraType = 0; // 当前使用相机标识
    /**
     * These codes must stay distinct from each other and from the WebViewUtils codes, because
     * onActivityResult tells flows apart by requestCode alone.
     */
    private final int REQUEST_CAMARA_CODE = 1111; // 相机权限请求
    private final int REQUEST_WRITE_CODE = 2222;
    private final int TAKE_PHOTO_CODE = 3333;
    private final int TAKE_VIDEO_CODE = 4444;
    private final int CROPIMG_BACK_CODE = 5555;
    private final int CHECKPHOTO_CODE = 6666;
    private final int SCAN_CODE=7777;

    /**
     * The page address is kept in the QNManager singleton rather than in fragment arguments, so
     * the fragment reads it from there when it loads.
     */
    public static ImMainFragmentWeb newInstance() {
        // a page stored for the web tab before the tab was made (a table-screen card's) stays its page
        String page = QNManager.getInstance().getBaseUrl();
        QNManager.getInstance().addBaseUrl(page != null ? page : UrlConstant.COMMUNITY_URL);
        return new ImMainFragmentWeb();
    }

    public static ImMainFragmentWeb newInstance(String param) {
        // Joins the extra parameter with "&". For example, param "tab=2" gives COMMUNITY_URL
        // followed by "&tab=2".
        QNManager.getInstance().addBaseUrl(String.format("%s&%s", UrlConstant.COMMUNITY_URL, param));
        return new ImMainFragmentWeb();
    }

    /**
     * The stored context backs most bridge calls and dialogs. It is cleared in onDetach, so calls
     * arriving after detach see null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Deprecated
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Checks only the WebView history. onKeyDown also requires the page to be fully loaded before
     * it claims the back press.
     */
    public boolean canBack() {
        return web_view != null && web_view.canGoBack();
    }

    /**
     * Returns false while the WebView is missing or the page has not finished loading, so the
     * caller can handle the route itself. On KitKat and later evaluateJavascript runs the call;
     * older versions load it as a javascript: URL.
     */
    public boolean redirectTo(String route) {
        if (web_view != null && isCompleted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                web_view.evaluateJavascript("javascript:web_redirectToUrl('" + route + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            else
                web_view.loadUrl("javascript:web_redirectToUrl('" + route + "')");
            return true;
        }
        return false;
    }

    public void setImMainCb(ImMainCallback cb){
        this.cb = cb;
    }

    // 图片返回
    public void photoCallback(String photoInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            JMLog.e(photoInfo);
            web_view.evaluateJavascript("javascript:photoCallback(" + photoInfo + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }else{
            web_view.loadUrl("javascript:photoCallback(" + photoInfo + ")");
        }
    }

    // 视频返回
    public void videoCallback(String videoInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            JMLog.e(videoInfo);
            web_view.evaluateJavascript("javascript:videoCallback(" + videoInfo + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }else{
            web_view.loadUrl("javascript:videoCallback(" + videoInfo + ")");
        }
    }
    public void scan(String codeInfo){
        // 扫码内容来自外部，转义后再拼入js字符串
        if (codeInfo != null) {
            // Backslashes are doubled before quotes are escaped. Input a'b becomes a\'b; in the
            // reverse order the backslash added for the quote would itself be doubled, giving
            // a\\'b and ending the string early. A null value stays null and reaches the page as
            // the text 'null'.
            codeInfo = codeInfo.replace("\\", "\\\\").replace("'", "\\'");
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            JMLog.e("codeInfo=="+codeInfo);
            web_view.evaluateJavascript("javascript:scan('"+codeInfo+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }else {
            web_view.loadUrl("javascript:scan('" + codeInfo + "')");
        }
    }

    /**
     * Static, so a route can be stored before any instance or view exists. doAction delivers it
     * once the page is ready, and onStop discards it.
     */
    private static String action;

    public static void setAction(String action) {
        ImMainFragmentWeb.action = action;
    }

    private static String state;

    public static void setState(String state) {
        ImMainFragmentWeb.state = state;
    }

    /**
     * Called when progress reaches 100 and from onResume. Each pending action or state is sent
     * once and then nulled, so repeated calls do not resend it. The share results are reported on
     * every call, with whatever WechatBridge's transaction map holds at that moment.
     */
    private void doAction() {
        if (web_view != null && isCompleted && action != null) {
            JMLog.i("ccc do " + action);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                web_view.evaluateJavascript("javascript:web_redirectToUrl('" + action + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            else
                web_view.loadUrl("javascript:web_redirectToUrl('" + action + "')");

            action = null;
        }
        if (web_view != null && isCompleted && state != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                web_view.evaluateJavascript("javascript:web_entryWay('" + state + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            else
                web_view.loadUrl("javascript:web_entryWay('" + state + "')");
            state = null;
        }
        if (web_view != null && isCompleted) {
            dealWechatShareCb();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.activity_commuity_web, container, false);
        rootLayout = v.findViewById(R.id.web_root_layout);
        web_view = v.findViewById(R.id.web_view);
        // The presenter is created once and kept, so a recreated view reuses the same CommunityP
        // before initBasePresenter binds it to the lifecycle.
        if (communityP == null) {

            communityP = new CommunityP(this);
        }
        //绑定生命周期
        initBasePresenter(communityP);
        WebViewUtils.initWebview(context, web_view);
        /*
         *    js回调处理    setWebChromeClient    WebChromeClient
         *    页面处理    setWebViewClient    WebViewClient
         * */
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress reaches 100 again for every later page load, so doAction runs after
                // each navigation as well as the first.
                if (newProgress == 100) {
                    isCompleted = true;
                    doAction();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //需要在webview不跳转系统浏览器，而在webview中加载页面，必须要添加以下实现
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.contains("https://localhost/")) {
                    try {
                        String localpath = url.replace("https://localhost/", ""); //URL替换
                        String path = Uri.parse(localpath).getPath();
                        // Only files in the picture folder (the crops and photos the page is handed) are served.
                        if (path == null || !new File(path).getCanonicalPath().startsWith(new File(FileUtils.picDir()).getCanonicalPath() + File.separator)) {
                            return null;
                        }
                        FileInputStream fi = new FileInputStream(path);
                        // Every served file is labeled image/png whatever its real format.
                        return new WebResourceResponse("image/png", "UTF-8", fi);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (url.startsWith("weixin://") || url.contains("platformapi/startApp") || url.contains("platformapi/startapp")) {
                    try {
                        //启动微信或支付宝
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        //防止没有安装的情况
                        new AlertDialog.Builder(context)
                                .setTitle("支付中心")
                                .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

                        return true;
                    }
                } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {
                    try {
                        //启动微信或支付宝
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        //防止没有安装的情况
                    }
                    return true;
                } else if (url.startsWith("tel:")) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.contains("tel") && !url.startsWith("http")) {
                    callPhone(url);
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    if (key != null && value != null && isSameHost(url, baseUrl)) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put(key, value);
                        webView.loadUrl(url, extraHeaders);
                    } else
                        webView.loadUrl(url);
                    //如果需要在webview不跳转系统浏览器，而在webview中加载页面，必须要添加以下实现
                    return true;
                } else {
                    return true;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }
        });
        // Registered here and again in onResume, and removed in onDestroy; bridge calls reach this
        // fragment only while it is the registered listener.
        MtCommunityWebMessage.setMtCommunityWebListener(this);
        return v;
    }


    // 检查相机权限
    private void checkCamaraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMARA_CODE);
            } else {
                checkWritePermission();
            }
        } else {
            if (cameraType == 1) {
                openCamara();
            } else if (cameraType == 2) {
                takeVedio();
            }
        }
    }

    // 检查文件读写权限
    private void checkWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_CODE);
            } else {
                if (cameraType == 1) {
                    openCamara();
                } else if (cameraType == 2) {
                    takeVedio();
                } else if (cameraType == 3) {
                    checkPhoto();
                }
            }
        } else {
            if (cameraType == 1) {
                openCamara();
            } else if (cameraType == 2) {
                takeVedio();
            } else if (cameraType == 3) {
                checkPhoto();
            }
        }
    }

    /**
     * 针对7.0版本作出的一些修改
     * <p>
     * 通过 FileProvider 创建一个 content 类型的 Uri
     *
     * @param file file
     * @return Uri
     */
    private Uri getUriForFile(File file) {
        Objects.requireNonNull(file);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(getContext(),
                    "org.cyridor.hello.jiamaprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    // 打开相机
    private void openCamara() {
        if (hasSdcard()) {
            MyFileUtil fileUtil = new MyFileUtil();
            File file = fileUtil.createIconFileJpg();
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            if (file != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(file));

            }
            filePath = file.getAbsolutePath();
            startActivityForResult(intent, TAKE_PHOTO_CODE);
        } else {
            ToastUtils.showShortToast(getContext(), "未找到存储卡");
        }
    }

    // 打开手机图片
    public void checkPhoto() {
        Intent i = new Intent(Intent.ACTION_PICK, null);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(i, CHECKPHOTO_CODE);
    }

    // 录制视频
    public void takeVedio() {
        MyFileUtil fileUtil = new MyFileUtil();
        // 获取视频文件：
        File file = fileUtil.createVideoFile();
        // Kept so the TAKE_VIDEO_CODE result can upload the recorded file.
        filePath = file.getAbsolutePath();
        // 调用相机拍摄：
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (file != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(file));
        }
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);             // 表示视频质量：0或1.1：高质量，0：低质量
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); //设置拍摄时常小于10秒
        startActivityForResult(intent, TAKE_VIDEO_CODE);
    }

    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
    }

    /**
     * Each request asks for a single permission, so only the first grant result is examined. A
     * granted camera permission moves on to the storage check, and a granted storage permission
     * resumes the action held in cameraType.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMARA_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWritePermission();
            } else {
                ToastUtils.showShortToast(getContext(), "您拒绝了相机权限");
            }
        } else if (requestCode == REQUEST_WRITE_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("flag", cameraType + "");
                if (cameraType == 1) {
                    openCamara();
                } else if (cameraType == 2) {
                    takeVedio();
                } else if (cameraType == 3) {
                    checkPhoto();
                }
            } else {
                ToastUtils.showShortToast(getContext(), "您拒绝了读写权限");
            }
        } else if (requestCode == WebViewUtils.STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This is the storage grant for the avatar flow; it reopens the image chooser
                // whose result returns as REQUEST_CODE_PICK_IMAGE.
                ChoosePhotoHelper.choose(this, WebViewUtils.REQUEST_CODE_PICK_IMAGE);
            } else {
                JMLog.i("storage permission deny");
            }
        }
    }

    /**
     * Photo and gallery requests (types 1 and 3) read TakePhotoParms, and video (type 2) reads
     * VideoInfo. With empty json the fields keep values from the previous request, though
     * cameraType is still updated and the permission chain still starts.
     */
    @Override
    public void useCamara(int types, String json) {
        if (!StringUtils.isEmpty(json)) {
            Log.e("jsonInfo=", json);
            if (types == 1 || types == 3) {
                final TakePhotoParms parms = gson.fromJson(json, TakePhotoParms.class);
                isCompress = parms.isCompression();
                upType = parms.getType();
                // For OSS uploads file_name becomes the destination name. In other modes imgUpUrl
                // keeps its old value, which initValue resets after each send.
                if (upType.equals("oss")) {
                    imgUpUrl = parms.getFile_name();
                }
                imgType = parms.getImage_type();
                isLocation = parms.isIsLocation();
                cropTitle = parms.getTitle();
                isCropping = parms.isCropping();
                // Width and height are read only when cropping. They go to CutterEditActivity as
                // the crop size.
                if (isCropping) {
                    imgWidth = parms.getWidth();
                    imgHeight = parms.getHeigth();
                }
            } else if (types == 2) {
                final VideoInfo parms = gson.fromJson(json, VideoInfo.class);
                imgUpUrl = parms.getVideoUrl();
                cropTitle = parms.getTitle();
            }
        }
        cameraType = types;
        //有传json数据，直接去拍照和录像
        if (types == 1 || types == 2) {
            checkCamaraPermission();
        } else if (types == 3) {
            checkWritePermission();
        }
    }

    @Override
    public void useScanner() {
        // The scanner's text comes back under SCAN_CODE and is passed to scan().
        startActivityForResult(new Intent(getContext(),ScanerActivity.class),SCAN_CODE);
    }

    private void deleteFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * The first block handles this fragment's own codes for both OK and non-OK results. The later
     * independent ifs handle the WebViewUtils flows. An early return in the gallery branch skips
     * every later block for that call.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PHOTO_CODE) {
                msg = "拍照成功";
                isTakePhoto = 1;
                isdelete = false;
                handleImage();
            } else if (requestCode == TAKE_VIDEO_CODE) {
                requestPicLocation = null;
                // Video results request a location fix every time, unlike photos, which request
                // one only when isLocation is set.
                requestPicLocation = TracingRoute.requestPicLocation();
                double lat = requestPicLocation.getLat();
                double lon = requestPicLocation.getLon();
                // Rounds through a formatted string to six decimals. For example, 31.23041617
                // formats to "31.230416" and is parsed back as 31.230416.
                requestPicLocation.setLat(Double.parseDouble(StringUtils.getDoublePrecision(lat, "0.000000")));
                requestPicLocation.setLon(Double.parseDouble(StringUtils.getDoublePrecision(lon, "0.000000")));
                // The value returned for the recorded file and the destination name becomes the
                // payload of the success callback.
                String videoPath = OssSaver.getInstance().syncVideoNamed(filePath, imgUpUrl);
                PhotoCallBack callBack = new PhotoCallBack("0", "录像成功", videoPath, gson.toJson(requestPicLocation), cropTitle);
                videoCallback(gson.toJson(callBack));
            } else if (requestCode == CHECKPHOTO_CODE) {
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    filePath = MyFileUtil.getFileRealPath(getContext(), uri);
                    String fileType = MyFileUtil.getFileType(filePath);
                    // GIF picks only raise a toast; the page receives no photoCallback for them.
                    if (fileType.equals("gif")) {
                        ToastUtils.showLongToast(getContext(), "不能选择gif图片");
                        return;
                    }
                    File file = new File(filePath);
                    if (!file.exists()) {
                        return;
                    }
                    msg = "选择照片成功";
                    isTakePhoto = 2;
                    isdelete = false;
                    handleImage();
                }
            } else if (requestCode == CROPIMG_BACK_CODE) {
                // The crop screen returns its output in the "path" extra. Setting isdelete makes
                // huidiao delete that cropped file once the page has it.
                filePath = data.getStringExtra("path");
                isdelete = true;
                huidiao();
            } else if (requestCode == SCAN_CODE) {
                scan(data.getStringExtra("data"));
            }
        } else {

            // Every cancellation reports code "1" with an empty payload, so the page can close its
            // pending request.
            if (requestCode == TAKE_PHOTO_CODE) {
                PhotoCallBack callBack;
                if (!StringUtils.isEmpty(upType) && upType.equals("oss")) {
                    callBack = new PhotoCallBack("1", "取消拍照", "", "", cropTitle);
                } else {
                    callBack = new PhotoCallBack("1", "取消拍照", "", "", cropTitle);
                }
                photoCallback(gson.toJson(callBack));
            } else if (requestCode == TAKE_VIDEO_CODE) {
                PhotoCallBack callBack = new PhotoCallBack("1", "录像取消", "", "", cropTitle);
                videoCallback(gson.toJson(callBack));
            } else if (requestCode == CHECKPHOTO_CODE) {
                Log.e("CHECKPHOTO_CODE", "放弃选择图片");
                PhotoCallBack callBack = new PhotoCallBack("1", "图片选择放弃", "", "", cropTitle);
                photoCallback(gson.toJson(callBack));
            } else if (requestCode == CROPIMG_BACK_CODE) {
                Log.e("CHECKPHOTO_CODE", "放弃裁剪图片");
                PhotoCallBack callBack = new PhotoCallBack("1", "放弃裁剪图片", "", "", cropTitle);
                photoCallback(gson.toJson(callBack));
            } else if (requestCode == SCAN_CODE) {
                ToastUtils.showShortToast(getContext(),"扫描失败");
                PhotoCallBack callBack = new PhotoCallBack("1", "扫描失败", "", "", "");
                // The failure JSON goes through scan(), so the page's scan function receives it as
                // a quoted string rather than an object.
                scan(gson.toJson(callBack));
            }
        }

        //从相册多选图片，然后上传到OSS
        if (requestCode == WebViewUtils.REQUEST_CODE_CHOOSE_POSTMESSAGE && resultCode == Activity.RESULT_OK) {
            LoadingDialog.getInstance().initLoadingDialogAndShow(context, "图片正在上传……");
            List<Uri> selectedUris = Matisse.obtainResult(data);
            final List<String> imageList = new ArrayList<>();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    boolean allUploaded = true;
                    for (int i = 0; i < selectedUris.size(); i++) {
                        Log.d("imageList", "run: " + selectedUris.get(i));
                        Bitmap image = null;
                        try {
                            image = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedUris.get(i));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String newPath = WebViewUtils.getNewPath(image);
                        // An empty path marks the batch as failed. The dialog closes with a toast,
                        // and the page receives no URLs even for images that did upload.
                        if (newPath.equals("")) {
                            allUploaded = false;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.getInstance().close();
                                    Toast.makeText(context, "选择图片失败，请重新选择", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            Log.d("imageList", "newPath: " + newPath);
                            String url = OssSaver.getInstance().syncImageNamed(newPath, imagePath, true);
                            Log.d("imageList", "url: " + url);
                            // Each URL is wrapped in double quotes, so the list's toString gives
                            // JSON-like text. Two URLs u1 and u2 give ["u1", "u2"], which is
                            // passed inside single quotes together with uploadImageTag.
                            imageList.add("\"" + url + "\"");
                        }
                    }
                    if (allUploaded) {
                        Log.d("imageList", "imageList: " + imageList.toString());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (web_view != null)
                                    web_view.loadUrl("javascript:web_returnImgUrl('" + imageList.toString() + "','" + uploadImageTag + "')");
                                LoadingDialog.getInstance().close();
                            }
                        });
                    }
                }
            });
        }

        //从文件中获取视频或语音，然后上传到OSS
        if ((WebViewUtils.VIDEO_FILE_PICKER_RESULT == requestCode || WebViewUtils.VOICE_FILE_PICKER_RESULT == requestCode) && resultCode == Activity.RESULT_OK) {
            // A null Uri stops the flow before any dialog opens. The file path is resolved here on
            // the main thread, and only the upload runs on the network pool.
            final Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                return;
            }
            LoadingDialog.getInstance().initLoadingDialogAndShow(context, "正在上传……");
            final String chooseFilePath = FileChooseUtil.getInstance(context).getChooseFileResultPath(uri);

            JMLog.d("选择文件返回：" + chooseFilePath);

            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    String url;
                    if (!StringUtils.isEmpty(chooseFilePath)) {
                        // requestCode selects the upload call. Both video and voice go to the
                        // imagePath destination set by the last uploadImage request.
                        if (WebViewUtils.VIDEO_FILE_PICKER_RESULT == requestCode) {
                            //上传视频
                            url = OssSaver.getInstance().syncVideo(chooseFilePath, imagePath);
                        } else {
                            //上传语音
                            url = OssSaver.getInstance().syncVoice(chooseFilePath, imagePath);
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.getInstance().close();
                                if (!StringUtils.isEmpty(url)) {
                                    ArrayList<String> fileUrl = new ArrayList<>(1);
                                    fileUrl.add("\"" + url + "\"");
                                    if (web_view != null)
                                        web_view.loadUrl("javascript:web_returnImgUrl('" + fileUrl.toString() + "','" + uploadImageTag + "')");
                                } else {
                                    Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        // An empty resolved path only closes the dialog; the page receives no
                        // reply.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.getInstance().close();
                            }
                        });
                    }
                }
            });
        }

        //发布页返回
        if (requestCode == WebViewUtils.CREATE_POSTING_CODE) {
            if (data.getIntExtra("code", 1) == 0) {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", "保存成功");
                result.put("redirect", data.getStringExtra("redirect"));
                Map<String, Object> map = new HashMap<>();
                map.put("code", 0);
                map.put("result", result);
                // Produces JSON such as {"code":0,"result":{"msg":"…","redirect":"…"}}. HashMap
                // does not fix the key order, and the text is passed to web_sendMessage inside
                // single quotes.
                String json = GsonUtils.gsonString(map);
                web_view.loadUrl("javascript:web_sendMessage('postingEnd','" + json + "')");
            } else {
                Map<String, Object> result = new HashMap<>();
                result.put("msg", "保存失败");
                result.put("redirect", data.getStringExtra("redirect"));
                Map<String, Object> map = new HashMap<>();
                map.put("code", 1);
                map.put("result", result);
                String json = GsonUtils.gsonString(map);
                web_view.loadUrl("javascript:web_sendMessage('postingEnd','" + json + "')");
            }
        }


        // Base64 images are joined with "|". Three images give A|B|C, and the empty-buffer check
        // keeps a separator off the front.
        if (requestCode == WebViewUtils.REQUEST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> pathLists = Matisse.obtainResult(data);
                StringBuilder base64Images = new StringBuilder();
                for (int i = 0; i < pathLists.size(); i++) {
                    String path = WebViewUtils.getRealPathFromUri(context, pathLists.get(i));
                    if (path != null) {
                        // Bounds passed to BitmapUtils to decode a reduced bitmap before encoding,
                        // which keeps the string handed to JavaScript smaller than the full image
                        // would make it.
                        Bitmap compressBitmap = BitmapUtils.decodeSampledBitmap(path, 1080, 4860);
                        String base64Img = Base64Img.bitmapToBase64(compressBitmap);
                        if (base64Img != null) {
                            if (base64Images.toString().equals("")) {
                                base64Images = new StringBuilder(base64Img);
                            } else {
                                base64Images.append("|").append(base64Img);
                            }
                        }
                    }
                }
                if (!StringUtils.isEmpty(base64Images.toString())) {
                    web_view.loadUrl("javascript:web_getBase64Img('" + base64Images.toString() + "','" + sendTag + "')");
                } else {
                    // '-1' is the sentinel for "no image": it is sent when no picture could be
                    // decoded and when the user cancels.
                    web_view.loadUrl("javascript:web_getBase64Img('-1','" + sendTag + "')");
                }
            } else {
                web_view.loadUrl("javascript:web_getBase64Img('-1','" + sendTag + "')");
            }
        }

        // 选择头像返回
        if (requestCode == WebViewUtils.REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        // requestCrop starts the crop under CROP_PIC and returns the Uri where the
                        // crop will be written. The page gets that Uri right away, and the
                        // CROP_PIC result later reads the finished file from mFileUri.
                        mFileUri = ChoosePhotoHelper.requestCrop(this, context, CROP_PIC, imageUri);
                        Log.d("mFileUri", "onActivityResult: " + mFileUri);
                        web_view.loadUrl("javascript:web_uploadImg('" + mFileUri + "','" + sendTag + "')");
                    } else {
                        web_view.loadUrl("javascript:web_uploadImg('-1','" + sendTag + "')");
                        JMLog.e("choose icon null path");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    JMLog.e("choose icon exception: " + e.getMessage());
                    web_view.loadUrl("javascript:web_uploadImg('-1','" + sendTag + "')");
                }
            } else {
                JMLog.w("choose icon fail: " + resultCode + "  data: null");
                web_view.loadUrl("javascript:web_uploadImg('-1','" + sendTag + "')");
            }
        }

        if (requestCode == CROP_PIC) {
            if (resultCode == Activity.RESULT_OK) {
                // An empty path returns silently, and the page receives no setMynic call.
                final String path = ChoosePhotoHelper.uri2Path(context, mFileUri);
                if (StringUtils.isEmpty(path)) return;
                JMLog.d("icon path: " + path);
                AppExecutors.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The file is Base64-encoded on the disk pool. The JSONObject's text is
                        // inserted unquoted, so the page receives an object such as
                        // {"picData":"…"}.
                        String picData = StringUtils.encodeBase64(new File(path));
                        final JSONObject object = new JSONObject();
                        try {
                            object.put("picData", picData);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (web_view != null)
                                        web_view.loadUrl("javascript:setMynic(" + object + ")");
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                JMLog.i("no icon choosed");
            }
        }
    }

    /**
     * Set by choosePhoto and choosePhotoMatisse and echoed in each reply, so the page can match a
     * result to the request that asked for it.
     */
    private String sendTag;

    /**
     * Links the pick result and the later CROP_PIC result; it holds the crop output Uri between
     * them.
     */
    private Uri mFileUri;

    /**
     * Opens the dialer with the number filled in; the user still places the call.
     */
    private void callPhone(String phoneNum) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(phoneNum));
        startActivity(intent);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * doAction runs before super.onResume and does nothing unless the page has finished loading.
     * The listener is registered again because the bridge delivers only to the currently
     * registered listener.
     */
    @Override
    public void onResume() {
        doAction();
        super.onResume();
        MtCommunityWebMessage.setMtCommunityWebListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clears routes that were not delivered while the fragment was visible, so a later resume does
     * not replay them.
     */
    @Override
    public void onStop() {
        super.onStop();
        action = null;
        state = null;
    }

    /**
     * After destroy, web_view is null. Posted tasks that check it for null skip their JavaScript
     * calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBasePresenter(communityP);
        MtCommunityWebMessage.removeMtCommunityWebListener(this);
        if (web_view != null)
            web_view.destroy();
        web_view = null;
    }

    /**
     * Resets the per-request photo parameters after a result is sent. isLocation, cropTitle, msg
     * and filePath are left unchanged.
     */
    private void initValue() {
        isCropping = false;
        isCompress = false;
        upType = "";
        imgType = "";
        imgUpUrl = "";
        imgWidth = 0;
        imgHeight = 0;
    }

    // do回退事件
    public boolean onKeyDown() {
        if (web_view != null && isCompleted && web_view.canGoBack()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                web_view.evaluateJavascript("javascript:web_backPressed()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            else
                web_view.loadUrl("javascript:web_backPressed()");

            return true;
        } else {
            return false;
        }
    }

    /**
     * The address currently loaded by onPageAddress; isSameHost also uses it to decide whether
     * links get the extra header.
     */
    private String baseUrl = newUrl;

    @Override
    public void onPageAddress(String address) {
        if (!StringUtils.isEmpty(address) && !address.equals(baseUrl)) {
            baseUrl = address;
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    web_view.loadUrl(baseUrl, getHead());
                }
            });
        }
    }

    /**
     * Builds headers for the page load: app key, account ID, token and a timestamp in whole
     * seconds (123456789 ms becomes "123456"). SignUtils then computes a signature from this map
     * and the secret and puts it in.
     */
    private HashMap<String, String> getHead() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", JMLogin.getInstance().getAppkey());
        map.put("accountID", MtNetUtil.getInstance().getAccountID());
        map.put("tokenCode", MtNetUtil.getInstance().getTokenCode());
        map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        SignUtils.genAndPutSign(map, JMLogin.getInstance().getSecret());
        return map;
    }

    @Override
    public void clearAllActivity() {
        JMLog.i("ccc clear");
        FragmentActivity activity = getActivity();
        if (activity != null) WebViewUtils.clearAllActivity(activity);
    }

    /**
     * Sends the user to the home screen with a HOME intent; the activity is not finished.
     */
    @Override
    public void exitActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * The transaction string goes to WechatBridge, whose transaction map dealWechatShareCb later
     * reports to the page.
     */
    @Override
    public void wechatShareText(String text, int to, String transaction) {
        WechatBridge.shareText(context, transaction, to, text);
    }

    @Override
    public void wechatShareImg(String img, int to, String transaction) {
        WechatBridge.shareImg(context, transaction, to, img);
    }

    @Override
    public void wechatSharePage(String url, int to, String title, String desc, String thumb) {
        WechatBridge.shareWebPage(context, url, to, title, desc, thumb);

    }

    /**
     * Sends each key and value of WechatBridge's transaction map to the page's wechat_share_cb,
     * one call per entry.
     */
    private void dealWechatShareCb() {
        if (!WechatBridge.getTransactionMap().isEmpty()) {
            for (Map.Entry<?, ?> entry : WechatBridge.getTransactionMap().entrySet()) {
                web_view.evaluateJavascript("javascript:wechat_share_cb('" + entry.getKey() + "','" + entry.getValue() + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        }
    }

    private String key;
    private String value;

    /**
     * Stores the header name and token that shouldOverrideUrlLoading adds to same-host http links.
     */
    @Override
    public void setCurrKV(String key, String token) {
        this.key = key;
        this.value = token;
    }

    /**
     * Returns false when base or the link's host is null; otherwise it compares the hosts ignoring
     * case.
     */
    private static boolean isSameHost(String url, String base) {
        if (base == null) return false;
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(base).getHost());
    }

    @Override
    public void choosePhotoMatisse(String tag, int maxNum) {
        // The tag is stored before the picker opens because the reply arrives later, in
        // onActivityResult.
        this.sendTag = tag;
        WebViewUtils.choosePhotoMatisse(this, maxNum);
    }

    @Override
    public void choosePhoto(String tag) {
        this.sendTag = tag;
        FragmentActivity activity = getActivity();
        if (activity != null) WebViewUtils.choosePhoto(activity, this);
    }

    /**
     * Set by uploadImage and read when its results return. The tag is echoed to web_returnImgUrl,
     * and imagePath is the destination for image, video and voice uploads.
     */
    private String uploadImageTag = "";
    private String imagePath = "";
    private String uploadType = "";

    @Override
    public void uploadImage(String json) {
        Log.d("jsonInfo", "uploadImage: " + json);
        int maxNum = 1;
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("tag")) {
                uploadImageTag = jsonObject.getString("tag");
            }
            if (jsonObject.has("number")) {
                maxNum = Integer.parseInt(jsonObject.getString("number"));
            }
            if (jsonObject.has("imagePath")) {
                imagePath = jsonObject.getString("imagePath");
            }
            if (jsonObject.has("type")) {
                uploadType = jsonObject.getString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebViewUtils.uploadImage(this, uploadType, maxNum);
    }

    @Override
    public void czbGasWeb(String phoneNumber) {
        // The Activity start is posted to mHandler rather than run on the calling thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, WebPageNavigationActivity.class);
                intent.putExtra("key_p", phoneNumber);
                startActivity(intent);
            }
        });
    }

    @Override
    public void xwanWeb() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, AdListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void postMssage(String type, int maxNum, String time, int authority, String atList,
                           int showPay, int addPay, int confirmPay, int share, int comment) {
        WebViewUtils.postMssage(context, type, maxNum, time, authority, atList,
                showPay, addPay, confirmPay, share, comment);
    }

    @Override
    public void savePhoto(String imgUrl) {
        WebViewUtils.savePhoto(context, imgUrl, web_view);
    }

    @Override
    public void saveVoice(String voiceUrl) {
        WebViewUtils.saveVoice(context, voiceUrl);
    }

    @Override
    public void openMap(String location) {
        WebViewUtils.openMap(context, location);
    }

    @Override
    public void createPosting(String json) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            WebViewUtils.createPosting(activity, this, json);
        }
    }

    @Override
    public String getVersion() {
        return WebViewUtils.getVersion(context);
    }

    @Override
    public void identityAuthentication(String address) {

    }

    @Override
    public void initFullScreen() {

    }

    @Override
    public void userDetail(String accountId) {
        FriendDetailActivity.start(context, accountId, 3, null);
    }

    @Override
    public String determineNetwork() {
        return WebViewUtils.determineNetwork(context);
    }

    @Override
    public void showRewardVideo(String info) {
        WebViewUtils.showRewardVideo(context, web_view, info);
    }

    @Override
    public void showFullScreen(String info) {
        WebViewUtils.showFullScreen(context, web_view, info);
    }

    @Override
    public void showInteraction(String info) {
        WebViewUtils.showInteraction(context,info);
    }

    @Override
    public void openMiniProgram(String info) {
        WebViewUtils.openMiniProgram(context,info);
    }

    @Override
    public void miniShare(String sharePageUrl, String shareTitle, String shareImg) {
        WebViewUtils.miniShare(context,sharePageUrl,shareTitle,shareImg);
    }

    @Override
    public void gotoChat() {
        startActivity(new Intent(context, ChatActivity.class));
    }

    @Override
    public void finishPage() {
        // Matches the host by simple class name. Inside ImMainActivity the page is sent to
        // /socIndex once the WebView processes the post, and ImMainActivity.start runs with 0 and
        // an empty string. Any other host handles the request as a back press.
        if (Objects.requireNonNull(getActivity()).getClass().getSimpleName().equals(ImMainActivity.class.getSimpleName())) {
            web_view.post(new Runnable() {
                @Override
                public void run() {
                    redirectTo("/socIndex");
                }
            });
            ImMainActivity.start(getContext(), 0, "");
        } else {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void toAuth(String reqJson) {
        // Empty requests are only logged.
        if (TextUtils.isEmpty(reqJson)) {
            JMLog.d("toAuth json=" + reqJson);
            return;
        }
        JsonObject request = new JsonParser().parse(reqJson).getAsJsonObject();
        final String toAppKey = request.get("toAppKey").getAsString();
        final String scope = request.get("scope").getAsString();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Fetched on the network pool. A code other than "0" ends the request without any
                // reply to the page.
                JsonUtils.Result appInfoResult = NetWrapper.getAppInfo(toAppKey);
                if (!"0".equals(appInfoResult.code)) {
                    return;
                }

                Map requesterInfo = GsonUtils.gsonToMaps(appInfoResult.msg, Object.class);
                String appKey = (String) requesterInfo.get("appKey");
                // The dialog appears only when the returned appKey matches the requested toAppKey.
                if (toAppKey.equals(appKey)) {
                    final String scopeSuggest = H5PermissionPop.parseScopeType(scope);
                    showH5PermissionDia(toAppKey, scope, scopeSuggest, requesterInfo);
                }

            }
        });


    }

    @Override
    public void showBottom() {
        if (cb != null)
            cb.show();
    }

    @Override
    public void hideBottom() {
        if (cb != null)
            cb.hide();
    }

    /**
     * Removes the playback overlay when one exists and the fragment still has an activity.
     */
    public void stopVoice() {
        FragmentActivity activity = getActivity();
        if (playbackView != null && activity != null) {
            playbackView.removeRecordView(activity, rootLayout);
        }
    }

    @Override
    public void playVoice(final String path) {
        if(StringUtils.isEmpty(path)) return;
        // Current playback stops right away, while overlay removal and the new start are posted to
        // the main thread. This keeps the old overlay from staying on screen alongside the new
        // one.
        VoiceManager.getInstance().stopPlay();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopVoice();
                VoiceManager.getInstance().playVoice(path, new PlaybackCallback());
            }
        });
    }

    /**
     * Player callbacks may come from other threads, so every view change is posted to the main
     * thread. onPrepare creates the overlay view once and reuses it afterwards.
     */
    private class PlaybackCallback implements Player.OnPlayingListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onPrepare() {
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    if (playbackView == null) playbackView = new WebPlayView();
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        playbackView.addRecordView(activity, rootLayout);
                    }
                }
            });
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
        public void onSystemError(final String path) {
            AppExecutors.getInstance().mainThread().post(new Runnable() {
                @Override
                public void run() {
                    stopVoice();
                }
            });
            // After a system error the same path is retried with localPlay on the network pool,
            // with a new callback so the overlay logic repeats.
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    VoiceManager.getInstance().localPlay(path, new PlaybackCallback());
                }
            });
        }
    }

    /**
     * Adds a location when requested, then chooses one path: crop in CutterEditActivity (the
     * result returns as CROPIMG_BACK_CODE), compress when over 500 KB, or send unchanged. Every
     * path ends in huidiao, either directly or after the crop or compression finishes.
     */
    private void handleImage() {
        if (isLocation) {
            requestPicLocation = TracingRoute.requestPicLocation();
            double lat = requestPicLocation.getLat();
            double lon = requestPicLocation.getLon();
            requestPicLocation.setLat(Double.parseDouble(StringUtils.getDoublePrecision(lat, "0.000000")));
            requestPicLocation.setLon(Double.parseDouble(StringUtils.getDoublePrecision(lon, "0.000000")));
        }
        // The rotation is only logged; it does not change how the image is processed.
        JMLog.d("select photo rotateValue:" + readPictureDegree(filePath));
        if (isCropping) {
            Intent intent = new Intent(getContext(), CutterEditActivity.class);
            intent.putExtra("width", imgWidth);
            intent.putExtra("height", imgHeight);
            intent.putExtra("cropTitle", cropTitle);
            intent.putExtra("iscompress", isCompress);
            intent.putExtra("filePath", filePath);
            startActivityForResult(intent, CROPIMG_BACK_CODE);
        } else if (isCompress) {
            File img = new File(filePath);
            long length = img.length();
            // 500 * 1024 = 512000 bytes. A 600 KB photo is compressed with a 500 KB target, while
            // a 400 KB photo goes straight to huidiao.
            if (length > 500 * 1024) {
                ImageCompress.with(getContext()).load(filePath).setCompressMaxSize(500).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (isTakePhoto == 1 && isdelete) {
                        }
                        if (file != null) {
                            filePath = file.getAbsolutePath();
                        }
                        // The compressed copy is a new file, so isdelete is set so that huidiao
                        // deletes it after sending. If compression fails, the original file is
                        // sent instead.
                        isdelete = true;
                        huidiao();
                    }

                    @Override
                    public void onError(Throwable e) {
                        huidiao();
                    }
                }).launch();
            } else {
                huidiao();
            }
        } else {
            huidiao();
        }
    }

    /**
     * In "oss" mode the file is uploaded under imgUpUrl, or under "cyridor" when none was given,
     * and the result becomes the payload. Otherwise the file is sent inline as a data URI. It runs
     * initValue after sending and deletes the file only when isdelete is set.
     */
    private void huidiao() {
        PhotoCallBack callBack;
        if (!StringUtils.isEmpty(upType) && upType.equals("oss")) {
            if (StringUtils.isEmpty(imgUpUrl)) {
                imgUpUrl = "cyridor";
            }
            String imageData = OssSaver.getInstance().syncImageNamed(filePath, imgUpUrl, false);
            if (isLocation) {
                callBack = new PhotoCallBack("0", msg, imageData, gson.toJson(requestPicLocation), cropTitle);
            } else {
                callBack = new PhotoCallBack("0", msg, imageData, "", cropTitle);
            }
        } else {
            // The type parts come from the page's request. imgType "jpeg" with upType "base64"
            // gives data:image/jpeg;base64,… followed by the encoded file.
            String imageData = "data:image/" + imgType + ";" + upType + "," + Base64Img.imageToBase64(filePath);
            if (isLocation) {
                callBack = new PhotoCallBack("0", msg, imageData, gson.toJson(requestPicLocation), cropTitle);
            } else {
                callBack = new PhotoCallBack("0", msg, imageData, "", cropTitle);
            }
        }
        photoCallback(gson.toJson(callBack));
        initValue();
        if (isdelete) {
            // filePath survives initValue, so the file just sent can still be deleted here.
            deleteFile(new File(filePath));
        }
    }

    /**
     * 读取照片旋转角度
     *
     * @param path 照片路径
     * @return 角度
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            JMLog.e("readPictureDegree : orientation = " + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    private void showH5PermissionDia(final String h5AppKey, final String scope, final String permissionContent, final Map<String, String> reqAppInfo) {
        // Shows the dialog only while the fragment is resumed and visible; otherwise the request
        // is dropped without a reply. It is posted because toAuth calls it from the network pool.
        if (this.isResumed() && this.isVisible() && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new H5PermissionPop().showPopupWindow(context, rootLayout, h5AppKey, scope, permissionContent, reqAppInfo, new H5PermissionPop.AuthCallback() {
                        @Override
                        public void authAccept(String authCode) {
                            responseH5Auth(true, authCode);
                        }

                        @Override
                        public void authDeny() {
                            responseH5Auth(false, "");
                        }
                    });

                }
            });
        }
    }

    private void responseH5Auth(boolean agree, String code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The code is inserted unquoted. On deny the empty string gives toAuth_callback(),
                // so the page receives undefined.
                web_view.evaluateJavascript("javascript:toAuth_callback(" + code + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
            }
        });
    }

}
