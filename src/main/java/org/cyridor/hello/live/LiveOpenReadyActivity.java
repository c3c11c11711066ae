/*
 * Prepares and starts a live broadcast: the user picks one or more topic tags, enters a title and
 * chooses a cover image, then a stream is requested and the anchor screen opened. The cover takes
 * two activity results: the gallery pick gives a file path, which is sent to a 500 by 500 crop
 * screen, and the path that screen returns is shown as the cover. On submit the input is checked,
 * the cover uploaded and the stream requested on the network pool, with the reply handled on the
 * main thread. When the server reports a session that is not new, that session is closed and the
 * user is asked to try again instead of going on.
 */
package org.cyridor.hello.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.dcloud.gps.GpsUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.luck.picture.lib.tools.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.interfaces.NetWorkInterface;
import org.cyridor.hello.chat.utils.RepeatUtils;
import org.cyridor.hello.cropper.cutter.CutterEditActivity;
import org.cyridor.hello.live.model.StartLiveModel;
import org.cyridor.hello.util.MyFileUtil;
import org.cyridor.hello.util.ToastUtils;
import org.cyridor.hello.view.taglayout.FlowLayout;
import org.cyridor.hello.view.taglayout.TagAdapter;
import org.cyridor.hello.view.taglayout.TagFlowLayout;

/**
 * 开启直播
 */
public class LiveOpenReadyActivity extends BaseCompatActivity {

