/*
 * Shows a list of traffic records passed in by the starting intent, one row per record with road
 * name, congestion badge, relative time, mean speed and a still image from the record's video. The
 * records arrive as a parcelable list under "traffics". onCreate builds the RecyclerView and an
 * inline adapter, then hands the list over in one refresh. Tapping a row opens RoadDetailActivity
 * with that record.
 */
package org.cyridor.hello.chat.myactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.image.ImageLoaderUtils;

import java.util.ArrayList;

import org.cyridor.commonlibrary.aty.BaseCompatActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.model.TrafficJamMediaModel;
import org.cyridor.hello.chat.myadapter.BaseRecyclerAdapter;
import org.cyridor.hello.chat.myadapter.SmartViewHolder;

public class CrowdPointActivity extends BaseCompatActivity {


    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<TrafficJamMediaModel> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crowd_point);


        // Without extras there is nothing to show, so the screen closes and returns before any
        // view is looked up.
        Bundle mBundle = getIntent().getExtras();
        if(mBundle==null){
            finish();
            return;
        }
        ArrayList<TrafficJamMediaModel> models=mBundle.getParcelableArrayList("traffics");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        if (iv_back != null)
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        recyclerView = (RecyclerView) findViewById(R.id.dd_recycleview);
        //设置管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        recyclerView.setHasFixedSize(true);
        // With no item animator, rows are redrawn in place on refresh without the default change
        // animation.
        recyclerView.setItemAnimator(null);

        mAdapter = new BaseRecyclerAdapter<TrafficJamMediaModel>(R.layout.item_dudiandetail) {
            @Override
            protected void onBindViewHolder(final SmartViewHolder holder, final TrafficJamMediaModel model, int position) {


                holder.text(R.id.tv_remind_title, model.getRoadName());
                // Congestion 2 or 3 gives a red dot and the congestion text, and 1 gives yellow
                // and slow. Every other value, including 0, falls to green and unblocked; for
                // example, a record with congestion 3 shows the red badge.
                if (model.getCongestion() == 2 || model.getCongestion() == 3) {
                    holder.textDrawableLeftImage(R.id.tv_advise, R.drawable.red_circledot);
                    holder.text(R.id.tv_advise, getResources().getString(R.string.text_congestion));
                } else if (model.getCongestion() == 1) {
                    holder.textDrawableLeftImage(R.id.tv_advise, R.drawable.yellow_circledot);
                    holder.text(R.id.tv_advise, getResources().getString(R.string.text_slow));
                } else {
                    holder.textDrawableLeftImage(R.id.tv_advise, R.drawable.green_circledot);
                    holder.text(R.id.tv_advise, getResources().getString(R.string.text_unblocked));
                }
                holder.text(R.id.tv_time, StringUtils.formatSomeAgoWithMills(CrowdPointActivity.this, model.getMtime()));
                // Mean speed is printed as it is with a km/h suffix, so a speed of 42 reads
                // "42km/h".
                holder.text(R.id.tv_speed, String.format("%skm/h", model.getMeanSpeed()));

                // The image URL is the record's media URL with an OSS video-snapshot query
                // appended, so the loader gets a still JPG frame instead of the video itself.
                ImageView ivItemPic = (ImageView) holder.findViewById(R.id.iv_imageview);

                //加载网络图片
                ImageLoaderUtils.loadWithError(CrowdPointActivity.this.getApplicationContext(), model.getMurl() + "?x-oss-process=video/snapshot,t_1000,f_jpg,h_600,m_fast,ar_auto", ivItemPic);

                // The record travels under the key "model", which RoadDetailActivity reads back
                // with getParcelable in its onCreate.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(CrowdPointActivity.this, RoadDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("model", model);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        };

        //设置适配器
        recyclerView.setAdapter(mAdapter);

        // The whole list is handed over once, and nothing here reloads it later.
        mAdapter.refresh(models);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
