/*
 * Activity that collects a name, an ID card number and photos of the card's front and back. It
 * submits them for anchor certification. Each photo is picked from the gallery and uploaded on the
 * networkIO executor to a fixed object key under the account ID. Back on the main thread, the
 * returned URL is stored and a preview is decoded from the local file. networkCommit checks the
 * name and the card number, then sends them with the two stored URLs; checkCertification reports
 * the result and closes the activity on success.
 */
package org.cyridor.hello.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import java.io.File;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.utils.RepeatUtils;
import org.cyridor.hello.util.IdentityUtils;
import org.cyridor.hello.util.MyFileUtil;
import org.cyridor.hello.util.ToastUtils;

public class AnchorAuthActivity extends BaseCompatActivity {

    /**
     * 相册选择 身份证正面
     */
    private final int REQUEST_SELECT_CARD_FRONT_CODE = 6666;

    /**
     * 相册选择 身份证反面
     */
    private final int REQUEST_SELECT_CARD_BACK_CODE = 7777;
    /**
     * A result with this request code copies the "path" extra into frontFilePath, without
     * uploading or showing a preview.
     */
    private final int CROPIMG_BACK_CODE = 5555;

    private final boolean isCropping = false;

    ImageView mIvCoverFront;
    ImageView mIvCoverFrontTip;
    TextView mTvCoverFrontTip;
    ImageView mIvCoverBack;   // 身份证反面封面
    ImageView mIvCoverBackTip;
    TextView  mTvCoverBackTip;
    EditText  mEdName;      // 名字
    EditText  mEdCardID;    // 身份证ID

    /**
     * Local file paths of the picked images. The preview methods decode these paths, and the
     * upload methods read them.
     */
    private String frontFilePath;
    private String backFilePath;
    /**
     * URLs returned by the uploads; networkCommit sends whatever values these hold when it runs.
     */
    private String frontUrl;
    private String backUrl;

    /**
     * Object key of the latest upload; each upload overwrites it.
     */
    private String imgUpUrl;

