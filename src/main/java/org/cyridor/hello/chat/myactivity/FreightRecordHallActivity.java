/*
 * Hall screen with three rows, each opening a web page through ImMainActivity.startToWeb with its
 * own path: receipt record goes to "/cargoIns", card record to "/cargoInsSign" and my record to
 * "/cargoInsSelf". The three views are looked up in onCreate before initEvent attaches the
 * listeners, so that order must be kept.
 */
package org.cyridor.hello.chat.myactivity;

import android.os.Bundle;
import android.view.View;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.hello.R;
import org.cyridor.hello.imchat.ImMainActivity;

public class FreightRecordHallActivity extends BaseActivity {

    private View rl_receipt_record;
    private View rl_card_record;
    private View rl_my_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freight_record_hall);
        rl_receipt_record=findViewById(R.id.rl_receipt_record);
        rl_card_record=findViewById(R.id.rl_card_record);
        rl_my_record=findViewById(R.id.rl_my_record);
        initEvent();
    }

    private void initEvent() {
        rl_receipt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the path differs between the three listeners; each click opens a new page
                // and leaves this screen open underneath.
                ImMainActivity.startToWeb(FreightRecordHallActivity.this, "/cargoIns");
            }
        });
        rl_card_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWeb(FreightRecordHallActivity.this, "/cargoInsSign");
            }
        });
        rl_my_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImMainActivity.startToWeb(FreightRecordHallActivity.this, "/cargoInsSelf");
            }
        });
    }
}
