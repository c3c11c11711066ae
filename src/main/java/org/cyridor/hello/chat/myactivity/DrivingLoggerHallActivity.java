/*
 * Hall screen whose single start view opens ChatActivity and then closes the hall.
 */
package org.cyridor.hello.chat.myactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.ChatActivity;

public class DrivingLoggerHallActivity extends BaseActivity {

    private View mTvStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_logger_hall);
        // initEvent must run after this lookup, since it attaches the listener to this view.
        mTvStart=findViewById(R.id.tv_start);
        initEvent();
    }

    private void initEvent() {
        mTvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DrivingLoggerHallActivity.this, ChatActivity.class));
                // Finishing here removes the hall from the back stack, so Back from the chat
                // screen does not return to it.
                finish();
            }
        });
    }
}