    /**
     * Holds only the most recently decoded preview; onDestroy recycles it.
     */
    Bitmap bm;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_anchor_auth);
        mIvCoverFront = findViewById(R.id.iv_card_front);
        mIvCoverFrontTip = findViewById(R.id.iv_card_front_tip);
        mTvCoverFrontTip = findViewById(R.id.tv_card_front_tip);
        mIvCoverBack = findViewById(R.id.iv_card_back);
        mIvCoverBackTip = findViewById(R.id.iv_card_back_tip);
        mTvCoverBackTip = findViewById(R.id.tv_card_back_tip);
        mEdName = findViewById(R.id.ed_name);
        mEdCardID = findViewById(R.id.ed_id_code);
    }

    // 选择身份证封面
    public void selectCardPhoto(View v) {
        // The view's tag picks the side: 1 is the front and 2 is the back. Other numbers start
        // nothing, and a non-numeric tag makes parseInt throw NumberFormatException.
        if (v.getTag() == null) {
            return;
        }
        int choseType = Integer.parseInt(v.getTag().toString());
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // Picks any image type from external media; GIFs are rejected after the pick, in
        // onActivityResult.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (choseType == 1) {
            startActivityForResult(intent, REQUEST_SELECT_CARD_FRONT_CODE);
        } else if (choseType == 2) {
            startActivityForResult(intent, REQUEST_SELECT_CARD_BACK_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or otherwise not OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                case CROPIMG_BACK_CODE:
                    frontFilePath = data.getStringExtra("path");
                    break;
                case REQUEST_SELECT_CARD_FRONT_CODE://正面
                    if (data == null) {
                        return;
                    }
                    uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    frontFilePath = MyFileUtil.getFileRealPath(this, uri);
                    // The path is stored before this check, so a rejected GIF still leaves its
                    // path in frontFilePath.
                    if (MyFileUtil.getFileType(frontFilePath).equals("gif")) {
                        ToastUtils.showLongToast(this, "不能选择gif图片");
                        return;
                    }
                    File file = new File(frontFilePath);// 检查一下图片是否存在
                    if (!file.exists()) {
                        return;
                    }

                    // The upload call returns its URL directly, so it runs off the main thread.
                    // The field assignment and the preview are posted back because they touch
                    // views.
                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String url = uploadFrontCover();
                            AppExecutors.getInstance().mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    frontUrl = url;
                                    showFrontCover();
                                }
                            });
                        }
                    });
                    break;
                case REQUEST_SELECT_CARD_BACK_CODE://反面
                    if (data == null) {
                        return;
                    }
                    uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    backFilePath = MyFileUtil.getFileRealPath(this, uri);
                    if (MyFileUtil.getFileType(backFilePath).equals("gif")) {
                        ToastUtils.showLongToast(this, "不能选择gif图片");
                        return;
                    }
                    // Reuses the file variable declared in the front case, because switch cases
                    // share one scope.
                    file = new File(backFilePath);// 检查一下图片是否存在
                    if (!file.exists()) {
                        return;
                    }

                    AppExecutors.getInstance().networkIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            final String url = uploadBackCover();
                            AppExecutors.getInstance().mainThread().post(new Runnable() {
                                @Override
                                public void run() {
                                    backUrl = url;
                                    showBackCover();
                                }
                            });
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private String uploadFrontCover() {
        String userID = com.cyridor.library.profile.MtNetUtil.getInstance().getAccountID();
        // For account "42", this gives "userAuthenticationPic/42/live/42_idcard_front.jpg".
        // Picking the front again uploads to the same key.
        imgUpUrl = String.format("userAuthenticationPic/%s/live/%s_idcard_front.jpg", userID, userID);
        return OssSaver.getInstance().syncImageNamed(frontFilePath, imgUpUrl, false);

    }
    private String uploadBackCover() {
        String userID = com.cyridor.library.profile.MtNetUtil.getInstance().getAccountID();
        // Same scheme as the front, with the "_idcard_back.jpg" suffix.
        imgUpUrl = String.format("userAuthenticationPic/%s/live/%s_idcard_back.jpg", userID, userID);
        return OssSaver.getInstance().syncImageNamed(backFilePath, imgUpUrl, false);
    }

    // 显示正面封面
    private void showFrontCover() {
        // Returns without changing the preview when no front path was set.
        if (TextUtils.isEmpty(frontFilePath)) {
            return;
        }
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // A sample size of 2 halves both dimensions, so a 4000x3000 photo decodes to 2000x1500, a
        // quarter of the pixels.
        bfOptions.inSampleSize = 2;
        bm = BitmapFactory.decodeFile(frontFilePath, bfOptions);
        mIvCoverFront.setImageBitmap(bm);
        // Hides the placeholder icon and its hint once the photo is shown.
        mIvCoverFrontTip.setVisibility(View.GONE);
        mTvCoverFrontTip.setVisibility(View.GONE);

        mIvCoverFront.setVisibility(View.VISIBLE);
    }

    // 显示反面封面
    private void showBackCover() {
        if (TextUtils.isEmpty(backFilePath)) {
            return;
        }
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        bfOptions.inSampleSize = 2;
        bm = BitmapFactory.decodeFile(backFilePath, bfOptions);
        mIvCoverBack.setImageBitmap(bm);
        mIvCoverBackTip.setVisibility(View.GONE);
        mTvCoverBackTip.setVisibility(View.GONE);

        mIvCoverBack.setVisibility(View.VISIBLE);
    }

    public void networkCommit(View v) {
        // A true result from RepeatUtils.check for this key and 3000 stops the submit with a
        // retry-later toast.
        if (RepeatUtils.check("anchor_auth_check", 3000)) {
            ToastUtils.showShortToast(this, getString(R.string.try_again_later));
            return;
        }

        final String name = mEdName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(this, "请输入姓名");
            return;
        }
        final String cardID = mEdCardID.getText().toString();
        // The number must pass IdentityUtils.validateCard; the name only has to be non-empty.
        if (!IdentityUtils.validateCard(cardID)) {
            ToastUtils.showShortToast(this, "身份证号不合法");
            return;
        }
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; checkCertification moves the result handling to the
                // main thread.
                final JsonUtils.Result result = NetWrapper.certification(name, cardID, frontUrl, backUrl);
                checkCertification(result);
            }
        });
    }

    public void checkCertification(final JsonUtils.Result result) {
        // The post is needed because this method is called from the networkIO thread. Code "0"
        // shows a success toast and finishes; every other code shows the same failure toast.
        AppExecutors.getInstance().mainThread().post(new Runnable() {
            @Override
            public void run() {
                if ("0".equals(result.code)) {
                    ToastUtils.showShortToast(AnchorAuthActivity.this, "认证成功");
                    finish();
                } else {
                    ToastUtils.showShortToast(AnchorAuthActivity.this, "认证失败,请检查身份证照片");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the last decoded preview when the activity is destroyed.
        if (bm != null) {
            bm.recycle();
            bm = null;
        }
    }

    /**
     * Overload that takes a View, so a layout click can close the activity.
     */
    public void finish(View v) {
        finish();
    }

}
