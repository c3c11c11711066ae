package org.cyridor.hello.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.cyridor.library.text.MyImageSpan;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;

public final class TextFormater {
    /**
     * 格式化提示内容
     * @param tip 提示文本
     * @param drawable 显示在提示前的图片
     * @return 带图片的提示文本
     */
    public static Spannable formatPolicyTip(String tip, Drawable drawable) {
        // Sizes the caller's drawable in place as a square, both sides from
        // R.integer.zan_hear_size, so the icon has bounds before it is drawn.
        drawable.setBounds(0, 0, MtApplication.getInstance().getResources().getInteger(R.integer.zan_hear_size),
                MtApplication.getInstance().getResources().getInteger(R.integer.zan_hear_size));
        // "[img]" is exactly five characters, so the span over 0..5 swaps in the image, and the
        // space keeps it apart from the tip.
        Spannable msp = new SpannableString("[img] " + tip);
        //用ImageSpan对象替换 [img] 所占的字符位
        msp.setSpan(new MyImageSpan(drawable), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
    /**
     * 格式化选文本带下划线
     * @param content 文本内容
     * @return 带下划线的文本
     */
    public static Spannable formatChooseTip(String content){
        Spannable msp = new SpannableString(content);
        // The underline covers the whole string. A null content throws here.
        msp.setSpan(new UnderlineSpan(),0,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
    /**
     * 格式化文本
     * @param titleI 标题数字
     * @param contentI 内容文本
     * @return 标题与内容拼接后的文本
     */
    public static Spannable format(int titleI, String contentI){
        SpannableStringBuilder str = new SpannableStringBuilder();
        // The trailing newline puts the content on its own line. For example, 3 becomes "3\n"
        // (length 2), and every title style also covers that newline.
        SpannableString title = new SpannableString(titleI+"\n");
        SpannableString content = new SpannableString(contentI);
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //加粗
        title.setSpan(new ForegroundColorSpan(Color.BLUE),0,title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //颜色
        title.setSpan(new TypefaceSpan("monospace"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //字体
        title.setSpan(new RelativeSizeSpan(2f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //字号放大2倍

        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //加粗
        content.setSpan(new ForegroundColorSpan(Color.WHITE),0,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //颜色

        // The title's spans keep their ranges. The content's spans shift by title.length(), so
        // they still cover only the content.
        return str.append(title).append(content);
    }

    /**
     * 格式化文本
     * @param c 文本内容
     * @return 加粗、白色、放大的文本
     */
    public static Spannable format(String c){
        SpannableString content = new SpannableString(c);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //加粗
        content.setSpan(new ForegroundColorSpan(Color.WHITE),0,content.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //颜色
        // This is smaller than the 2x title size in format(int, String).
        content.setSpan(new RelativeSizeSpan(1.25f), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }
}
