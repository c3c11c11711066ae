package org.cyridor.hello.service;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.cyridor.hello.service.model.ChatGroupEntity;
import org.cyridor.hello.util.ViewHelper;
import org.cyridor.hello.service.db.EntityQuery;

import org.cyridor.hello.R;
import org.cyridor.hello.service.adapter.ServiceGroupAdapter;
import org.cyridor.hello.view.customview.CustomLinearManager;

/**
 * Shows the stored chat groups under a yellow title bar. onCreate first styles the bar: the
 * channel switch is hidden, a logo sits on the right and a back arrow on the left finishes the
 * activity. It then reads every ChatGroupEntity through EntityQuery and hands the list to
 * ServiceGroupAdapter.
 */
public class MoreChatActivity extends AppCompatActivity {

    public RecyclerView groupList;
    public ServiceGroupAdapter groupAdapter;
    public ImageView switchChannelView;
    public ImageView actionbarRightButton; // just for show app logo

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_chat);
        View titleBar = findViewById(R.id.actionbar);
        titleBar.setBackgroundColor(Color.parseColor("#FCD228"));
        switchChannelView = findViewById(R.id.iv_switch_channel);
        switchChannelView.setVisibility(View.GONE);
        actionbarRightButton = findViewById(R.id.bt_actionbar_right);
        actionbarRightButton.setImageResource(R.drawable.logo_yellow);

        ImageView extraMenuBtn = findViewById(R.id.bt_actionbar_left);
        extraMenuBtn.setImageResource(R.drawable.channel_left_back);
        // 10 dp converted to pixels for the screen density, e.g. 20 px at density 2.0, insets the
        // back icon by that amount on every side.
        int padding = ViewHelper.dp2px(MoreChatActivity.this, 10);
        extraMenuBtn.setPadding(padding, padding, padding, padding);
        extraMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        groupList = findViewById(R.id.group_list);
        groupList.setLayoutManager(new CustomLinearManager(this));
        // The query runs on the main thread during onCreate and is not repeated anywhere in this
        // activity, so the adapter is given one fixed list.
        List<ChatGroupEntity> groups = EntityQuery.query(ChatGroupEntity.class);
        groupAdapter = new ServiceGroupAdapter(groups,this);
        groupList.setAdapter(groupAdapter);
    }

}
