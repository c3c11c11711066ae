/*
 * Runs a compose-a-post screen that gathers text, picked images or videos, a location and a post
 * type, then publishes them. onCreate reads the launch extras, builds the views, parses the type
 * list on a background thread and starts location updates. Each fix is reverse-geocoded into the
 * location label until the user picks a place on the map screen. Publishing runs on a network
 * thread: each picked image is re-encoded to JPEG and uploaded through OssSaver, while a video is
 * uploaded together with a thumbnail frame. NetWrapper.createPosting then receives the text, the
 * type held in SeleteTypeInfo, the hashtag topics, the file list and the address. The caller gets
 * back code 0 after a post and code 1 after a cancel, each with the redirect extra.
 */
package org.cyridor.hello.postmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyridor.library.StringUtils;
import com.cyridor.library.image.BitmapUtils;
import com.cyridor.library.oss.OssSaver;
import com.cyridor.library.yun.net.http.request.NetWrapper;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cyridor.commonlibrary.aty.BaseActivity;
import org.cyridor.commonlibrary.json.JsonUtils;
import org.cyridor.commonlibrary.pool.AppExecutors;
import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.cyridor.hello.chat.customview.AutoSizeTextView;
import org.cyridor.hello.postmessage.adapter.ImageSelectedAdapter;
import org.cyridor.hello.postmessage.adapter.PostingTypeAdapter;
import org.cyridor.hello.postmessage.bean.FileBean;
import org.cyridor.hello.postmessage.bean.ImageSelectedBean;
import org.cyridor.hello.postmessage.bean.PostingTypeBean;
import org.cyridor.hello.view.dialog.LoadingDialog;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTouchListener only so the input box can claim vertical drags from its scrolling
 * parent (see onTouch); the three request codes tell apart the map, type and media-picker results
 * in onActivityResult.
 */
