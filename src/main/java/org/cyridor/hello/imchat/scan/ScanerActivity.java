package org.cyridor.hello.imchat.scan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.cyridor.hello.R;

/**
 * Reads the text of a friend's or group's QR code and hands it back to the caller, which started
 * this screen for a result: RESULT_OK with the text under "data", or RESULT_CANCELED when the user
 * leaves without one. There is no camera decoder in the app, so the text is entered here.
 */
public class ScanerActivity extends AppCompatActivity {

    public static final String RESULT_DATA = "data";

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);
        setResult(RESULT_CANCELED);

        findViewById(R.id.activity_scaner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etContent = findViewById(R.id.activity_scaner_content);
        findViewById(R.id.activity_scaner_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onScanned(etContent.getText().toString().trim());
            }
        });
    }

    /**
     * Finishes with the scanned text as the result; an empty text keeps the screen open.
     */
    public void onScanned(String text) {
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, "二维码内容为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_DATA, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
