/*
 * Renders a chat transcript in which every message stores its payload as a JSON string in msgObj.
 * That string is parsed again at each bind and at each click. Every row inflates one layout that
 * holds all message sections. Binding hides them all, then shows the one chosen by the message's
 * direction and msgType. Tapping a voice bubble plays the first "vu" entry's url. Tapping a map
 * row opens the map app's directions to the coordinates, or falls back to web navigation from the
 * last location held in StateData.
 */
package org.cyridor.hello.service.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.cyridor.library.image.ImageLoaderUtils;

import org.cyridor.hello.util.StateData;

import java.io.IOException;
import java.util.List;

import org.cyridor.hello.service.model.ServiceListItem;

import org.cyridor.hello.MtApplication;
import org.cyridor.hello.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceChatAdapter extends RecyclerView.Adapter<ServiceChatAdapter.ChatViewHolder> {

    /**
     * The adapter holds the caller's list by reference and does not copy it. Binding and both
     * click handlers index it, so a caller that changes the list must notify the adapter.
     */
    public List<ServiceListItem> messages;
    /**
     * Each map preview's MapView is built with this context, and the map-app directions Intent is
     * started through it.
     */
    public Context context;

    public ServiceChatAdapter(List<ServiceListItem> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * Because every row inflates the same layout, each holder carries the views of the welcome
     * banner and of all five message sections. Binding only changes which of them are visible.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder {

        //欢迎信息
        public LinearLayout welcomeLayout;
        public TextView welcomeText;
        //左边文本
        public RelativeLayout textLeft;
        public ImageView textPicture;
        public TextView textContent;
        public TextView textNickname;
        //左边声音
        public RelativeLayout voiceLeft;
        public ImageView voicePicture;
        public LinearLayout voiceContent;
        public TextView voiceNickname;
        public TextView voiceSecond;

        //右边声音
        public RelativeLayout voiceRight;
        public ImageView voicePictureRight;
        public LinearLayout voiceContentRight;
        public TextView voiceNicknameRight;
        public TextView voiceSecondRight;

        //左边图片
        public RelativeLayout pictureLeft;
        public ImageView picturePicture;
        public TextView pictureNickname;
        public ImageView pictureContent;

        //左边地图
        public RelativeLayout mapLeft;
        public ImageView mapPicture;
        public TextView mapNickname;
        public FrameLayout mapContent;
        public LinearLayout mapClick;


        public ChatViewHolder(View itemView) {
            super(itemView);

            welcomeLayout = itemView.findViewById(R.id.welcome_lin);
            welcomeText = itemView.findViewById(R.id.welcome_text);


            textLeft = itemView.findViewById(R.id.text_left);
            textPicture = itemView.findViewById(R.id.text_picture);
            textContent = itemView.findViewById(R.id.text_content);
            textNickname = itemView.findViewById(R.id.text_nickname);

            voiceLeft = itemView.findViewById(R.id.voice_left);
            voicePicture = itemView.findViewById(R.id.voice_picture);
            voiceContent = itemView.findViewById(R.id.voice_content);
            voiceNickname = itemView.findViewById(R.id.voice_nickname);
            voiceSecond = itemView.findViewById(R.id.voice_second);

            voiceRight = itemView.findViewById(R.id.voice_right);
            voicePictureRight = itemView.findViewById(R.id.voice_picture_right);
            voiceContentRight = itemView.findViewById(R.id.voice_content_right);
            voiceNicknameRight = itemView.findViewById(R.id.voice_nickname_right);
            voiceSecondRight = itemView.findViewById(R.id.voice_second_right);

            pictureLeft = itemView.findViewById(R.id.picture_left);
            picturePicture = itemView.findViewById(R.id.picture_picture);
            pictureNickname = itemView.findViewById(R.id.picture_nickname);
            pictureContent = itemView.findViewById(R.id.picture_content);

            mapLeft = itemView.findViewById(R.id.map_left);
            mapPicture = itemView.findViewById(R.id.map_picture);
            mapNickname = itemView.findViewById(R.id.map_nickname);
            mapContent = itemView.findViewById(R.id.map_content);
            mapClick = itemView.findViewById(R.id.map_click);


        }
    }



    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout whatever its view type, so viewType is ignored here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_info, parent, false);

        final ChatViewHolder holder = new ChatViewHolder(view);

        // Both voice bubbles share this listener. It re-reads the message at the holder's current
        // position, parses msgObj and plays the "url" of the first element of "vu". A missing "vu"
        // or "url" does nothing, and an empty array or malformed JSON throws JSONException, which
        // is logged.
        View.OnClickListener voiceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    ServiceListItem item = messages.get(position);
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("vu")) {
                        // Reading "vu" with getString and then parsing it again works whether the
                        // array is stored as nested JSON or as a string that contains the array.
                        JSONArray voiceArray = new JSONArray(jsonObject.getString("vu"));
                        JSONObject firstVoice = new JSONObject(voiceArray.get(0).toString());
                        if (firstVoice.has("url")) {
                            playVoice(firstVoice.getString("url"));
                        }
                    }

                } catch (JSONException e) {
                    // A parse failure is only logged, so the tap plays nothing.
                    e.printStackTrace();
                }

            }
        };
        holder.voiceContent.setOnClickListener(voiceClick);
        holder.voiceContentRight.setOnClickListener(voiceClick);

        // The map click takes its coordinates from the first "vu" entry, whose "url" must itself
        // be a JSON object with "lat" and "lng". It does not read the "map" key that the bind uses
        // for the preview.
        holder.mapClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getAdapterPosition();
                    ServiceListItem item = messages.get(position);
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("vu")) {
                        JSONArray voiceArray = new JSONArray(jsonObject.getString("vu"));
                        JSONObject firstEntry = new JSONObject(voiceArray.get(0).toString());
                        if (firstEntry.has("url")) {
                            JSONObject mapUrl = new JSONObject(firstEntry.getString("url"));
                            try {
                                // Builds a directions URI in driving mode. For example, lat "39.9"
                                // and lng "116.4" give destination=latlng:39.9,116.4, followed by
                                // the fixed name label and the mode parameter.
                                Uri uri =
                                        Uri.parse("baidumap://map/direction?destination=latlng:"
                                                + mapUrl.getString("lat") + ","
                                                + mapUrl.getString("lng") + "|name:导航终点&mode=driving");
                                context.startActivity(new Intent(
                                        "android.intent.action.VIEW",
                                        uri));
                            } catch (Exception e) {
                                // When no installed app handles the baidumap scheme, startActivity
                                // throws and this branch runs instead. It opens web navigation
                                // from the latitude and longitude held in StateData to the tapped
                                // coordinates.
                                LatLng startPoint = new LatLng(StateData.getLatitude(),
                                        StateData.getLongitude());
                                LatLng endPoint = new LatLng(Double.valueOf(mapUrl.getString("lat")), Double.valueOf(mapUrl.getString("lng")));
                                BaiduMapNavigation.openWebBaiduMapNavi(
                                        new NaviParaOption()
                                                .startPoint(startPoint)
                                                .endPoint(endPoint),
                                        MtApplication.getInstance());
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure here is logged and the tap does nothing, including a missing
                    // "lat" or "lng" and text that does not parse as a number.
                    e.printStackTrace();
                }
            }
        });

        return holder;
    }


    /**
     * Every section is switched off first, then the matching one is switched on here.
     */
    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {

        // The message is looked up by the bound position, and msgObj is parsed separately inside
        // each type branch below.
        ServiceListItem item = messages.get(position);

        holder.welcomeLayout.setVisibility(View.GONE);
        holder.textLeft.setVisibility(View.GONE);
        holder.voiceLeft.setVisibility(View.GONE);
        holder.voiceRight.setVisibility(View.GONE);
        holder.pictureLeft.setVisibility(View.GONE);
        holder.mapLeft.setVisibility(View.GONE);

        // Side 1 renders text, voice, picture, map and join messages. The other side renders only
        // voice, so other types leave that row with every section hidden.
        if (item.getDirection() == 1) {//left

            if (item.getMsgType().equals("groupText")) {

                try {
                    // A "groupText" payload may carry "sh" for the avatar URL, "sn" for the
                    // nickname and "text" for the body. A missing key leaves that view unchanged.
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("sh")) {
                        // A fixed resize query (m_fixed, h_80, w_80) is appended to the avatar
                        // URL, and every section uses the same suffix for its avatar.
                        ImageLoaderUtils.loadImageView(MtApplication.getInstance(),
                                jsonObject.getString("sh") + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.textPicture);
                    }
                    if (jsonObject.has("sn")) {
                        holder.textNickname.setText(jsonObject.getString("sn"));
                    }
                    if (jsonObject.has("text")) {
                        holder.textContent.setText(jsonObject.getString("text"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The section is made visible even when parsing failed, so its views keep whatever
                // they held before.
                holder.textLeft.setVisibility(View.VISIBLE);
            }

            if (item.getMsgType().equals("groupVoice")) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("sh")) {
                        ImageLoaderUtils.loadImageView(MtApplication.getInstance(),
                                jsonObject.getString("sh") + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.voicePicture);
                    }
                    if (jsonObject.has("sn")) {
                        holder.voiceNickname.setText(jsonObject.getString("sn"));
                    }
                    if (jsonObject.has("vu")) {
                        JSONArray voiceArray = new JSONArray(jsonObject.getString("vu"));
                        JSONObject firstVoice = new JSONObject(voiceArray.get(0).toString());
                        if (firstVoice.has("url")) {
                            // formatDuration prepares the media synchronously, so this bind waits
                            // until the audio source has been opened before it sets the seconds
                            // text.
                            holder.voiceSecond.setText("" + formatDuration(firstVoice.getString("url")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.voiceLeft.setVisibility(View.VISIBLE);
            }

            if (item.getMsgType().equals("groupPic")) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("sh")) {
                        ImageLoaderUtils.loadImageView(MtApplication.getInstance(),
                                jsonObject.getString("sh") + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.picturePicture);
                    }
                    if (jsonObject.has("sn")) {
                        holder.pictureNickname.setText((CharSequence) jsonObject.getString("sn"));
                    }
                    // Here "url" is the picture itself, loaded at full size without the resize
                    // suffix that the avatar gets.
                    if (jsonObject.has("url")) {
                        ImageLoaderUtils.loadImageView(MtApplication.getInstance(), jsonObject.getString("url"), holder.pictureContent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.pictureLeft.setVisibility(View.VISIBLE);

            }

            if (item.getMsgType().equals("groupMap")) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("sh")) {
                        ImageLoaderUtils.loadImageView(MtApplication.getInstance(),
                                jsonObject.getString("sh") + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.mapPicture);
                    }
                    if (jsonObject.has("sn")) {
                        holder.mapNickname.setText(jsonObject.getString("sn"));
                    }
                    if (jsonObject.has("map")) {
                        // "map" is read as a string and parsed again into an object that must hold
                        // "lat" and "lng".
                        JSONObject mapJSONObject = new JSONObject(jsonObject.getString("map"));

                        // A new MapView replaces the previous one on every bind of this row, and it
                        // fills the frame.
                        for (int i = 0; i < holder.mapContent.getChildCount(); i++) {
                            View child = holder.mapContent.getChildAt(i);
                            if (child instanceof MapView) {
                                ((MapView) child).onDestroy();
                            }
                        }
                        holder.mapContent.removeAllViews();
                        MapView mapView = new MapView(context,new BaiduMapOptions());
                        holder.mapContent.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        BaiduMap baiduMap = mapView.getMap();

                        // The coordinates are stored as strings and converted with Double.valueOf
                        // before they become a LatLng.
                        LatLng currentLatLng = new LatLng(Double.valueOf(mapJSONObject.getString("lat")), Double.valueOf(mapJSONObject.getString("lng")));
                        // Centres the preview on the point at zoom level 16.
                        MapStatus status = new MapStatus.Builder().target(currentLatLng).zoom(16f).build();
                        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                        // Zoom controls and all gestures are switched off, so the preview stays
                        // fixed on the point.
                        mapView.showZoomControls(false);
                        baiduMap.getUiSettings().setAllGesturesEnabled(false);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.mapLeft.setVisibility(View.VISIBLE);

            }

            if (item.getMsgType().equals("userState")) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    // The "un" value is followed by a fixed suffix. With no "un" key the banner is
                    // shown with its previous text.
                    if (jsonObject.has("un")) {
                        holder.welcomeText.setText(jsonObject.getString("un") + "  进入频道");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.welcomeLayout.setVisibility(View.VISIBLE);

            }

        } else {//right

            // This branch mirrors the left voice branch but fills the right-hand views.
            if (item.getMsgType().equals("groupVoice")) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getMsgObj());
                    if (jsonObject.has("sh")) {
                        ImageLoaderUtils.loadImageView(MtApplication.getInstance(),
                                jsonObject.getString("sh") + "?x-oss-process=image/resize,m_fixed,h_80,w_80", holder.voicePictureRight);
                    }
                    if (jsonObject.has("sn")) {
                        holder.voiceNicknameRight.setText(jsonObject.getString("sn"));
                    }
                    if (jsonObject.has("vu")) {
                        JSONArray voiceArray = new JSONArray(jsonObject.getString("vu"));
                        JSONObject firstVoice = new JSONObject(voiceArray.get(0).toString());
                        if (firstVoice.has("url")) {
                            holder.voiceSecondRight.setText("" + formatDuration(firstVoice.getString("url")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.voiceRight.setVisibility(View.VISIBLE);
            }

        }


    }

    /**
     * Opens the URL with a synchronous prepare, reads the duration in milliseconds and returns
     * only the seconds within the current minute. For example, 75,500 ms gives 75 whole seconds
     * and then "15", and 60,000 ms gives "0". A zero duration or an IOException also returns "0".
     * The player is released on each of these paths.
     */
    public String formatDuration(String url) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            if (duration != 0) {
                mediaPlayer.release();
                // The player is released before returning because the shared release call further
                // down is skipped on this path.
                return "" + (duration / 1000) % 60;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        return "0";
    }


    /**
     * Each call creates its own player, so a second tap while audio is still playing starts a
     * second, overlapping playback. Preparation is asynchronous: the player starts in the prepared
     * callback and is released in the completion callback.
     */
    public static void playVoice(String url) {
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // If setDataSource fails, the player is released at once because neither callback will
            // ever run.
            mediaPlayer.release();
        }
    }

    /**
     * Returning the position gives every row its own view type. RecyclerView pools holders by
     * type, so a recycled holder is bound only at the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
