/*
 * Shows a screen of service channels grouped by title, above a list of the user's orders. onCreate
 * wires the action bar, the back button and the "more chats" link, then queues two network fetches
 * on the networkIO executor. Each fetch parses a JSON array from result.msg into a fresh list
 * field and sends a message to uiHandler. uiHandler builds the adapters on the main thread. For
 * channels it adds a title label and a horizontal RecyclerView for each distinct title to
 * rootContainer.
 */
package org.cyridor.hello.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import org.cyridor.commonlibrary.json.JsonUtils;

import org.cyridor.commonlibrary.pool.AppExecutors;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.hello.service.model.ServiceChannelInfo;
import org.cyridor.hello.service.model.ServiceTypeItem;
import org.cyridor.hello.service.model.ServiceGroupInfo;
import org.cyridor.hello.util.ViewHelper;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.service.adapter.ServiceChannelAdapter;
import org.cyridor.hello.service.adapter.ServiceChooseAdapter;
import org.cyridor.hello.service.adapter.ServiceGroupOutAdapter;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceChannelActivity extends BaseActivity {

    /**
     * Values of msg.what understood by uiHandler; the fetches below send 1 and 5, while 0 or any
     * unlisted value passes through the switch with no effect.
     */
    public static final int MSG_NONE = 0;
    public static final int MSG_CHANNELS_LOADED = 1;
    public static final int MSG_CHOOSE_LIST_UPDATED = 3;
    public static final int MSG_ORDER_LIST_UPDATED = 5;

    public ImageView switchChannelIcon; // 改变渠道的按钮
    public ImageView actionBarRightIcon; // 右侧Logo
    public Context hostContext; // 当前页面的Context
    public LinearLayout rootContainer;   // 按标题分组动态添加渠道列表的容器

    public TextView moreChatText; // 点击进入更多会话
    public RecyclerView groupRecycler; // 群列表
    public LinearLayout contentLayout;
    public RecyclerView chooseRecycler; // 选择界面的数据列表
    public ServiceChannelAdapter channelAdapter;
    public ServiceChooseAdapter chooseAdapter;
    public ServiceGroupOutAdapter groupOutAdapter;
    /**
     * Replaced by a new list on each successful channel fetch, then read on the UI thread when the
     * grouped rows are built.
     */
    public List<ServiceChannelInfo> channelItems = new ArrayList<ServiceChannelInfo>();
    public List<ServiceTypeItem> chooseItems = new ArrayList<ServiceTypeItem>();
    /**
     * Replaced by a new list on each successful order fetch and handed whole to the group adapter.
     */
    public List<ServiceGroupInfo> orderItems = new ArrayList<ServiceGroupInfo>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is visible.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_service_channel);
        hostContext = this;
        findViewById(R.id.actionbar).setBackgroundColor(Color.parseColor("#FCD228"));
        // 隐藏切换渠道按钮
        switchChannelIcon = (ImageView) findViewById(R.id.iv_switch_channel);
        switchChannelIcon.setVisibility(View.GONE);
        actionBarRightIcon = (ImageView)findViewById(R.id.bt_actionbar_right);
        actionBarRightIcon.setImageResource(R.drawable.logo_yellow);
        // 左侧返回按钮，点击关闭当前页面
        ImageView leftBackBt = (ImageView)findViewById(R.id.bt_actionbar_left);
        leftBackBt.setImageResource(R.drawable.channel_left_back);
        // 10dp is converted to pixels for the current density and applied as equal padding on all
        // four sides of the back icon.
        int paddingVal = ViewHelper.dp2px(this, 10);
        leftBackBt.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
        leftBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootContainer = (LinearLayout) findViewById(R.id.lin_root);
        groupRecycler = (RecyclerView)findViewById(R.id.group_list);
        // The default LinearLayoutManager orientation is vertical, so orders stack top to bottom;
        // a RecyclerView with no layout manager lays out no rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        groupRecycler.setLayoutManager(layoutManager);
        // 更多会话的点击控制
        moreChatText = (TextView)findViewById(R.id.chat_service_more1);
        moreChatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(ServiceChannelActivity.this, MoreChatActivity.class);
                startActivity(intent);
            }
        });
        // Both calls only queue work on networkIO and return at once, so onCreate finishes before
        // any data arrives.
        initUserOrderList();
        initChannelList();
    }


    /**
     * Runs on a background thread. Only code "0" fills the list, and msg is then parsed as a JSON
     * array. Any other code, or any exception, shows a short failure notice, and no channel rows
     * are added.
     */
    public void initChannelList() {
        Runnable myrunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call, so it runs here on the executor; Android rejects
                    // network access on the main thread.
                    JsonUtils.Result result = NetWrapper.getServiceChannelList();
                    String runLog = "run: " + result;
                    if ("0".equals(result.code)) {
                        String resultData = result.msg;
                        String resultLog = "resultData: " + resultData;
                        // Throws JSONException if msg is not a JSON array; the catch below turns
                        // that into the failure toast.
                        JSONArray jsa = new JSONArray(resultData);
                        // If a later getString finds a key missing, the loop stops with an
                        // exception, channelItems keeps only the entries added so far, and no
                        // message is sent.
                        channelItems = null; // 释放一次旧的数据
                        channelItems = new ArrayList<ServiceChannelInfo>();
                        for (int i = 0; i < jsa.length(); i++) {
                            // The cast expects every array element to be an object; any other
                            // element throws ClassCastException, which is caught below.
                            JSONObject channelJson = (JSONObject) jsa.get(i);
                            ServiceChannelInfo sci = new ServiceChannelInfo();
                            sci.setServiceId(channelJson.getString("service_id"));
                            sci.setGroupId(channelJson.getString("group_id"));
                            sci.setServiceTitle(channelJson.getString("service_title"));
                            sci.setServiceName(channelJson.getString("service_name"));
                            sci.setServiceLogo(channelJson.getString("service_logo"));
                            sci.setServiceDuce(channelJson.getString("service_duce"));
                            channelItems.add(sci);
                        }
                        // 通知UI线程展示拉取到的数据
                        Message msg = new Message();
                        msg.what = MSG_CHANNELS_LOADED;
                        uiHandler.sendMessage(msg);
                    } else {
                        // 系统错误
                        postChannelLoadFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postChannelLoadFailed();
                }
            }
        };
        AppExecutors.getInstance().networkIO().execute(myrunnable);
    }

    /**
     * A Toast needs a thread with a Looper, so it is posted to uiHandler instead of being shown
     * from the executor thread.
     */
    private void postChannelLoadFailed() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "服务渠道加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Fetches the user's orders with the argument "1". Unlike the channel fetch, failures stay
     * silent: a "-1" code, any other code, and exceptions show nothing to the user.
     */
    public void initUserOrderList() {
        Runnable myrunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JsonUtils.Result result = NetWrapper.getUserOrderList("1");
                    String runLog = "run: " + result;
                    if ("0".equals(result.code)) {
                        String resultData = result.msg;
                        String resultLog = "resultData: " + resultData;
                        JSONArray jsa = new JSONArray(resultData);
                        orderItems = null; // 释放一次旧的数据
                        orderItems = new ArrayList<ServiceGroupInfo>();
                        for (int i = 0; i < jsa.length(); i++) {
                            JSONObject orderJson = (JSONObject) jsa.get(i);
                            ServiceGroupInfo groupInfo = new ServiceGroupInfo();
                            // Only channelID and channelName are read from each order object; a
                            // missing key throws and ends the loop without a message.
                            groupInfo.setChannelId(orderJson.getString("channelID"));
                            groupInfo.setChannelName(orderJson.getString("channelName"));
                            orderItems.add(groupInfo);
                        }
                        // 通知UI线程展示拉取到的数据
                        Message msg = new Message();
                        msg.what = MSG_ORDER_LIST_UPDATED;
                        uiHandler.sendMessage(msg);
                    } else if ("-1".equals(result.code)) {
                        // 系统错误
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        AppExecutors.getInstance().networkIO().execute(myrunnable);
    }

    /**
     * Built during field initialisation with the no-argument Handler constructor, so it binds to
     * the looper of the thread constructing the activity. The annotation silences the lint check
     * on non-static Handler subclasses.
     */
    @SuppressLint("HandlerLeak")
    public final Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NONE:
                    break;
                case MSG_CHANNELS_LOADED:
                    // 按标题分组，去掉重复的标题
                    List<String> serviceKeys = new ArrayList<>();
                    for ( ServiceChannelInfo sci:channelItems ) {
                        boolean keyExisted = false;
                        for ( String title:serviceKeys ) {
                            // 看一下有没有这个值
                            if (title.equals(sci.getServiceTitle())) {
                                keyExisted = true;
                            }
                        }
                        if (!keyExisted) {
                            serviceKeys.add(sci.getServiceTitle());
                        }
                    }
                    // For each title, a label and then its horizontal RecyclerView are appended
                    // after whatever rootContainer already holds, so rows appear in title order.
                    for (int i = 0; i < serviceKeys.size(); i++) {
                        TextView keyPrompt = new TextView(hostContext);
                        LinearLayout.LayoutParams layoutParams =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        keyPrompt.setText(serviceKeys.get(i));
                        rootContainer.addView(keyPrompt, layoutParams);
                        // 按顺序加列表，
                        RecyclerView channelRecycler = new RecyclerView(hostContext);
                        LinearLayout.LayoutParams recyclerParams =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        rootContainer.addView(channelRecycler, recyclerParams);
                        LinearLayoutManager rowLayoutManager = new LinearLayoutManager(hostContext);
                        rowLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        channelRecycler.setLayoutManager(rowLayoutManager);
                        // Every adapter receives the full channelItems list plus its own title,
                        // and the channelAdapter field ends up holding only the adapter for the
                        // last title.
                        channelAdapter = new ServiceChannelAdapter(channelItems, (Activity) hostContext, serviceKeys.get(i));
                        channelRecycler.setAdapter(channelAdapter);
                    }
                    break;
                case MSG_CHOOSE_LIST_UPDATED:
                    // Wraps chooseItems in a new adapter on the UI thread.
                    chooseAdapter = new ServiceChooseAdapter(chooseItems, (Activity) hostContext);
                    chooseRecycler.setAdapter(chooseAdapter);
                    break;
                case MSG_ORDER_LIST_UPDATED:
                    // Replaces any earlier adapter on groupRecycler with one over the latest
                    // orderItems.
                    groupOutAdapter = new ServiceGroupOutAdapter(orderItems, (Activity)hostContext);
                    groupRecycler.setAdapter(groupOutAdapter);
                    break;
            }
        }
    };

    /**
     * Does nothing beyond the superclass; the data is loaded once in onCreate, not on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
