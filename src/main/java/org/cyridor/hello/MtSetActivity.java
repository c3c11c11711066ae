/*
 * Settings screen with a header, the user's round avatar and three image-and-text buttons:
 * personal data, product and exit. All of them are sized from the screen width and height that
 * MtBaseActivity measures. initViews sizes the header, loads the avatar and builds the buttons.
 * onResume reloads the avatar every time the screen returns. Clicks go through the public onClick,
 * which opens a screen, finishes, or logs out. The static instance lets finishActivity close the
 * screen from outside.
 */
package org.cyridor.hello;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.PersistenceProfile;
import org.cyridor.commonlibrary.aty.ActivityCollector;

import com.cyridor.library.StringUtils;

import org.cyridor.hello.util.MtShardUtil;

import org.cyridor.hello.service.MtBootService;
import org.cyridor.hello.view.MtImageTextButton;
import org.cyridor.hello.view.MtRoundImageView;

public class MtSetActivity extends MtBaseActivity {

    public MtRoundImageView avatarView;
    /**
     * Kept as a field because onResume reuses its width when requesting the avatar.
     */
    public RelativeLayout.LayoutParams avatarParams;

    public static MtSetActivity instance;
    /**
     * Rounds to the nearest pixel by adding 0.5 before the truncating cast: 10 dp at density 2.75
     * gives 27.5 + 0.5 = 28 pixels.
     */
    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    private void setupButtonLayout(MtImageTextButton button) {

        // The cast requires each button's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) button.getLayoutParams());


        // Three fifths of the space below the header. With height 1920 and density 3, 10 dp is 30,
        // so (1920 - (274 + 30)) * 3 / 5 = 969 pixels; the width is a quarter of the screen.
        layoutParams.height = (height - (height / 7 + dip2px(this, 10))) * 3 / 5;
        layoutParams.width = width / 4;
        layoutParams.leftMargin = dip2px(this, 10);
        layoutParams.rightMargin = dip2px(this, 10);
        layoutParams.bottomMargin = dip2px(this, 10);
    }

    private void setupButtonContent(MtImageTextButton button) {
        final ImageView imageView = (ImageView) button.findViewById(R.id.img);
        final TextView textView = (TextView) button.findViewById(R.id.tv);

        String content = null;
        int imgResource = 0;

        switch (button.getId()) {
            case R.id.itb_user:
                content = getString(R.string.personal_data);
                imgResource = R.drawable.personal_data;
                break;
            case R.id.itb_product:
                content = getString(R.string.about_product);
                imgResource = R.drawable.product;
                break;
            case R.id.itb_close:
                content = getString(R.string.exit_app);
                imgResource = R.drawable.exit;
                break;
        }

        // An id outside the three cases leaves imgResource at 0 and content null, so the views are
        // left untouched.
        if ( imgResource == 0) {
            return;
        }

        // A string that resolves to empty also leaves both the image and the text unchanged.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        imageView.setImageResource(imgResource);
        textView.setText(content);
    }

    /**
     * All three buttons are sized before they are filled; the layout must contain all three ids,
     * or setupButtonLayout gets a null view.
     */
    private void setupButtons() {

        MtImageTextButton userButton = (MtImageTextButton) findViewById(R.id.itb_user);
        MtImageTextButton productButton = (MtImageTextButton) findViewById(R.id.itb_product);
        MtImageTextButton closeButton = (MtImageTextButton) findViewById(R.id.itb_close);
        setupButtonLayout(userButton);
        setupButtonLayout(productButton);
        setupButtonLayout(closeButton);
        setupButtonContent(userButton);
        setupButtonContent(productButton);
        setupButtonContent(closeButton);

    }