public class PostMessageActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * onActivityResult reads a Matisse selection only under this code; nothing in this class
     * starts a request with it.
     */
    public static final int REQUEST_CODE_CHOOSE_POSTMESSAGE = 120;
    public static final int CHOOSE_MAP_CODE = 121 ;
    public static final int CHOOSE_TYPE_CODE = 122;
    Context mContext;
    EditText et_input;
    TextView map_text,type_text;
    ImageView map_image,type_image;
    AutoSizeTextView actionbar_title;
    ImageView iv_switch_channel, bt_actionbar_right, bt_actionbar_left;
    TextView bt_actionbar_right_text,bt_actionbar_left_text;
    /**
     * After every rebuild the last entry has an empty path; the upload loops and the rebuild in
     * onActivityResult skip entries whose path is "".
     */
    List<ImageSelectedBean> imageSelectedBeanList = new ArrayList<>();
    List<PostingTypeBean> postingTypeBeanList = new ArrayList<>();
    /**
     * Filled on the network thread during publishing; its toString() is sent as the file list
     * argument of createPosting.
     */
    List<FileBean> fileBeanList = new ArrayList<>();
    RecyclerView rv_image_selected,rv_type_list;
    RelativeLayout rel_map,rel_type;
    private LocationClient mLocationClient;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * One geocoder is shared by all lookups: each getAddress call replaces its listener before
     * searching, and onDestroy destroys it.
     */
    private final GeoCoder mGeoCoder = GeoCoder.newInstance();

    /**
     * All launch options are kept as strings, including numeric ones such as maxImage, and
     * initReceiveData fills them before the views are built.
     */
    String initText;
    String initLeague;
    String initLeagueName;
    String messageType; //首选类型
    String canChangeType;
    String imageOrVideo;
    String maxImage;
    String canCutPicture;
    String imageHeight;
    String imageWidth;
    String canCompress;
    String redirect;
    String messageList; //类型列表
    /**
     * Set on the UI thread before the background publish starts and cleared on every failure path
     * and on success, so repeated taps on the publish button start no second upload.
     */
    boolean isPosting = false;
    /**
     * Becomes true once the map screen returns OK; from then on, both new fixes and late geocode
     * replies leave the user's choice in map_text.
     */
    boolean isLocationChosen = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.activity_post_message);
        // Must run first: initView reads initText and imageOrVideo, and initPostList reads
        // messageList and messageType.
        initReceiveData();
        initView();
        initPostList();
        mLocationClient = new LocationClient(MtApplication.getInstance());
        mLocationClient.registerLocationListener(myListener);
        // The client is started here without options and started again inside initLocation once
        // the options are set, followed by an explicit location request.
        mLocationClient.start();
        initLocation();

    }

    private void initLocation(){
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("BD09ll");//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1001);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        mLocationClient.setLocOption(option);

        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the client stops so that no fix reaches a finishing
        // activity.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        mGeoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Until the user chooses on the map screen, every fix stores its coordinates in SeleteTypeInfo
     * and starts a reverse geocode that overwrites map_text with the address.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Ignores fixes after a manual choice so the chosen address is not replaced by the
            // device position.
            if (isLocationChosen) return;
            Log.d("BDLocationListener", "onReceiveLocation: "+location.getLatitude()+"   "+location.getLongitude());
            //获取坐标值
            LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            SeleteTypeInfo.getInstance().setLa(location.getLatitude());
            SeleteTypeInfo.getInstance().setLo(location.getLongitude());

            getAddress(locationLatLng);
        }

    }


    /**
     * Starts an asynchronous reverse geocode; the reply arrives in the listener below, not as a
     * return value.
     */
    public void getAddress(LatLng locationLatLng){
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(locationLatLng);
        mGeoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Checked again because a lookup started before the map choice can reply after it.
                if (isLocationChosen) return;
                map_text.setText(result.getAddress());
                map_image.setImageResource(R.drawable.post_location_ischoose);
            }
        });
        mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
    }


    private void initReceiveData() {
        // The catches fire only when the intent has no extras bundle at all; a bundle missing one
        // key leaves that field null instead of taking the default.
        Bundle b = getIntent().getExtras();
        try {
            initText = b.getString("initText");
        }catch (NullPointerException e){
            initText = "";
        }
        try {
            initLeague = b.getString("initLeague");
        }catch (NullPointerException e){
            initLeague = "0";
        }
        try {
            initLeagueName = b.getString("initLeagueName");
        }catch (NullPointerException e){
            initLeagueName = "";
        }
        try {
            messageType = b.getString("messageType");
        }catch (NullPointerException e){
            messageType = "";
        }
        try {
            canChangeType = b.getString("canChangeType");
        }catch (NullPointerException e){
            canChangeType = "0";
        }
        try {
            imageOrVideo = b.getString("imageOrVideo");
        }catch (NullPointerException e){
            imageOrVideo = "";
        }
        try {
            maxImage = b.getString("maxImage");
        }catch (NullPointerException e){
            maxImage = "9";
        }
        try {
            canCutPicture = b.getString("canCutPicture");
        }catch (NullPointerException e){
            canCutPicture = "0";
        }
        try {
            imageHeight = b.getString("imageHeight");
        }catch (NullPointerException e){
            imageHeight = "0";
        }
        try {
            imageWidth = b.getString("imageWidth");
        }catch (NullPointerException e){
            imageWidth = "0";
        }
        try {
            canCompress = b.getString("canCompress");
        }catch (NullPointerException e){
            canCompress = "0";
        }
        try {
            redirect = b.getString("redirect");
        }catch (NullPointerException e){
            redirect = "";
        }
        try {
            messageList = b.getString("messageList");
        }catch (NullPointerException e){
            messageList = "";
        }
    }


    private void initView() {
        et_input = findViewById(R.id.input);
        map_text = findViewById(R.id.map_text);
        type_text = findViewById(R.id.type_text);
        map_image = findViewById(R.id.map_image);
        type_image = findViewById(R.id.type_image);
        // Pre-fills the box and, when text is present, puts the cursor after its last character.
        et_input.setText(initText);
        if (!StringUtils.isEmpty(initText))
        {
            et_input.setSelection(initText.length());
        }
        // Caps the input at 1000 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(1000)};
        et_input.setFilters(filters);//字符限制

        et_input.setOnTouchListener(this);

        actionbar_title = (AutoSizeTextView) findViewById(R.id.actionbar_title);
        actionbar_title.setText("发帖子");
        actionbar_title.setTextColor(Color.rgb(255,255,255));

        iv_switch_channel = (ImageView) findViewById(R.id.iv_switch_channel);
        iv_switch_channel.setVisibility(View.GONE);
        bt_actionbar_right = (ImageView) findViewById(R.id.bt_actionbar_right);
        bt_actionbar_right.setVisibility(View.GONE);
        bt_actionbar_left = (ImageView) findViewById(R.id.bt_actionbar_left);
        bt_actionbar_left.setVisibility(View.GONE);
        bt_actionbar_right_text = (TextView) findViewById(R.id.bt_actionbar_right_text);
        bt_actionbar_right_text.setVisibility(View.VISIBLE);
        bt_actionbar_right_text.setText("发布");
        bt_actionbar_right_text.setTextColor(Color.rgb(255,255,255));
        bt_actionbar_right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops taps while a publish is still running.
                if (isPosting) return;
                String input = et_input.getText().toString().trim();
                // Blank or whitespace-only text is rejected before anything is uploaded.
                if (input.equals(""))
                {
                    Toast.makeText(mContext,"请填写您的心情后再发布吧",Toast.LENGTH_SHORT).show();
                    return;
                }
                LoadingDialog.getInstance().initLoadingDialogAndShow(mContext,"正在发布中……");
                isPosting = true;
                // Topics are taken from the trimmed text on the UI thread, and the background task
                // uses that captured value.
                String topics = extractTopics(input);
                Log.d("myTag", "onClick: "+topics);
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 重新发布时不保留上次失败前已上传的文件
                        fileBeanList.clear();
                        // Stays true unless a bitmap cannot be saved; the failing item has already
                        // reset the UI, and when the flag is false no post is created.
                        boolean isSaved_image = true;
                        // With any value other than "image" or "video", neither loop runs and the
                        // post is created with an empty file list.
                        if (imageOrVideo.equals("image")){
                        for (ImageSelectedBean imageSelectedBean  : imageSelectedBeanList) {
                            if (!imageSelectedBean.getImagePath().equals("")) {
                                //压缩图片
                                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getRealPathFromUri(mContext, imageSelectedBean.getImageUri()), 1080, 4860);
                                String newPath = getNewPath(bitmap);
                                if (newPath.equals("")){
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LoadingDialog.getInstance().close();
                                            Toast.makeText(mContext, "选择图片失败，请重新选择", Toast.LENGTH_SHORT).show();
                                            isPosting = false;
                                        }
                                    });
                                    isSaved_image = false;
                                }else {
                                   // syncImage blocks this thread until the upload finishes and
                                   // returns the stored URL, which becomes the pic URL of a "pic"
                                   // entry.
                                   String imageUrl = OssSaver.getInstance().syncImage(newPath);
                                    Log.d("imageUrl", "run: " + imageUrl);
                                    FileBean fileBean = new FileBean();
                                    fileBean.setPicUrl(imageUrl);
                                    fileBean.setVideoUrl("");
                                    fileBean.setStyle("pic");
                                    fileBeanList.add(fileBean);
                                }
                            }

                        }
                        }else if (imageOrVideo.equals("video")){
                            for (ImageSelectedBean imageSelectedBean  : imageSelectedBeanList) {
                                if (!imageSelectedBean.getImagePath().equals("")) {
                                    // The video itself is uploaded first; its extracted frame is
                                    // then saved and uploaded as the "vdo" entry's picture.
                                    String fileUrl = OssSaver.getInstance().syncVideo(imageSelectedBean.getImagePath());
                                    Log.d("imageUrl", "run: " + fileUrl);
                                    FileBean fileBean = new FileBean();
                                    Bitmap videoThumbnail = getVideoThumbnail(imageSelectedBean.getImagePath());
                                    String newPath = getNewPath(videoThumbnail);
                                    if (newPath.equals("")){
                                        ((Activity) mContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LoadingDialog.getInstance().close();
                                                Toast.makeText(mContext, "选择图片失败，请重新选择", Toast.LENGTH_SHORT).show();
                                                isPosting = false;
                                            }
                                        });
                                        isSaved_image = false;
                                    }else {
                                        String imageUrl = OssSaver.getInstance().syncImage(newPath);
                                        fileBean.setPicUrl(imageUrl);
                                        fileBean.setVideoUrl(fileUrl);
                                        fileBean.setStyle("vdo");
                                        fileBeanList.add(fileBean);
                                    }
                                }
                            }
                        }
                        if (isSaved_image) {
                            Log.d("createPosting", "run: " + fileBeanList.toString());
                            String createPostingResult = null;
                            try {
                                // The type key and its style come from the SeleteTypeInfo
                                // singleton, set by initPostList or the type screen; the address
                                // is whatever map_text shows, which can be the "no location" text.
                                createPostingResult = NetWrapper.createPosting("", input, SeleteTypeInfo.getInstance().getType()
                                        , SeleteTypeInfo.getInstance().getTypeStyle(), topics, fileBeanList.toString(), map_text.getText().toString().trim(),initLeague);
                                Log.d("createPosting", "run: " + createPostingResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A failed request or a refusing reply keeps the screen open, as the
                            // picture failures above do.
                            final boolean isPosted = "0".equals(JsonUtils.getResult(createPostingResult).code);
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.getInstance().close();
                                    if (!isPosted) {
                                        Toast.makeText(mContext, "发帖失败，请重新发布", Toast.LENGTH_SHORT).show();
                                        isPosting = false;
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    // Code 0 tells the caller a post was created; the redirect
                                    // extra is handed back unchanged.
                                    intent.putExtra("code", 0);
                                    intent.putExtra("redirect", redirect);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    Toast.makeText(mContext, "发帖成功", Toast.LENGTH_SHORT).show();
                                    isPosting = false;
                                }
                            });
                        }
                    }
                });
            }
        });
        bt_actionbar_left_text = (TextView) findViewById(R.id.bt_actionbar_left_text);
        bt_actionbar_left_text.setVisibility(View.VISIBLE);
        bt_actionbar_left_text.setText("取消");
        bt_actionbar_left_text.setTextColor(Color.rgb(255,255,255));
        bt_actionbar_left_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Code 1 marks a cancel and is still sent with RESULT_OK, so the caller must read
                // the code extra to tell the outcomes apart.
                intent.putExtra("code", 1);
                intent.putExtra("redirect", redirect);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        rv_image_selected = findViewById(R.id.image_selected_recyclerview);
        // 设置每行显示的条目数
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        rv_image_selected.setLayoutManager(gridLayoutManager);

        rv_type_list = findViewById(R.id.type_list_recyclerview);
        // 设置每行显示的条目数
        GridLayoutManager typeGridLayoutManager = new GridLayoutManager(this,3);
        rv_type_list.setLayoutManager(typeGridLayoutManager);

        rel_map = findViewById(R.id.map_rel);
        rel_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PostMessageActivity.this, ChooseMapActivity.class);
                // The source extra names this screen to the map chooser.
                intent.putExtra("source","PostActivity");
                PostMessageActivity.this.startActivityForResult(intent,CHOOSE_MAP_CODE);
            }
        });

        rel_type = findViewById(R.id.type_rel);
        rel_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PostMessageActivity.this, ChooseTypeActivity.class);
                // The type chooser gets the same raw JSON string that initPostList parses.
                intent.putExtra("messageList",messageList);
                PostMessageActivity.this.startActivityForResult(intent,CHOOSE_TYPE_CODE);
            }
        });
        // Seeds the list with one empty-path entry before anything has been picked.
        ImageSelectedBean imageSelectedBean = new ImageSelectedBean();
        imageSelectedBean.setImagePath("");
        imageSelectedBeanList.add(imageSelectedBean);
        ImageSelectedAdapter imageSelectedAdapter = new ImageSelectedAdapter(imageSelectedBeanList,this,imageOrVideo);
        rv_image_selected.setAdapter(imageSelectedAdapter);

    }
    /**
     * Pulls the #...# segments out of the text. For example, "hi #x# and #y#" splits into ["hi ",
     * "x", " and ", "y", ""], giving ["#x#", "#y#"] with the quotes included. Text with fewer than
     * two # marks returns "[]", and "##" yields only an empty segment, so it returns "[]" as well.
     */
    private String extractTopics(String text){
        // 将文本内所有＃换为#
        if (text.contains("＃")){
            text = text.replaceAll("＃","#");
        }
        // A limit of -1 keeps trailing empty pieces, so "a#b#" gives three parts and still yields
        // "b".
        String[] parts = text.split("#", -1);
        if (parts.length <3){
            return "[]";
        }else {
            List<String> stringList = new ArrayList<>();
            // i runs from 1 to length and only even i is used, so parts[i-1] visits indices 1, 3, 5…,
            // the segments that sit between two # marks.
            for (int i = 1;i<=parts.length;i++){
                if (i%2==0){
                    if (!parts[i-1].equals("")){
                        stringList.add("\"#"+parts[i-1]+"#\"");
                    }
                }
            }
            return stringList.toString();
        }
    }
    /**
     * Returns null when the source cannot be read; getNewPath turns a null bitmap into "", which
     * the publish loop reports as a failed pick.
     */
    public Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // Without a time argument, the retriever picks a representative frame of its own
            // choosing.
            bitmap = retriever.getFrameAtTime();
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                // Released in finally so the native retriever is freed on both the success and the
                // failure path.
                retriever.release();
            }
            catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Parses messageList, a JSON array of objects with key, value, style, status and typeSon, on a
     * network thread. An empty or malformed string ends in the catch, leaving both lists empty and
     * the type label unchanged.
     */
    private void initPostList() {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
            try
            {
                Log.d("res", "run: "+ messageList);
                JSONArray jsonArray = new JSONArray(messageList);
                for (int i =0;i<jsonArray.length();i++){
                    PostingTypeBean postingTypeBean = new PostingTypeBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    postingTypeBean.setKey(jsonObject.getString("key"));
                    postingTypeBean.setValue(jsonObject.getString("value"));
                    postingTypeBean.setStyle(jsonObject.getInt("style"));
                    postingTypeBean.setStatus(jsonObject.getInt("status"));
                    postingTypeBean.setTypeSon(jsonObject.getString("typeSon"));
                    // With a preferred type, the entry whose key matches is selected; if several
                    // keys match, the last one wins in SeleteTypeInfo.
                    if (!messageType.equals("")){
                        if (messageType.equals(jsonObject.getString("key"))){
                            postingTypeBean.setSelete(true);
                            SeleteTypeInfo.getInstance().setType(jsonObject.getString("key"));
                            SeleteTypeInfo.getInstance().setTypeStyle(jsonObject.getInt("style"));
                            SeleteTypeInfo.getInstance().setValue(jsonObject.getString("value"));
                        }else {
                            postingTypeBean.setSelete(false);
                        }
                    }else {
                        // Without a preferred type, the first array element is selected even when
                        // its status is not 1.
                        if (i==0){
                            postingTypeBean.setSelete(true);
                            SeleteTypeInfo.getInstance().setType(jsonObject.getString("key"));
                            SeleteTypeInfo.getInstance().setTypeStyle(jsonObject.getInt("style"));
                            SeleteTypeInfo.getInstance().setValue(jsonObject.getString("value"));
                        }else {
                            postingTypeBean.setSelete(false);
                        }
                    }

                    // Only entries with status 1 are shown, but selection above happens before
                    // this filter, so the selected type can be one that is not listed.
                    if (jsonObject.getInt("status")==1) postingTypeBeanList.add(postingTypeBean);
                }
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        type_text.setText(SeleteTypeInfo.getInstance().getValue());
                        type_image.setImageResource(R.drawable.post_type_ischoose);
                        PostingTypeAdapter postingTypeAdapter = new PostingTypeAdapter(postingTypeBeanList,mContext);
                        rv_type_list.setAdapter(postingTypeAdapter);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

            }
        });
    }

    /**
     * Leaving by the back key sends the same cancel result (code 1 with redirect) as the cancel
     * button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("code", 1);
            intent.putExtra("redirect", redirect);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CHOOSE_MAP_CODE && resultCode == RESULT_OK){
            // The map screen reports an empty location when no place should be shown, which is
            // displayed as the "no location" text.
            String location = data.getExtras().getString("location");
            isLocationChosen = true;
            if (!location.equals("")){
                map_text.setText(location);
                map_image.setImageResource(R.drawable.post_location_ischoose);
            }else {
                map_text.setText("不显示位置");
                map_image.setImageResource(R.drawable.post_location_notchoose);
            }
        }

        if (requestCode == CHOOSE_TYPE_CODE && resultCode == RESULT_OK){
            // Nothing is read from data; the label is refreshed from the SeleteTypeInfo singleton.
            type_text.setText(SeleteTypeInfo.getInstance().getValue());
            type_image.setImageResource(R.drawable.post_type_ischoose);
        }
        if (requestCode == REQUEST_CODE_CHOOSE_POSTMESSAGE && resultCode == RESULT_OK) {
            List<Uri> mSelected = Matisse.obtainResult(data);
            // Rebuilds the list from copies of the kept entries plus the new picks, then re-adds
            // the empty-path entry. For example, [A, ""] plus picks B and C becomes [A, B, C, ""];
            // duplicates are not removed.
            List<ImageSelectedBean> newImageList = new ArrayList<>();
            for (ImageSelectedBean imageSelectedBean : imageSelectedBeanList){
                if (!imageSelectedBean.getImagePath().equals("")){
                    ImageSelectedBean copy =  new ImageSelectedBean();
                    copy.setImagePath(imageSelectedBean.getImagePath());
                    copy.setImageUri(imageSelectedBean.getImageUri());
                    newImageList.add(copy);
                }
            }
            for (int i = 0; i < mSelected.size(); i++) {
                String realPathFromUri = getRealPathFromUri(mContext,mSelected.get(i));
                // A Uri whose query returns no row yields null and is dropped.
                if (realPathFromUri == null) continue;
                ImageSelectedBean imageSelectedBean = new ImageSelectedBean();
                imageSelectedBean.setImagePath(realPathFromUri);
                imageSelectedBean.setImageUri(mSelected.get(i));
                newImageList.add(imageSelectedBean);
            }
            imageSelectedBeanList = newImageList;
            ImageSelectedBean imageSelectedBean = new ImageSelectedBean();
            imageSelectedBean.setImagePath("");
            imageSelectedBeanList.add(imageSelectedBean);
            // newImageList is the same object that imageSelectedBeanList now holds, so the adapter
            // also sees the trailing empty entry.
            ImageSelectedAdapter imageSelectedAdapter = new ImageSelectedAdapter(newImageList,this,imageOrVideo);
            rv_image_selected.setAdapter(imageSelectedAdapter);
        }
    }

    /**
     * Saves the bitmap as a JPEG at quality 90 under <external storage>/cyridor and returns its
     * path. It returns "" when the bitmap is null or the file cannot be opened, and callers treat
     * "" as failure.
     */
    private String getNewPath(Bitmap bitmap){
        //压缩后图片的名字
        Long tsLong = System.currentTimeMillis()/1000;
        //保存到调用的路径下。
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor";
        makeRootDirectory(root);
        // The file name is the current time in whole seconds, so every save within one second
        // writes to the same file.
        File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor", tsLong + ".jpg");
        FileOutputStream out = null;
        try {
            // A null bitmap returns "" before any file is opened.
            if (bitmap == null){
                return "";
            }else {
                out = new FileOutputStream(newFile);
                // Re-encodes as JPEG at quality 90, whatever the source format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Rebuilds the same path as newFile, which is the value callers upload.
        String lowPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyridor/" + tsLong + ".jpg";

        Log.d("ImageLoaderUtils", "ImageLoaderUtils: 保存已经至" + lowPath + "下");
        return lowPath;
    }
    /**
     * mkdir creates only the last directory level; a failure is logged, not thrown.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
        }
    }

    /**
     * Returns the DATA column of the first row for the URI, or null when there is no row. A null
     * cursor leads to an exception from getColumnIndexOrThrow's caller line. The cursor is closed
     * in every case.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            // Asks the content resolver for only the DATA column of the Uri.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the input box is handled, since it is the only view given this listener.
        if (v.getId() == R.id.input) {
            if (canVerticalScroll(et_input)) {
                //禁止父布局拦截事件
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //允许父布局拦截事件
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }

        }
        // Returning false lets the EditText still process the touch itself, for cursor placement
        // and its own scrolling.
        return false;
    }

    /**
     * EditText竖直方向是否可以滚动
     * @param editText  需要判断的EditText
     * @return  true：可以滚动   false：不可以滚动
     */
    private boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content exactly as tall as the visible area has nothing to scroll.
        if(scrollDifference == 0) {
            return false;
        }

        // For example, with a layout 1200 high and a visible height of 500 minus 20 and 20
        // padding, the difference is 740, so both scrollY 0 and scrollY 740 return true. With
        // content shorter than the view, the difference is negative and scrollY 0 returns false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }
}
