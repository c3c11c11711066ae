/*
 * Lets the user pick one posting type from a list passed in as JSON text. The JSON array arrives
 * in the intent extra "messageList" and is parsed on the network executor. Entries with status 1
 * become PostingTypeBean objects, and the list is then handed to a PostingTypeAdapter on the UI
 * thread. The choice itself is not put in the result intent. The adapter writes it into the
 * SeleteTypeInfo singleton, so a caller that gets RESULT_OK reads the type from there.
 */
package org.cyridor.hello.postmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.postmessage.adapter.PostingTypeAdapter;
import org.cyridor.hello.postmessage.bean.PostingTypeBean;
import org.cyridor.hello.view.customview.CustomLinearManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseTypeActivity extends BaseActivity {

    RecyclerView rv_type_list;
    Context mContext;
    /**
     * Filled by the background task and only handed to the adapter once the whole loop has
     * finished.
     */
    List<PostingTypeBean> postingTypeBeanList=new ArrayList<>();
    AutoSizeTextView actionbar_title;
    ImageView iv_switch_channel;
    ImageView bt_actionbar_right;
    ImageView bt_actionbar_left;
    TextView bt_actionbar_right_text;
    TextView bt_actionbar_left_text;
    /**
     * Raw JSON array text from the launching intent.
     */
    String messageList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_type);
        // Kept so the background task can cast it to Activity and post back to the UI thread.
        mContext=this;
        messageList=getIntent().getStringExtra("messageList");
        // initView must run first, because the background task started by initPostList sets the
        // adapter on rv_type_list.
        initView();
        initPostList();
    }
    private void initView(){
        rv_type_list=findViewById(R.id.type_list_recyclerview);
        CustomLinearManager linearManager= new CustomLinearManager(this);
        rv_type_list.setLayoutManager(linearManager);
        actionbar_title=findViewById(R.id.actionbar_title);
        actionbar_title.setText("类型");
        actionbar_title.setTextColor(Color.rgb(255, 255, 255));
        iv_switch_channel=findViewById(R.id.iv_switch_channel);
        // The icon buttons are hidden so that only the two text buttons show in the action bar.
        iv_switch_channel.setVisibility(View.GONE);
        bt_actionbar_right =findViewById(R.id.bt_actionbar_right);
        bt_actionbar_right.setVisibility(View.GONE);
        bt_actionbar_left=findViewById(R.id.bt_actionbar_left);
        bt_actionbar_left.setVisibility(View.GONE);

        bt_actionbar_right_text=findViewById(R.id.bt_actionbar_right_text);
        bt_actionbar_right_text.setVisibility(View.VISIBLE);
        bt_actionbar_right_text.setText("确定");
        bt_actionbar_right_text.setTextColor(Color.rgb(255, 255, 255));
        // Confirm returns RESULT_OK with an empty intent; the picked type is already stored in
        // SeleteTypeInfo by the adapter.
        bt_actionbar_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent();
                setResult(RESULT_OK,i);
                finish();
            }
        });
        bt_actionbar_left_text=findViewById(R.id.bt_actionbar_left_text);
        bt_actionbar_left_text.setVisibility(View.VISIBLE);
        bt_actionbar_left_text.setText("取消");
        bt_actionbar_left_text.setTextColor(Color.rgb(255, 255, 255));
        bt_actionbar_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED, while
                // SeleteTypeInfo keeps whatever a tap has already written into it.
                finish();
            }
        });
    }
    private void initPostList(){

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("res", "run: "+messageList);
                    JSONArray jsonArray=new JSONArray(messageList);

                    // Each element must have key, value, style, status and typeSon. A missing
                    // field throws, which skips the rest of the loop and the adapter setup, so no
                    // list is shown. The exception is only printed.
                    for (int i = 0; i <jsonArray.length(); i++) {
                        PostingTypeBean postingTypeBean=new PostingTypeBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        postingTypeBean.setKey(jsonObject.getString("key"));
                        postingTypeBean.setValue(jsonObject.getString("value"));
                        postingTypeBean.setStyle(jsonObject.getInt("style"));
                        postingTypeBean.setStatus(jsonObject.getInt("status"));
                        postingTypeBean.setTypeSon(jsonObject.getString("typeSon"));
                        // Only status 1 entries are kept; for example, with statuses [1, 0, 1] the
                        // list holds the first and third entries.
                        if (jsonObject.getInt("status")==1) {
                            postingTypeBeanList.add(postingTypeBean);
                        }
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter constructor preselects the entry whose value matches the
                            // value already held in SeleteTypeInfo.
                            PostingTypeAdapter typeAdapter=new PostingTypeAdapter(postingTypeBeanList,mContext);
                            rv_type_list.setAdapter(typeAdapter);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }



}
