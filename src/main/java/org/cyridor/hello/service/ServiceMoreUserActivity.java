/*
 * Lists the members of one channel in a horizontal list and offers two server actions, leaving the
 * channel and dissolving it. onCreate reads the channel_id extra, loads all stored member rows and
 * keeps those of that channel for ServiceUserAdapter. Each button runs its network call on a
 * background thread. A result code of "0" deletes the channel's group, message and member rows
 * from the local database, opens ServiceChannelActivity and finishes this screen.
 */
package org.cyridor.hello.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridor.library.yun.net.http.request.NetWrapper;
import org.cyridor.commonlibrary.json.JsonUtils;

import java.util.List;

import org.cyridor.hello.service.model.ChatGroupEntity;
import org.cyridor.hello.service.model.ServiceMessage;
import org.cyridor.hello.service.model.ServiceUserInfo;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.service.db.EntityQuery;

import org.cyridor.commonlibrary.pool.AppExecutors;

import org.cyridor.hello.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.service.adapter.ServiceUserAdapter;

/**
 * 频道聊天成员
 */
public class ServiceMoreUserActivity extends BaseActivity {

    public ImageView switchChannelView;
    public ImageView rightActionView;
    public ImageView leftBackView;
    public AutoSizeTextView titleView;

    public String channelId;
    public RecyclerView recyclerView;
    public TextView exitButton;
    public TextView endGroupButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_service_more_user);
        View actionbar = findViewById(R.id.actionbar);
        actionbar.setBackgroundColor(Color.parseColor("#FAFAFA"));

        // Must be present, because the filter below calls equals on it and both server calls send
        // it.
        channelId = getIntent().getStringExtra("channel_id");

        switchChannelView = findViewById(R.id.iv_switch_channel);
        switchChannelView.setVisibility(View.GONE);

        rightActionView = findViewById(R.id.bt_actionbar_right);
        rightActionView.setVisibility(View.GONE);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText("聊天信息");
        titleView.setTextColor(Color.rgb(0,0,0));

        int padding = ViewHelper.dp2px(this, 10);

        leftBackView = findViewById(R.id.bt_actionbar_left);
        leftBackView.setPadding(padding, padding, padding, padding);
        leftBackView.setImageResource(R.drawable.channel_left_back);
        leftBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.service_list_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal orientation lays the members out side by side.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        List<ServiceUserInfo> members = EntityQuery.query(ServiceUserInfo.class);
        // Stepping i back after each removal rechecks the slot that a later row shifted into, so
        // adjacent rows of other channels are all removed.
        for (int i = 0;i<members.size();i++){
            if (!channelId.equals(members.get(i).getChannelId())){
                members.remove(i);
                i--;
            }
        }
        // The adapter is given the filtered list once; nothing here refreshes it later.
        ServiceUserAdapter serviceUserAdapter = new ServiceUserAdapter(members,this);
        recyclerView.setAdapter(serviceUserAdapter);

        exitButton = (TextView) findViewById(R.id.tuichupindao);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blocking server call runs on a network IO thread rather than the main
                // thread.
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Leaves the channel on the server; local data is removed only when
                            // the result code is "0".
                            JsonUtils.Result result = NetWrapper.deleteChannel(channelId, "1");
                            if ("0".equals(result.code)) {//删除频道成功
                                // Local rows are removed in the order group, messages, members.
                                // Message rows match on group_id, while the other two match on
                                // channel_id.
                                EntityQuery.delete(ChatGroupEntity.class, "channel_id = ?", channelId);//删除数据库群组信息
                                EntityQuery.delete(ServiceMessage.class, "group_id = ?", channelId);//删除聊天消息
                                EntityQuery.delete(ServiceUserInfo.class, "channel_id = ?", channelId);//删除频道成员信息
                                Intent intent = new Intent();
                                // Opens the channel list and then closes this screen, so back does
                                // not return here.
                                intent.setClass(ServiceMoreUserActivity.this, ServiceChannelActivity.class);
                                startActivity(intent);
                                finish();
                            }else if ("-1".equals(result.code)) {
                            }
                        } catch (Exception e) {
                            // Any exception from the call or the deletes is only printed. A "-1",
                            // or any code other than "0", also leaves local data and the screen
                            // unchanged.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        endGroupButton = (TextView) findViewById(R.id.jieshuqunliao);
        endGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Dissolves the channel on the server; on success its local data is
                            // deleted and the user leaves for ServiceChannelActivity, as on exit.
                            JsonUtils.Result result = NetWrapper.dissolveChannel(channelId);
                            if ("0".equals(result.code)) {//解散频道成功
                                EntityQuery.delete(ChatGroupEntity.class, "channel_id = ?", channelId);//删除数据库群组信息
                                EntityQuery.delete(ServiceMessage.class, "group_id = ?", channelId);//删除聊天消息
                                EntityQuery.delete(ServiceUserInfo.class, "channel_id = ?", channelId);//删除频道成员信息
                                Intent intent = new Intent();
                                intent.setClass(ServiceMoreUserActivity.this, ServiceChannelActivity.class);
                                startActivity(intent);
                                finish();
                            }else if ("-1".equals(result.code)) {

                            }
                        } catch (Exception e) {
                            // As with exit, failure codes and exceptions change nothing locally;
                            // exceptions are only printed.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