    /**
     * Clears instance right after finish, so a second call does nothing even before onDestroy
     * runs.
     */
    public static void finishActivity() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    /**
     * Clears MtShardUtil data, broadcasts a close-connect action and a connect-success action
     * whose connect extra is false, and stops MtBootService. It then finishes this screen and the
     * main screen, clears the collector's stack, and clears the persisted profile last.
     */
    private  void logout(){
        MtShardUtil.clear(this);
        Intent closeConnectIntent = new Intent("android.intent.action.ACTION_MT_CLOSE_CONNECT");
        sendBroadcast(closeConnectIntent);
        Intent connectStateIntent = new Intent("android.intent.action.ACTION_MT_CONNECT_SUCCESS");
        connectStateIntent.putExtra("connect" ,false);
        sendBroadcast(connectStateIntent);

        Intent bootServiceIntent = new Intent(this, MtBootService.class);
        stopService(bootServiceIntent);
        finish();
        MtMainActivity.finishActivity();
        // When isSdk() is true all activities are removed without opening the login screen;
        // otherwise the login screen is opened.
        if(MtUserInfo.getInstance().isSdk())
            ActivityCollector.getInstance().removeAll();
        else
            ActivityCollector.getInstance().removeAllAndGoto(this, null, JMLogin::auth);
        // Uses the application object as the context, not this already finishing activity.
        PersistenceProfile.getInstance().clear(MtApplication.getInstance());

    }

    @Override
    public void onDestroy() {
        // Clears the static reference only if a newer instance has not already replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void initExtras() {

    }

    @Override
    public void initLayout() {

        setContentView(R.layout.activity_mt_set);
        instance = this;

    }

    @Override
    public void initViews() {

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlt_set);
        ((RelativeLayout.LayoutParams)relativeLayout.getLayoutParams()).height = height/7;
        // Same header sizing as the scanner screen: height/8 wide, height/10 tall after the
        // overwrite, centred by a top margin of (height/7 - height/10)/2.
        ImageView imageView = (ImageView) findViewById(R.id.img_back_set);
        imageView.getLayoutParams().width = imageView.getLayoutParams().height = height/8;
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).height = height/10;
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = (height/7 - height/10)/2;

        // The name text fills the whole header height, height/7.
        TextView textView = (TextView) findViewById(R.id.tv_name_set);
        ((RelativeLayout.LayoutParams)textView.getLayoutParams()).height = height/7;
        avatarView =  (MtRoundImageView) findViewById(R.id.img_user_set) ;
        avatarParams = ((RelativeLayout.LayoutParams)avatarView.getLayoutParams());
        // The avatar is a square of height/7. Its width is also the size requested from
        // StringUtils.regroupImgUrl.
        avatarParams.width = height / 7;
        avatarParams.height = height / 7;
        MtUserInfo userInfo = MtUserInfo.getInstance();
        // no local avatar file: load from the image url
        if (StringUtils.isEmpty(userInfo.getPath())) {
            ImageLoaderUtils.loadImageView(this, StringUtils.regroupImgUrl(userInfo.getImageUrl(), avatarParams.width, avatarParams.width, 100), avatarView);
        } else {
            // decodeFile returns null when the file cannot be decoded, which leaves the view
            // without a bitmap.
            Bitmap bitmap =  BitmapFactory.decodeFile(userInfo.getPath());
            avatarView.setImageBitmap(bitmap);
        }

        setupButtons();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MtUserInfo userInfo = MtUserInfo.getInstance();
        // Repeats the avatar load from initViews on every resume, including the one right after
        // onCreate, so the first launch loads the avatar twice.
        if (StringUtils.isEmpty(userInfo.getPath())) {
            ImageLoaderUtils.loadImageView(this, StringUtils.regroupImgUrl(userInfo.getImageUrl(), avatarParams.width, avatarParams.width, 100), avatarView);
        } else {
            Bitmap bitmap =  BitmapFactory.decodeFile(userInfo.getPath());
            avatarView.setImageBitmap(bitmap);
        }
    }

    /**
     * initListeners sets no listeners, so this runs only if something else routes clicks here,
     * such as an android:onClick attribute naming it.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.itb_user:
                startActivity(new Intent(MtSetActivity.this, MtPersonableActivity.class));
                break;
            case R.id.itb_product:
                startActivity(new Intent(MtSetActivity.this, MtAboutActivity.class));
                break;
            // The exit button logs out instead of only closing the screen.
            case R.id.itb_close:
                logout();
                break;
            case R.id.img_back_set:
                finish();
                break;
        }
    }
    @Override
    public void initListeners() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
