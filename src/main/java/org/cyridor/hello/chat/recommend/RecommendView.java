/*
 * Shows a full-size overlay inside a RelativeLayout the caller supplies, offering one recommended
 * channel fetched from the network. Adding the overlay inflates the layout, wires its buttons and
 * starts a background request. The response fills the picture and title on the main thread and is
 * stored for the confirm button, which removes the overlay and sends a channel-change request on
 * the network executor. The fields hold the attached views, so one instance manages at most one
 * overlay and needs removeRecommendView before it can add again.
 */
package org.cyridor.hello.chat.recommend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;
import com.cyridor.library.log.JMLog;
import com.cyridor.library.yun.channel.bean.OneRecommendChannel;
import com.cyridor.library.yun.net.http.request.NetWrapper;

import org.cyridor.commonlibrary.aty.ActivityCollector;
import org.cyridor.commonlibrary.json.GsonUtils;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImMainActivity;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.view.customview.CircleImageView;

public class RecommendView {
    /**
     * True from a successful addRecommendView until removeRecommendView, and it guards
     * bringToFront, setText and removal.
     */
    private boolean recommendAdded = false;
    private RelativeLayout recommendLayout = null;
    private TextView tvRecomTitle = null;
    private CircleImageView ivRecomPic = null;
    /**
     * Written on the network thread by requestChannel and read by confirmChannel, it stays null
     * until a response with code "0" arrives.
     */
    private OneRecommendChannel recommendChannel = null;

    public void bringToFront(){
        // Raises the overlay above siblings added later to the same parent, and does nothing when
        // no overlay is attached.
        if(recommendAdded && recommendLayout != null) {
            recommendLayout.bringToFront();
        }
    }

    public void addRecommendView(final Activity activity, final RelativeLayout contentRl, String closeStyle){
        // These checks stop a second call from inflating a duplicate overlay, and closeStyle must
        // not be null because equals is called on it.
        if(!recommendAdded && recommendLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            recommendLayout = (RelativeLayout) inflater.inflate(R.layout.recommand_view, null, false);
            ivRecomPic = (CircleImageView) recommendLayout.findViewById(R.id.tv_recommend_channel_pic);
            tvRecomTitle = (TextView) recommendLayout.findViewById(R.id.tv_recommend_channel_name);

            TextView tvRecomClose = (TextView) recommendLayout.findViewById(R.id.tv_recommend_channe_close);
            // The close button is made visible only when closeStyle is exactly CHANGECHANNEL, and
            // otherwise keeps whatever visibility the layout gives it.
            if(closeStyle.equals("CHANGECHANNEL")){
                tvRecomClose.setVisibility(View.VISIBLE);
            }
            TextView tvRecomConfirm = (TextView) recommendLayout.findViewById(R.id.tv_recommend_confirm);
            TextView btShowBbsRecommendation = (TextView) recommendLayout.findViewById(R.id.bt_show_bbs_recommendation);
            // The empty listener makes the overlay clickable, so taps on it are consumed instead
            // of reaching views beneath it.
            recommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margin is computed from 54 by ViewHelper.dp2px, so a strip at the top of the
            // parent stays uncovered.
            layoutParams.topMargin = ViewHelper.dp2px(activity, 54);

            // With no layout transition, the overlay appears at once without an add animation.
            contentRl.setLayoutTransition(null);
            contentRl.addView(recommendLayout, layoutParams);

            // Setting this before any button can be tapped lets removeRecommendView see the
            // overlay as attached.
            recommendAdded = true;
            tvRecomConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The overlay closes first, and confirmChannel still works because removal
                    // does not clear recommendChannel.
                    removeRecommendView(activity, contentRl);
                    confirmChannel();
                }
            });

            btShowBbsRecommendation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRecommendView(activity, contentRl);
                    ImMainActivity.startToWeb(activity, "/chooseChannel");
                }
            });

            tvRecomClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeRecommendView(activity, contentRl);
                }
            });

            // A new request starts each time a fresh overlay is built, and its response may arrive
            // after the overlay is removed.
            requestChannel();
        }
    }

    /**
     * Does nothing until a recommendation with a non-empty channel ID has loaded. Code "0" logs
     * success, "-1" shows a network-error tip, "ME01400" shows the server's own message, and any
     * other code shows a generic failure tip.
     */
    private void confirmChannel() {
        if(recommendChannel != null && !StringUtils.isEmpty(recommendChannel.channelID)){
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    JsonUtils.Result result = NetWrapper.chaneChannel(recommendChannel.channelID);
                    if("0".equals(result.code)){
                        JMLog.i("change ch succ");
                    }else if("-1".equals(result.code)){
                        ActivityCollector.getInstance().showCurrTip("网络异常，请稍后再试");
                    }else if("ME01400".equals(result.code)){
                        ActivityCollector.getInstance().showCurrTip(result.msg);
                    }else{
                        ActivityCollector.getInstance().showCurrTip("切换频道失败");
                    }
                }
            });
        }
    }

    private void requestChannel() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                JsonUtils.Result result = NetWrapper.getOneRecommendChannel();
                if ("0".equals(result.code)) {
                    // With code "0", result.msg holds the JSON that is parsed into the channel,
                    // and the parse result is stored whatever it is.
                    final OneRecommendChannel channel = GsonUtils.gsonToBean(result.msg, OneRecommendChannel.class);
                    recommendChannel = channel;
                    if (channel != null && !StringUtils.isEmpty(channel.channelID)) {
                        // View updates are posted to the main thread because this runnable runs on
                        // the network executor.
                        AppExecutors.getInstance().mainThread().post(new Runnable() {
                            @Override
                            public void run() {
                                // These null checks matter because the overlay may be removed
                                // before this runs, and removal nulls tvRecomTitle but not
                                // ivRecomPic.
                                if(ivRecomPic != null && !StringUtils.isEmpty(channel.channelPic)){
                                    ImageLoaderUtils.loadImageView(MtApplication.getInstance(),
                                            channel.channelPic, ivRecomPic);
                                }

                                if(tvRecomTitle != null){
                                    // Example: leagueName "A" and channelName "B" give the title
                                    // "A B".
                                    String channelTitle = channel.leagueName
                                            + " " + channel.channelName;
                                    tvRecomTitle.setText(channelTitle);
                                }
                            }
                        });
                    }
                } else if ("-1".equals(result.code)) {
                    ActivityCollector.getInstance().showCurrTip("网络异常，请稍后再试");
                } else {
                    ActivityCollector.getInstance().showCurrTip("获取推荐频道失败");
                }
            }
        });
    }

    public void removeRecommendView(Activity activity, RelativeLayout contentRl){
        // Does nothing when not attached. Afterwards addRecommendView can build a fresh overlay.
        if(recommendAdded && recommendLayout != null){
            contentRl.setLayoutTransition(null);
            contentRl.removeView(recommendLayout);
            // Only the title view and the layout are cleared; ivRecomPic and recommendChannel keep
            // their values until the next add and response overwrite them.
            tvRecomTitle = null;
            recommendLayout = null;
            recommendAdded = false;
        }
    }

    public void setText(String title){
        // The last call wins between this method and the response, and the call is ignored when no
        // overlay is attached.
        if(recommendAdded && recommendLayout != null && tvRecomTitle != null){
            tvRecomTitle.setText(title);
        }
    }
}
