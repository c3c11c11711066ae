/*
 * Runs one service chat channel screen. onCreate gets the channel in one of two ways: it stores
 * the channel id from the extras locally, or, for any groupId other than "0",
 * requestConsultChannel asks the server for it. onCreate then builds the member strip from the
 * user's own entry plus stored members of that channel. A Service listener feeds every incoming
 * message into userList, pendingMessages and chatMessages on the UI thread and rebuilds both
 * adapters. Voice recording, help requests and route sharing run through VoiceRecorder callbacks
 * and networkIO tasks, which share channelId, recording, wayShared and the views with the UI
 * thread.
 */
package org.cyridor.hello.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridor.library.profile.MtNetUtil;
import com.cyridor.library.yun.MtUserInfo;
import com.cyridor.library.yun.channel.bean.VoiceInfo;
import com.cyridor.library.yun.gps.TracingGpsInfo;
import com.cyridor.library.yun.gps.TracingRoute;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import org.cyridor.commonlibrary.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.service.model.ChatGroupEntity;
import org.cyridor.hello.service.model.ServiceUserInfo;
import org.cyridor.hello.service.voice.VoiceRecorder;
import org.cyridor.hello.service.model.ServiceListItem;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.service.db.EntityQuery;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.service.adapter.ServiceChatAdapter;
import org.cyridor.hello.service.adapter.ServiceUserAdapter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ServiceChannelView.View so VoiceRecorder, registered in onCreate, can call record and
 * stopRecord back, and handles clicks on the voice, position and route layouts itself.
 */
public class ServiceChatActivity extends BaseActivity implements ServiceChannelView.View, View.OnClickListener {


    /**
     * "0" means the channel id arrives in the extras; any other value is sent to getConsultService
     * to obtain one.
     */
    public String groupId;
    public String title;
    /**
     * Read by click handlers and network tasks at the moment they run, and overwritten on a
     * networkIO thread when the consult reply carries channelID.
     */
    public String channelId;
    /**
     * Filled from "o_id" in the consult reply.
     */
    public String orderId;

    public TextView helpButton;
    public LinearLayout voiceLayout;
    public TextView recordText;
    public ImageView recordImage;
    public TextView showText;
    /**
     * Created by record; stopRecord cancels it without a null check, so stopRecord needs a prior
     * record call.
     */
    public CountDownTimer countDownTimer;

    public RecyclerView chatRecyclerView;
    public RecyclerView serviceListRecyclerView;
    public ServiceUserAdapter userAdapter;

    public Context context;
    public AutoSizeTextView actionbarTitle;
    public ImageView rightActionImage;
    public ImageView switchChannelImage;
    public ImageView leftActionImage;

    public LinearLayout posLayout;
    public TextView posText;
    public ImageView posImage;

    public LinearLayout wayLayout;
    public TextView wayText;
    public ImageView wayImage;

    /**
     * Flipped by each tap on the voice layout and reset by the countdown's onFinish after 60
     * seconds.
     */
    public boolean recording = false;

    public static final String LOG_TAG = "ServiceCha-tActivity1";

    /**
     * Every parsed message is appended in arrival order and nothing removes from it, so each
     * rebuilt chat adapter shows the whole history of this screen.
     */
    public List<ServiceListItem> chatMessages = new ArrayList<>();

    /**
     * Holds the first message seen from each sender: a later message whose fromUser matches an
     * item already held is not added.
     */
    public List<ServiceListItem> pendingMessages = new ArrayList<>();
    /**
     * Index 0 is always the current user's own entry, followed by stored members of this channel
     * and then members announced online by user state messages.
     */
    public List<ServiceUserInfo> userList = new ArrayList<>();

    /**
     * 1 means sharing is on and 0 means off, as last reported by requestShareStatus; wayShared
     * decides which status the route toggle sends.
     */
    public int posShared = 0;
    public int wayShared = 0;

