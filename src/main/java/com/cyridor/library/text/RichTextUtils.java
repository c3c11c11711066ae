/*
 * Static helpers that build styled Spannable text for display: tips, fan badges, nick-and-content
 * lines, like counts with an inline icon, media prefixes and nick-headed messages. Each method
 * makes a fresh SpannableString and sets colour, bold, relative-size, rounded-background or image
 * spans over index ranges computed from its parts. The only shared state is the like drawable,
 * which initDrawable sets and formatLike fills in when it is still null; formatLike resizes that
 * same drawable on every call.
 */
package com.cyridor.library.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.cyridor.library.StringUtils;
import com.cyridor.library.profile.MtNetUtil;

import org.cyridor.hello.live.model.AnchorFollowStatusModel;
import org.cyridor.hello.view.BackgroundImageSpan;
import org.cyridor.hello.view.RoundBackgroundColorSpan;

public final class RichTextUtils {
    /**
     * Once set, formatLike uses this and ignores the drawable it is passed.
     */
    private static Drawable likeDrawable;

    public static void initDrawable(Drawable drawable) {
        likeDrawable = drawable;
    }

    public static Drawable getLikeDrawable() {
        return likeDrawable;
    }

    @NonNull
    public static Spannable formatTip(String content) {
        // The whole content gets one light tint; a null content fails on content.length().
        Spannable spannable = new SpannableString(content);
        spannable.setSpan(new ForegroundColorSpan(0xFF9DEAF8), 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable formatFansTitle(AnchorFollowStatusModel.FansModel fansModel, String lvText) {
        // A null model or type 0 gives empty text; type 2 becomes a rounded "粉丝" badge, type 4 a
        // red "BOSS" badge, type 3 a level badge, and any other type gives empty text.
        if (fansModel == null || fansModel.getType() == 0) {
            return new SpannableString("");
        }
        switch (fansModel.getType()) {
            case 2:
                return formatBackGroundColorSpan("粉丝", -5056001);

            case 3:
                // Example: level 5 with lvText "X" gives "5X"; the span covers all of it, and its
                // image indexes 0 to 1 cover just the level digits.
                String fansGroupName = String.format("%s%s", fansModel.getLv(),lvText);
                Spannable lvSpannable = new SpannableString(fansGroupName);
                lvSpannable.setSpan(BackgroundImageSpan.Builder.aBackgroundImageSpan()
                                .withImgTextSize(20)
                                .withTextColor(0xFFFFFFFF)
                                .withBgColor(0xFFF8E71C)
                                .withImgIndexStart(0)
                                .withImgIndexEnd(String.valueOf(fansModel.getLv()).length())
                                .withDrawable(MtNetUtil.getInstance().getMsgFansGroupImage())
                                .build()
                        , 0, fansGroupName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return lvSpannable;

            case 4:
                return formatBackGroundColorSpan("BOSS", 0xFFFF0000);

            default:
                break;

        }
        return new SpannableString("");
    }

    public static Spannable format(String nick, String content, int bgResId) {

        // Example: nick "Ann", content "hi" makes "Ann hi"; the nick and its trailing space (0 to
        // 4) are white and bold, and the content (4 to 6) is white but not bold.
        Spannable spannable = new SpannableString(nick + " " + content);
        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, nick.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, nick.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), nick.length()
                        + 1, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @NonNull
    public static Spannable formatVoice(String content) {
        // The whole text is tinted the same light colour as tips and made bold.
        Spannable voiceSpannable = new SpannableString(content);
        voiceSpannable.setSpan(new ForegroundColorSpan(0xFF9DEAF8), 0,
                voiceSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        voiceSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
                voiceSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return voiceSpannable;
    }

    public static Spannable formatBackGroundColorSpan(String text, int backGroundColor) {
        // Empty text, as StringUtils.isEmpty judges it, returns empty text with no span; otherwise
        // the whole text gets a rounded background in the given colour with a fixed white value.
        if (StringUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        Spannable colorSpannable = new SpannableString(text);
        colorSpannable.setSpan(new RoundBackgroundColorSpan(backGroundColor, 0xFFFFFFFF),
                0, colorSpannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colorSpannable;
    }


    @NonNull
    public static Spannable formatUserState(String state, String info) {
        StringBuilder textBuilder = new StringBuilder();
        // The same layout as format, but the state and its following space take the tip tint and
        // bold while the info part stays plain white.
        textBuilder.append(state).append(" ").append(info);
        Spannable spannable = new SpannableString(textBuilder);
        spannable.setSpan(new ForegroundColorSpan(0xFF9DEAF8), 0, state.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, state.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), state.length()
                        + 1, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @NonNull
    public static SpannableString formatName(String name, int color) {
        // The whole name is bold and drawn in the caller's colour.
        SpannableString spannable = new SpannableString(name);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(color), 0,
                name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable formatLike(Drawable likeDrawable, int drawableSize, int like) {
        if (RichTextUtils.likeDrawable == null) {
            RichTextUtils.likeDrawable = likeDrawable;
        }
        // Example: like=12 gives "点了12个 [img]"; the prefix "点了12个 " is 6 characters, so the image
        // replaces indexes 6 to 11, the "[img]" placeholder.
        String text = String.format("点了%s个 [img]", like);
        SpannableString spannableString = new SpannableString(text);
        // The drawable is shared, so resizing it here also resizes the icon in every span built
        // earlier.
        RichTextUtils.likeDrawable.setBounds(0, 0, drawableSize, drawableSize);
        spannableString.setSpan(new MyImageSpan(RichTextUtils.likeDrawable), String.format("点了%s个 ", like).length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static Spannable formatMedia(Drawable drawable, String text, int imageSize) {
        SpannableString spannableString;
        if (drawable != null) {
            // A non-null drawable is sized to an imageSize square and drawn over the
            // five-character "[img]" prefix; a null drawable returns the text alone.
            String realText = "[img]" + text;
            spannableString = new SpannableString(realText);
            drawable.setBounds(0, 0, imageSize, imageSize);
            spannableString.setSpan(new MyImageSpan(drawable), 0, "[img]".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString(text);
        }
        return spannableString;
    }

    public static Spannable formatMessage(String nick, String message) {
        // The nick sits on its own line, enlarged 1.3 times and white, and the message after the
        // newline gets no span.
        String text = nick + "\n" + message;
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(1.3f), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static Spannable formatVipMessage(String nick, String vipMessage, boolean isVip) {
        String text = nick + "\n" + vipMessage;
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new RelativeSizeSpan(1.3f), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // VIP text turns green from four characters past the newline, so the first four message
        // characters keep no colour; non-VIP text is red from the message start. Example: nick
        // "Ann" puts the message at index 4, so VIP green starts at 8. With isVip set, a message
        // shorter than four characters makes the start pass the end.
        if (isVip) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#51aa38")), (nick + "\n").length() + 4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ED1C24")), (nick + "\n").length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