    /**
     * Request codes that tell the gallery result apart from the crop result in onActivityResult.
     */
    private final int CHECKPHOTO_CODE = 6666;
    private final int CROPIMG_BACK_CODE = 5555;
    /**
     * Always true, so handleImage always goes on to the crop screen.
     */
    private final boolean isCropping = true;
    /**
     * Upload key for the cover, built on the first upload and reused by later uploads from this
     * activity.
     */
    private String imgUpUrl;
    /**
     * Path of the latest picked file, replaced by the cropped file's path when cropping returns;
     * submission treats a non-empty value as a chosen cover.
     */
    private String filePath;
    /**
     * Kept so onDestroy can recycle the decoded preview.
     */
    Bitmap bm;
    TagFlowLayout mTagFlowLayout;
    ImageView mImgCover;
    EditText mEdLiveTitle;
    View mViewSelectCover;
    List<String> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_open_ready);

        final LayoutInflater inflater = LayoutInflater.from(this);
        mViewSelectCover = findViewById(R.id.rl_select_cover);
        mTagFlowLayout = findViewById(R.id.tag_flow);
        mImgCover = findViewById(R.id.img_cover);
        mEdLiveTitle = findViewById(R.id.ed_live_title);

        // Selected positions from the flow layout index into this list when tags are joined on
        // submit, so the order here decides which label each position sends.
        tags = new ArrayList<>();
        tags.add("路况");
        tags.add("货源");
        tags.add("解乏");
        tags.add("闲聊");
        tags.add("路线");
        tags.add("互助");

        mTagFlowLayout.setAdapter(new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) inflater.inflate(R.layout.item_tag, mTagFlowLayout, false);
                tv.setText(o);
                return tv;
            }
        });
    }


    public void selectPhoto(View view) {
        Intent intentPick = new Intent(Intent.ACTION_PICK, null);
        intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentPick, CHECKPHOTO_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop leaves the current cover as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CHECKPHOTO_CODE:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                filePath = MyFileUtil.getFileRealPath(this, uri);
                String fileType = MyFileUtil.getFileType(filePath);
                // GIF files are refused with a toast before cropping; a path whose file does not
                // exist is dropped without a message.
                if (fileType.equals("gif")) {
                    ToastUtils.showLongToast(this, "不能选择gif图片");
                    return;
                }
                File checkfile = new File(filePath);
                if (!checkfile.exists()) {
                    return;
                }
                handleImage();
                break;
            case CROPIMG_BACK_CODE:
                // The crop screen returns its output path in the "path" extra, which replaces the
                // picked path.
                filePath = data.getStringExtra("path");
                showCover();
                break;
        }
    }

    /**
     * 照片回传，处理图片
     */
    private void handleImage() {
        // The rotation is only read and logged; it is not passed to the crop screen.
        int rotateValue = BitmapUtils.readPictureDegree(this, filePath);
        JMLog.d("select photo rotateValue:" + rotateValue);
        if (isCropping) {
            Intent intent = new Intent(this, CutterEditActivity.class);
            intent.putExtra("width", 500);
            intent.putExtra("height", 500);
            intent.putExtra("cropTitle", "直播封面");
            intent.putExtra("iscompress", false);
            intent.putExtra("filePath", filePath);
            startActivityForResult(intent, CROPIMG_BACK_CODE);
        }
    }

    private String uploadCover() {
        if (StringUtils.isEmpty(imgUpUrl)) {
            Calendar calendar = Calendar.getInstance();
            // Month is Calendar's 0-based value plus one and is not zero-padded, and year and
            // month are joined with no separator before the day and a random UUID.
            imgUpUrl = String.format("images/lives/cover/%s%s/%s/%s",
                    calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1)
                    , calendar.get(Calendar.DAY_OF_MONTH), UUID.randomUUID());
        }
        // Called from the network pool in networkOpenLive; the returned string is sent as the
        // cover in the start request.
        return OssSaver.getInstance().syncImageNamed(filePath, imgUpUrl, true);
    }

    private void showCover() {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels.
        options.inSampleSize = 2;
        bm = BitmapFactory.decodeFile(filePath, options);
        mImgCover.setImageBitmap(bm);
        // The first cover swaps the picker placeholder for the image; later covers only replace
        // the bitmap.
        if (mImgCover.getVisibility() == View.GONE) {
            mViewSelectCover.setVisibility(View.GONE);
            mImgCover.setVisibility(View.VISIBLE);
        }
    }


    public void networkOpenLive(View view) {
        // RepeatUtils.check with the key "open_live" and 3000 gates repeated taps; when it returns
        // true the submit is refused with a retry toast.
        if (RepeatUtils.check("open_live", 3000)) {
            ToastUtils.showShortToast(this, getString(R.string.try_again_later));
            return;
        }
        if (mTagFlowLayout.getSelectedList().size() == 0) {
            ToastUtils.showShortToast(this, "请至少选择一个话题");
            return;
        }
        String liveTitle = mEdLiveTitle.getText().toString().trim();
        if (TextUtils.isEmpty(liveTitle)) {
            ToastUtils.showShortToast(this, "请输入直播标题");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showShortToast(this, "请上传直播封面");
            return;
        }
        // Selected tags are joined with commas and the trailing comma removed, e.g. positions 0
        // and 3 give the first and fourth labels with one comma between; the size check above
        // means there is always a comma to delete.
        StringBuilder tagContent=new StringBuilder();
        for (Integer position : mTagFlowLayout.getSelectedList()) {
            tagContent.append(tags.get(position));
            tagContent.append(",");

        }
        tagContent.deleteCharAt(tagContent.length()-1);
        // Sent as longitude then latitude, separated by a comma.
        String currentLocation = GpsUtils.getLon() + "," + GpsUtils.getLat();
        // Upload and start request both run off the main thread, so the upload result is ready
        // before the stream is requested.
        AppExecutors.getInstance().networkIO().execute(() -> {
            String cover=uploadCover();
            startLive(liveTitle,tagContent.toString(),currentLocation,cover);
        });
    }

    private void startLive(String liveTitle,String liveTags,String liveLocation,String cover) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.getLiveStream(liveTitle, 1,cover, liveTags,true, liveLocation);
            AppExecutors.getInstance().mainThread().post(() -> {
                // With code "0", result.msg holds the StartLiveModel JSON; with any other code msg
                // itself is shown as the error toast.
                if ("0".equals(result.code)) {
                    StartLiveModel startLiveModel = GsonUtils.gsonToBean(result.msg, StartLiveModel.class);
                    // For a session that is not new, the toast asking to retry appears once the
                    // close call returns, whatever its result, and this screen stays open.
                    if(!startLiveModel.isIsNew()){
                        // 不是新建的直播，先关闭该直播
                        liveExitRoom(startLiveModel.getLiveID(), new NetWorkInterface() {
                            @Override
                            public void onResult(JsonUtils.Result result) {
                                ToastUtils.showShortToast(LiveOpenReadyActivity.this, "校验错误，请再试一次!");
                            }
                        });
                        return;
                    }
                    // A new session hands its push URL, live ID and channel to the anchor screen,
                    // and this screen finishes so back does not return to it.
                    Intent intent = new Intent(this, LiveAnchorHomeActivity.class);
                    intent.putExtra("pushStreamUrl", startLiveModel.getPushStreamUrl());
                    intent.putExtra("liveID", startLiveModel.getLiveID());
                    intent.putExtra("channelID", startLiveModel.getLiveChannel());
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtils.showShortToast(this, result.msg);
                }
            });
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the preview bitmap to free its pixel memory once the activity is destroyed.
        if (null != bm) {
            bm.recycle();
            bm = null;
        }
    }

    /**
     * Closes the given session on the network pool and hands the raw result to the callback on the
     * main thread.
     */
    public void liveExitRoom(final String liveId, final NetWorkInterface nwi) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            JsonUtils.Result result = NetWrapper.closeLive(liveId);
            AppExecutors.getInstance().mainThread().post(() -> {
                nwi.onResult(result);
            });
        });
    }

    /**
     * Click handler that closes the screen; the View parameter matches a layout onClick binding.
     */
    public void finish(View view) {
        finish();
    }

}