    /**
     * Compared against the Service topic and against each message's msgType to choose how a
     * message is handled.
     */
    public String userStateKey = "userState";
    public String groupMapKey = "groupMap";
    public String groupTextKey = "groupText";
    public String groupPicKey = "groupPic";
    public String groupVideoKey = "groupVideo";
    public String groupVoiceKey = "groupVoice";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_chat);
        findViewById(R.id.actionbar).setBackgroundColor(Color.parseColor("#FAFAFA"));

        // getExtras must be non-null and contain groupId, since groupId.equals runs below without
        // a check.
        Bundle bundle = getIntent().getExtras();
        groupId = bundle.getString("groupId");
        // The title is read under the key "tiitle", shown in the action bar and saved with a newly
        // stored group.
        title = bundle.getString("tiitle");
        // Defaults to "" when absent. When groupId is not "0", requestConsultChannel later replaces it
        // with the server's channelID.
        channelId = bundle.getString("channel", "");

        context = this;

        switchChannelImage = findViewById(R.id.iv_switch_channel);
        switchChannelImage.setVisibility(View.GONE);


        rightActionImage = findViewById(R.id.bt_actionbar_right);
        // Ten dp converted to pixels, applied as padding to both action bar images.
        int padding = ViewHelper.dp2px(this, 10);
        rightActionImage.setPadding(padding, padding, padding, padding);
        rightActionImage.setImageResource(R.drawable.service_right_more);
        rightActionImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(ServiceChatActivity.this, ServiceMoreUserActivity.class);
                                                    // channelId is read when the button is tapped, so a
                                                    // server-resolved id is passed once
                                                    // requestConsultChannel has replaced it.
                                                    intent.putExtra("channel_id", channelId);
                                                    startActivity(intent);

                                                }
                                            }
        );

        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarTitle.setText(title);
        actionbarTitle.setTextColor(Color.rgb(0, 0, 0));

        leftActionImage = findViewById(R.id.bt_actionbar_left);
        leftActionImage.setPadding(padding, padding, padding, padding);
        leftActionImage.setImageResource(R.drawable.channel_left_back);
        leftActionImage.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   finish();
                                               }
                                           }
        );


        helpButton = findViewById(R.id.qiuzhu_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHelpMsgToNear();
            }
        });


        // Registers this activity so the recorder can call record and stopRecord back.
        VoiceRecorder.getInstance().setView(this);

        posImage = findViewById(R.id.pos_image);
        posText = findViewById(R.id.pos_text);
        posLayout = findViewById(R.id.pos_lin);
        posLayout.setOnClickListener(this);

        wayImage = findViewById(R.id.way_image);
        recordImage = findViewById(R.id.record_img);
        recordText = findViewById(R.id.record_text);
        showText = findViewById(R.id.show_text);
        wayText = findViewById(R.id.way_text);

        wayLayout = findViewById(R.id.way_lin);
        wayLayout.setOnClickListener(this);


        // requestConsultChannel runs asynchronously, so the rest of onCreate continues with the
        // extras channelId while the server request is pending.
        if (!groupId.equals("0")) {
            requestConsultChannel();

        } else {
            // Direct channels hide the help button, so sendHelpMsgToNear is only reachable from
            // consult channels.
            helpButton.setVisibility(View.GONE);

            // store the channel locally unless it is already known
            boolean isNew = true;
            // Scans every stored group; any one with an equal channel id keeps the channel from
            // being saved again.
            List<ChatGroupEntity> groups = EntityQuery.query(ChatGroupEntity.class);
            for (ChatGroupEntity group : groups) {
                if (group.getChannelId().equals(channelId)) {
                    isNew = false;
                }
            }

            if (isNew) {
                ChatGroupEntity group = new ChatGroupEntity();
                group.setTitle(title);
                group.setChannelId(channelId);
                // Channels opened directly are stored with type 1; channels resolved through
                // requestConsultChannel are stored with type 0.
                group.setType(1);
                group.setStatus(1);
                group.save();
            }

        }

        voiceLayout = findViewById(R.id.lin_voice);
        voiceLayout.setOnClickListener(this);

        chatRecyclerView = findViewById(R.id.service_chat_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        chatRecyclerView.setLayoutManager(layoutManager);

        serviceListRecyclerView = findViewById(R.id.service_list_recyclerView);
        LinearLayoutManager userLayoutManager = new LinearLayoutManager(this);
        userLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        serviceListRecyclerView.setLayoutManager(userLayoutManager);


        // The user's own entry is built first so it always occupies index 0 of userList.
        ServiceUserInfo serviceUserInfo = new ServiceUserInfo();
        serviceUserInfo.setUserType("1");
        TracingGpsInfo gpsInfo = TracingRoute.requestPicLocation();
        // A latitude of exactly 0 is treated as no fix, and lat and lng are then left unset on the
        // entry.
        if (gpsInfo.getLat() != 0) {
            serviceUserInfo.setLat(String.valueOf(gpsInfo.getLat()));
            serviceUserInfo.setLng(String.valueOf(gpsInfo.getLon()));

        }

        serviceUserInfo.setUserHead(MtUserInfo.getInstance().getImageUrl());
        serviceUserInfo.setUserName(MtUserInfo.getInstance().getName());
        serviceUserInfo.setAccountId(MtNetUtil.getInstance().getAccountID());
        serviceUserInfo.setChannelId(channelId);
        serviceUserInfo.setState("1");

        userList.add(serviceUserInfo);

        List<ServiceUserInfo> users = EntityQuery.query(ServiceUserInfo.class);
        // Each stored member of this channel is copied field by field into a new object before it
        // is added to userList.
        for (ServiceUserInfo user : users) {
            if (user.getChannelId().equals(channelId)) {
                ServiceUserInfo member = new ServiceUserInfo();
                member.setUserType(user.getUserType());
                member.setLat(user.getLat());
                member.setLng(user.getLng());
                member.setUserHead(user.getUserHead());
                member.setUserName(user.getUserName());
                member.setAccountId(user.getAccountId());
                member.setChannelId(user.getChannelId());
                member.setState(user.getState());
                userList.add(member);
            }

        }

        // This adapter is replaced by a new one on every incoming message.
        userAdapter = new ServiceUserAdapter(userList, context);
        serviceListRecyclerView.setAdapter(userAdapter);


        // All later list and message updates come through this listener. It is called on the
        // service thread and handles each message on the UI thread, where the adapters read the lists.
        Service.getInstance().setOnServiceContentChangeListener(new Service.OnServiceContentChangeListener() {
            @Override
            public void onNewVoice(String groupId, VoiceInfo voiceInfo) {

            }

            @Override
            public void onMsgChanged(String groupId, List<Spannable> msgList) {

            }

            @Override
            public void onNewMsg(String topic, String msgJson) {
                // Off the main thread, the same listener is re-posted with the same arguments and
                // the call returns; the reposted call passes this check, so everything below runs
                // only on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    final Service.OnServiceContentChangeListener listener = this;
                    chatRecyclerView.post(new Runnable() {
                        public void run() {
                            listener.onNewMsg(topic, msgJson);
                        }
                    });
                    return;
                }
                // user state messages add or remove members of the user list
                if (topic.equals(userStateKey)) {
                    try {
                        JSONObject message = new JSONObject(msgJson);
                        String msgTime = null;
                        if (message.has("msgTime")) {
                            msgTime = message.getString("msgTime");
                        }
                        String fromUser = null;
                        if (message.has("fromUser")) {
                            fromUser = message.getString("fromUser");
                        }
                        String gID = null;
                        if (message.has("groupID")) {
                            gID = message.getString("groupID");
                        }

                        // msgObj is itself a JSON string, so it is parsed a second time into
                        // stateObj.
                        if (message.has("msgObj")) {
                            String msgObj = message.getString("msgObj");
                            JSONObject stateObj = new JSONObject(msgObj);
                            // st defaults to 2, so a state message without st falls into the
                            // removal branch; only st equal to 1 adds a member.
                            int st = 2;
                            if (stateObj.has("st")) {
                                st = stateObj.getInt("st");
                            }

                            String uId = "";
                            if (stateObj.has("userID")) {
                                uId = stateObj.getString("userID");
                            }
                            String uName = "";
                            if (stateObj.has("un")) {
                                uName = stateObj.getString("un");
                            }
                            String uHead = "";
                            if (stateObj.has("uh")) {
                                uHead = stateObj.getString("uh");
                            }
                            String lng = "";
                            if (stateObj.has("lng")) {
                                lng = stateObj.getString("lng");
                            }

                            String lat = "";
                            if (stateObj.has("lat")) {
                                lat = stateObj.getString("lat");
                            }

                            String uType = "";
                            if (stateObj.has("userType")) {
                                uType = stateObj.getString("userType");
                            }

                            String gId = "";
                            if (stateObj.has("gID")) {
                                gId = stateObj.getString("gID");
                            }

                            // A join adds a member unless the same account and channel pair is
                            // already listed or uId is the user's own account. userList always
                            // holds the own entry, so the loop runs at least once and the own
                            // account check always takes effect.
                            if (st == 1) {
                                boolean isNew = true;
                                for (ServiceUserInfo member : userList) {
                                    if (member.getAccountId().equals(uId)&&member.getChannelId().equals(gId)) {
                                        isNew = false;
                                    }

                                    if (uId.equals(MtNetUtil.getInstance().getAccountID())) {
                                        isNew = false;
                                    }

                                }

                                if (isNew) {
                                    ServiceUserInfo member = new ServiceUserInfo();
                                    member.setUserType(uType);
                                    member.setLat(lat);
                                    member.setLng(lng);
                                    member.setUserHead(uHead);
                                    member.setUserName(uName);
                                    member.setAccountId(uId);
                                    member.setChannelId(gId);
                                    member.setState("1");
                                    userList.add(member);
                                }

                            } else {
                                // Removal matches on account id alone, across all channels,
                                // whereas the join check also compares the channel.
                                for (int j = 0; j < userList.size(); j++){
                                    if (userList.get(j).getAccountId().equals(uId)){
                                        userList.remove(j);
                                    }
                                }

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Every message, including user state messages handled above, continues here and
                // becomes a chat item.
                ServiceListItem serviceListItem = new ServiceListItem();
                boolean isSame = true;
                try {
                    // Direction 1 marks a message from someone else. A message whose fromUser
                    // equals the own account id is switched to 0.
                    serviceListItem.setDirection(1);
                    JSONObject jsonObject = new JSONObject(msgJson);

                    if (jsonObject.has("fromUser")) {
                        serviceListItem.setFromUser(jsonObject.getString("fromUser"));
                        if (jsonObject.getString("fromUser").equals(MtNetUtil.getInstance().getAccountID())) {
                            serviceListItem.setDirection(0);
                        }
                    }

                    if (jsonObject.has("holdTime")) {
                        serviceListItem.setHoldTime(jsonObject.getString("holdTime"));
                    }
                    if (jsonObject.has("msgObj")) {
                        serviceListItem.setMsgObj(jsonObject.getString("msgObj"));
                    }
                    if (jsonObject.has("msgType")) {
                        serviceListItem.setMsgType(jsonObject.getString("msgType"));

                        // A voice message from another user plays the url of the first entry in
                        // the "vu" array at once. An empty array makes get(0) throw a
                        // JSONException, which the outer catch swallows, so that message is never
                        // added to chatMessages.
                        if (jsonObject.getString("msgType").equals(groupVoiceKey)) {
                            // play voice messages sent by other users
                            if (!jsonObject.getString("fromUser").equals(MtNetUtil.getInstance().getAccountID())) {
                                JSONObject voiceObj = new JSONObject(jsonObject.getString("msgObj"));
                                if (voiceObj.has("vu")) {
                                    JSONArray jsonArray = new JSONArray(voiceObj.getString("vu"));
                                    JSONObject firstVoice = new JSONObject(jsonArray.get(0).toString());
                                    if (firstVoice.has("url")) {
                                        ServiceChatAdapter.playVoice(firstVoice.getString("url"));
                                    }
                                }

                            }

                        } else if (jsonObject.getString("msgType").equals(groupTextKey)) {
                            // Parsing fails on a text message whose msgObj is not JSON, and the
                            // outer catch then drops the whole message.
                            JSONObject textObj = new JSONObject(jsonObject.getString("msgObj"));


                        } else if (jsonObject.getString("msgType").equals(userStateKey)) {
                            JSONObject stateObj = new JSONObject(jsonObject.getString("msgObj"));
                            if (stateObj.has("st")) {
                                if (stateObj.getString("st").equals("1")) {

                                } else {
                                    pendingMessages.remove(serviceListItem);
                                }
                            }

                        }

                    }
                    if (jsonObject.has("opt")) {
                        serviceListItem.setOpt(jsonObject.getString("opt"));
                    }
                    if (jsonObject.has("msgTime")) {
                        serviceListItem.setMsgTime(jsonObject.getString("msgTime"));
                    }
                    if (jsonObject.has("msgID")) {
                        serviceListItem.setMsgId(jsonObject.getString("msgID"));
                    }

                    if (jsonObject.has("groupID")) {
                        serviceListItem.setGroupId(jsonObject.getString("groupID"));
                    }
                    // Reached only when every parse above succeeded, so any JSONException leaves
                    // both chatMessages and pendingMessages unchanged.
                    chatMessages.add(serviceListItem);

                    // With held items from sender "a", another message from "a" sets isSame false
                    // and is not held, while one from "b" is held. An empty fromUser is never held
                    // once the list is non-empty. A message without fromUser throws here when the
                    // list is non-empty.
                    for (ServiceListItem pending : pendingMessages) {
                        if (pending.getFromUser().equals(jsonObject.getString("fromUser"))) {
                            isSame = false;
                        }
                        if (jsonObject.getString("fromUser").equals("")) {
                            isSame = false;
                        }

                    }

                    if (isSame) {
                        pendingMessages.add(serviceListItem);
                    }

                    // The adapter work is posted. Both adapters are rebuilt from the full lists on
                    // each message, and the chat scrolls to its last item.
                    chatRecyclerView.post(new Runnable() {
                        public void run() {

                            ServiceChatAdapter adapter = new ServiceChatAdapter(chatMessages, context);
                            chatRecyclerView.setAdapter(adapter);
                            // The count is at least 1, because the current item was added just
                            // before, so the last index is never negative.
                            chatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

                            ServiceUserAdapter memberAdapter = new ServiceUserAdapter(userList, context);
                            serviceListRecyclerView.setAdapter(memberAdapter);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

        });
    }

    @Override
    public void record() {
        // Sixty-second limit with one tick per second; onTick posts the remaining seconds and
        // onFinish stops the recording automatically.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                recordText.post(new Runnable() {
                    public void run() {
                        recordText.setVisibility(View.VISIBLE);
                        // The remaining milliseconds are floored to whole seconds and zero-padded
                        // below 10: 45000 ms gives "45s" and 7000 ms gives "07s".
                        long time = millisUntilFinished / 1000;
                        if (time > 9) {
                            recordText.setText(time + "s");
                        } else {
                            recordText.setText("0" + time + "s");
                        }

                    }
                });
            }

            @Override
            public void onFinish() {
                // The automatic stop passes the current channelId and resets recording, so the
                // next tap starts a new recording.
                VoiceRecorder.getInstance().quitRecord(channelId);
                recording = false;
            }

        }.start();
        // Posted so the view changes run on the UI thread whichever thread calls record. The
        // background turns green and the prompt changes to the send prompt.
        showText.post(new Runnable() {
            public void run() {
                recordText.setVisibility(View.GONE);
                showText.setText("点我进行发送");
                voiceLayout.setBackgroundResource(R.drawable.column_button_voice_bg_green);
                recordImage.setImageResource(R.drawable.column_record_white);
            }
        });
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.lin_voice) {
            // The first tap starts recording and the second stops it through quitRecord with the
            // current channelId; VoiceRecorder then drives record and stopRecord.
            if (!recording) {
                VoiceRecorder.getInstance().startRecord();
                recording = true;
            } else {
                VoiceRecorder.getInstance().quitRecord(channelId);
                recording = false;

            }

        }

        // Opens the map screen for this channel, passing the current channelId.
        if (view.getId() == R.id.pos_lin) {
            Intent intent = new Intent();
            intent.setClass(this, ServiceMapLocationActivity.class);
            intent.putExtra("channel_id", channelId);
            startActivity(intent);


        }
        if (view.getId() == R.id.way_lin) {
            // Sends scope 2 with the opposite of wayShared: 1 sends 0, and anything else sends 1.
            // wayShared changes only after requestShareStatus answers, so taps before that reply
            // send the same status again.
            if (wayShared == 1) {
                changeShare(2, 0);
            } else {
                changeShare(2, 1);
            }
        }

    }

    @Override
    public void stopRecord() {
        // Stops the countdown before restoring the idle look, so onFinish cannot call quitRecord a
        // second time afterwards.
        countDownTimer.cancel();

        showText.post(new Runnable() {
            public void run() {
                // Restores the yellow background, the blue icon and the initial prompt text.
                voiceLayout.setBackgroundResource(R.drawable.column_button_voice_bg_yellow);
                recordImage.setImageResource(R.drawable.column_record_blue);
                showText.setText("点我进行提问");

            }
        });
    }

    /**
     * Sends the help request on a networkIO thread using channelId at run time. Only result code
     * "0" gives feedback, a toast posted to the UI thread; other codes are silent.
     */
    public void sendHelpMsgToNear() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String resultData = "";
                JsonUtils.Result result = NetWrapper.sendHelpMsgToNear(channelId);

                if ("0".equals(result.code)) {
                    resultData = result.msg;

                    posImage.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplication(), "发送请求成功！", Toast.LENGTH_SHORT).show();
                        }
                    });

                } else if ("-1".equals(result.code)) {

                }

            }
        });
    }

    /**
     * Resolves the consult channel for groupId on a networkIO thread. On success it replaces
     * channelId and stores the group with type 0 if it is new. Any code other than "0" shows a
     * toast and finishes the activity.
     */
    public void requestConsultChannel() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String resultData = "";

                JsonUtils.Result result = NetWrapper.getConsultService(groupId + "");

                if ("0".equals(result.code)) {

                    try {
                        resultData = result.msg;

                        JSONObject jsonObject = new JSONObject(resultData);

                        // Without channelID in the reply, channelId keeps the value from the
                        // extras.
                        if (jsonObject.has("channelID")) {
                            channelId = jsonObject.getString("channelID");

                            boolean isNew = true;
                            List<ChatGroupEntity> groups = EntityQuery.query(ChatGroupEntity.class);
                            // Same duplicate check as in onCreate: any stored group with an equal
                            // channel id prevents a second save.
                            for (ChatGroupEntity group : groups) {
                                if (group.getChannelId().equals(channelId)) {
                                    isNew = false;
                                }
                            }

                            if (isNew) {
                                ChatGroupEntity group = new ChatGroupEntity();
                                group.setChannelId(channelId);
                                group.setTitle(title);
                                group.setType(0);
                                group.setStatus(1);
                                group.save();
                            }


                        }
                        if (jsonObject.has("o_id")) {
                            orderId = jsonObject.getString("o_id");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("-1".equals(result.code)) {

                    posImage.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplication(), "连接失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

                } else {

                    posImage.post(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplication(), "连接失败，请重新尝试！", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

                }

            }
        });
    }

    /**
     * scRange selects the kind of sharing (this file passes 2 for the route) and shareStatus 1
     * turns it on, 0 off. On code "0" the real state is read back through requestShareStatus
     * rather than assumed from the request.
     */
    public void changeShare(final int scRange, final int shareStatus) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                String resultData = "";
                JsonUtils.Result result = NetWrapper.changeShare(scRange, shareStatus);

                if ("0".equals(result.code)) {
                    resultData = result.msg;

                    requestShareStatus();

                } else if ("-1".equals(result.code)) {

                }

            }
        });
    }


    /**
     * Reads share_pos and share_way, stores them in posShared and wayShared on the networkIO
     * thread and posts the icon and text colour changes. In this file it runs only after a
     * successful changeShare.
     */
    public void requestShareStatus() {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String resultData = "";
                    JsonUtils.Result result = NetWrapper.getShareStatus();

                    if ("0".equals(result.code)) {
                        resultData = result.msg;

                        // A reply that is not JSON throws here; the catch below prints it and both
                        // fields keep their previous values.
                        JSONObject jsonObject = new JSONObject(resultData);
                        if (jsonObject.has("share_pos")) {
                            // A value of 1 selects the icon and black text; any other value shows
                            // the normal icon with grey text.
                            if (jsonObject.getInt("share_pos") == 1) {
                                posShared = 1;
                                posImage.post(new Runnable() {
                                    public void run() {
                                        posImage.setImageResource(R.drawable.column_pos_selected);
                                        posText.setTextColor(Color.rgb(0, 0, 0));
                                    }
                                });

                            } else {
                                posShared = 0;
                                posImage.post(new Runnable() {
                                    public void run() {
                                        posImage.setImageResource(R.drawable.column_pos_normal);
                                        posText.setTextColor(Color.rgb(204, 204, 204));
                                    }
                                });
                            }

                        }

                        if (jsonObject.has("share_way")) {
                            // Same rule as share_pos: 1 selects, any other value shows the normal
                            // icon with grey text.
                            if (jsonObject.getInt("share_way") == 1) {
                                wayShared = 1;
                                wayImage.post(new Runnable() {
                                    public void run() {
                                        wayImage.setImageResource(R.drawable.column_way_selected);
                                        wayText.setTextColor(Color.rgb(0, 0, 0));
                                    }
                                });

                            } else {
                                wayShared = 0;
                                wayImage.post(new Runnable() {
                                    public void run() {
                                        wayImage.setImageResource(R.drawable.column_way_normal);
                                        wayText.setTextColor(Color.rgb(204, 204, 204));
                                    }
                                });

                            }

                        }

                    } else if ("-1".equals(result.code)) {

                    }
                } catch (Exception e) {
                    // An exception after share_pos was handled leaves posShared updated and
                    // wayShared unchanged.
                    e.printStackTrace();
                }
            }
        });
    }


}
