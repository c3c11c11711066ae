/*
 * Holds the display data for one channel entry and builds a styled two-line label from its name
 * and user count.
 */
package org.cyridor.hello.chat.channnel;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.Comparator;

public class ChannelAdatperItem implements Comparator<ChannelAdatperItem> {
    //频道的内部标识
    public String tag;
    //子频道大的分类名
    public String channelName;
    //子频道小的分类名
    public String channelDetailName;
    //频道标题
    public String channelTile;

    //频道人数
    public String userCount;
    //消息数量
    public int notificationCount;
    //显示文字的颜色
    public int color;

    /**
     * order and tip are only stored; nothing here reads them.
     */
    public String order;

    public String tip;

    public ChannelAdatperItem(String tag, String channelName, String channelDetailName, String channelTile, String userCount, int notificationCount, int color, String order, String tip) {
        this.tag = tag;
        this.channelName = channelName;
        this.channelDetailName = channelDetailName;
        this.channelTile = channelTile;
        this.userCount = userCount;

        this.notificationCount = notificationCount;
        this.color = color;
        this.order = order;
        this.tip = tip;
    }

    /**
     * Builds "channelName\nuserCount" in color. The name is shrunk to 0.7 size and the count
     * enlarged to 1.45. Both fields must be non-null, or length() throws. For example, "ab" and
     * "12" give "ab\n12" of length 5: the name span is 0 to 2, the count span is 3 to 5, and the
     * newline at index 2 gets only the color.
     */
    public Spannable format() {
        String source = channelName + "\n" + userCount;
        Spannable spannable = new SpannableString(source);
        spannable.setSpan(new ForegroundColorSpan(color), 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, channelName.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.7f), 0, channelName.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new StyleSpan(Typeface.NORMAL), channelName.length()+1, channelName.length()+1+userCount.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.45f), channelName.length()+1, channelName.length()+1+userCount.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public int compare(ChannelAdatperItem o1, ChannelAdatperItem o2) {
        return 0;
    }
}
