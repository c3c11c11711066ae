/*
 * Shows a live radio stream screen with a play/pause button, a playing animation and a title. The
 * title comes from the StreamP presenter through onGnChanged. Play state is read from and sent to
 * the shared StreamerWrapper streamer. In onResume the screen syncs its views with the streamer,
 * resumes the "rtmp" stream and attaches a status listener. onPause detaches the listener and
 * onStop stops the stream.
 */
package com.cyridor.library.liveStream.radio.stream;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyridor.library.StringUtils;
import com.cyridor.library.liveStream.ILiveStreamer;
import com.cyridor.library.liveStream.StreamerWrapper;
import com.cyridor.library.liveStream.radio.radio.FragmentRadio;
import com.cyridor.library.yun.PersistenceProfile;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.view.customview.CircleImageView;

public class FragmentStream extends BaseActivity implements IStreamContract.View, View.OnClickListener {

    private PlayingView animIv;
    private CircleImageView playIv;
    private TextView title;
    private StreamP streamP;


    /**
     * Mirrors streamer status into the button image and the animation. onCreated and onRelease
     * leave the views unchanged. It is attached only between onResume and onPause, so callbacks
     * touch views only while the screen is in the foreground.
     */
    private ILiveStreamer.StatusListener statusListener = new ILiveStreamer.StatusListener() {
        @Override
        public void onCreated() {

        }

        @Override
        public void onPlaying() {//播放
            playIv.setImageResource(R.drawable.radio_play);
            animIv.start();
        }

        @Override
        public void onPause() {
            playIv.setImageResource(R.drawable.radio_pause);
            animIv.stop();
        }

        @Override
        public void onRelease() {


        }
    };

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.frag_stream_play) {
            // Toggles first, so the isPlaying read below already gives the new state. That state
            // is persisted as "1" for playing and "0" for paused, and the wrapper's need-resume
            // flag is cleared.
            StreamerWrapper.getInstance().getStreamer().switchPlayingStatus();
            StreamerWrapper.getInstance().setNeedResume(false);
            PersistenceProfile.getInstance().setRtmp(MtApplication.getInstance(),
                    StreamerWrapper.getInstance().getStreamer().isPlaying()?"1" : "0");
        } else if (id == R.id.stream_title_back) {
            finish();
        } else if (id == R.id.stream_title_more) {
            // Finishing after the start keeps this screen from staying underneath the radio
            // screen.
            startActivity(new Intent(this, FragmentRadio.class));
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_stream);

        animIv = (PlayingView) findViewById(R.id.frag_stream_play_anim);
        playIv = (CircleImageView) findViewById(R.id.frag_stream_play);
        findViewById(R.id.stream_title_back).setOnClickListener(this);
        findViewById(R.id.stream_title_more).setOnClickListener(this);
        title = (TextView) findViewById(R.id.stream_title_des);
        playIv.setOnClickListener(this);
        // Creates the presenter only once per activity instance. The same object is released in
        // onDestroy.
        if (streamP == null) {
            streamP = new StreamP(this);
        }
        initBasePresenter(streamP);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the views from the current state before the listener is attached, because status
        // changes made while paused were not delivered here.
        if(StreamerWrapper.getInstance().getStreamer().isPlaying()){
            playIv.setImageResource(R.drawable.radio_play);
            animIv.start();
        }else{
            playIv.setImageResource(R.drawable.radio_pause);
            animIv.stop();
        }
        // The listener is attached after the resume call, and the views were already set from
        // isPlaying above.
        StreamerWrapper.getInstance().resume("rtmp");
        StreamerWrapper.getInstance().setOnStatusListener(statusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the listener here keeps streamer callbacks from reaching this activity's views
        // after it leaves the foreground.
        animIv.stop();
        StreamerWrapper.getInstance().setOnStatusListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the "rtmp" stream once the screen is no longer visible. onResume resumes it on
        // return.
        StreamerWrapper.getInstance().stop("rtmp");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBasePresenter(streamP);
    }

    @Override
    public void onGnChanged(String value) {
        // Empty values are ignored, so the title keeps its previous text. A value "FM" is shown as
        // "FM电台".
        if(!StringUtils.isEmpty(value)){
            title.setText(value+"电台");
        }
    }
}
