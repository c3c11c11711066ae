/*
 * Shows a scanner image and a two-part caption, sized in proportion to the screen height measured
 * by MtBaseActivity. initLayout removes the title bar, sets the content and stores this activity
 * in the static instance, so finishActivity can close it from elsewhere. onDestroy clears that
 * reference only if it still points here. Tapping the back image finishes the activity.
 */
package org.cyridor.hello;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MtScannerActivity extends MtBaseActivity {
    public ImageView backButton;
    public TextView shareTextView;
    /**
     * Set in initLayout and cleared when that instance is destroyed, so finishActivity targets the
     * most recently created instance.
     */
    public static MtScannerActivity instance;

    /**
     * Does nothing when no instance is live; it leaves the reference for onDestroy to clear.
     */
    public static void finishActivity(){
        if(instance != null){
            instance.finish();
        }
    }

    private void setupShareText(){

        String tips ,phrase,text;
        tips = getResources().getString(R.string.qrcode_tips);
        // The newline belongs to the second part, so the phrase always starts on its own line.
        phrase = "\n"+ getResources().getString(R.string.group_phrase);
        text = tips + phrase;
        SpannableString spannableString = new SpannableString(text);

        // First part, [0, tips.length()), is 22sp. The second part starts at the newline and is
        // 28sp. For example, tips of 10 chars and a 6-char phrase give spans 0–10 and 10–17.
        spannableString.setSpan(new TypefaceSpan("monospace"),0,tips.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(22,true),0,tips.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,tips.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new TypefaceSpan("monospace"),tips.length(),text.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(28,true),tips.length(),text.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),tips.length(),text.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        shareTextView.setText(spannableString);
        // Each line's height becomes 1.2 times the normal height plus 3 pixels.
        shareTextView.setLineSpacing(3.0f,1.2f);

    }
    @Override
    public void onDestroy() {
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

        // requestWindowFeature has to run before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mt_scanner);
        instance = this;
    }

    @Override
    public void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back_scanner);
        ImageView scannerImageView = (ImageView) findViewById(R.id.img_scanner);
        shareTextView = (TextView) findViewById(R.id.txt_share);
        // The bar is height/7 tall: a height of 1920 gives 274 pixels. Its layout params are cast
        // to LinearLayout.LayoutParams, so its parent must be a LinearLayout.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlt_scanner);
        ((LinearLayout.LayoutParams)relativeLayout.getLayoutParams()).height = height/7;
        ImageView backImage = (ImageView) relativeLayout.findViewById(R.id.img_back_scanner);
        // The square of height/8 is set first, then its height is overwritten with height/10 and
        // centred in the bar. With 1920 this gives width 240, height 192 and top margin (274 -
        // 192) / 2 = 41.
        backImage.getLayoutParams().width = backImage.getLayoutParams().height = height/8;
        ((RelativeLayout.LayoutParams)backImage.getLayoutParams()).height = height/10;
        ((RelativeLayout.LayoutParams)backImage.getLayoutParams()).topMargin = (height/7 - height/10)/2;


        // Divides before multiplying: 1920 / 5 * 2 = 768 for both sides. The image sits height/12,
        // or 160 pixels, below the bar.
        scannerImageView.getLayoutParams().height = height/5*2;
        scannerImageView.getLayoutParams().width = height/5*2;
        ((LinearLayout.LayoutParams)scannerImageView.getLayoutParams()).topMargin = height/12;
        // Needs shareTextView, which was looked up earlier in this method.
        setupShareText();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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
