/*
 * Shows picked images or videos as square thumbnails with a delete button. Any entry whose path is
 * empty is drawn as an add tile. Tapping add opens the Matisse picker for result with
 * PostMessageActivity.REQUEST_CODE_CHOOSE_POSTMESSAGE, so the hosting activity receives the picks
 * and must update the list. Delete removes the entry straight from the list the caller passed in.
 * On each bind the thumbnail is built from the file, through BitmapFactory for images or
 * MediaMetadataRetriever for videos, then cut to a 200-pixel square.
 */
package org.cyridor.hello.postmessage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.cyridor.hello.R;
import org.cyridor.hello.postmessage.PostMessageActivity;
import org.cyridor.hello.postmessage.bean.ImageSelectedBean;
import org.cyridor.hello.util.Glide4Engine;

public class ImageSelectedAdapter extends RecyclerView.Adapter<ImageSelectedAdapter.ViewHolder> {
    private List<ImageSelectedBean> imageInfoList;
    private Context context;
    private String imageOrVideo;
    /**
     * Cap on list size, add-tile entry included: 10 in image mode, 2 in video mode, and 10 for any
     * other mode string.
     */
    private int number=10;
    public ImageSelectedAdapter(List<ImageSelectedBean> imageInfo, Context context, String imageOrVideo){
        this.imageInfoList=imageInfo;
        this.context=context;
        this.imageOrVideo=imageOrVideo;
        // imageOrVideo must not be null, since equals is called on it.
        if(imageOrVideo.equals("image")){
            number=10;
        }else if(imageOrVideo.equals("video")){
            number=2;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_imageselected_list, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);


        viewHolder.lin_image_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Free slots are number minus current size. For example, image mode with 4 entries
                // allows 6 more picks, and with 10 entries the toast shows instead of the picker.
                if (number - imageInfoList.size()<1){
                    Toast.makeText(context, "最多可以选九张图片", Toast.LENGTH_SHORT).show();
                }else {

                    // Starts from the image set, so a mode other than "video" still picks images.
                    Set<MimeType>mimeset= MimeType.ofImage();
                    if(imageOrVideo.equals("image")){
                        mimeset= MimeType.ofImage();
                    }else if(imageOrVideo.equals("video")){
                        mimeset= MimeType.ofVideo();
                    }
                    // The context must be an Activity, because the picker result goes to that
                    // activity.
                    Matisse.from((Activity) context)
                            .choose(mimeset, true)
                            .countable(true)
                            .maxSelectable(number - imageInfoList.size())
                            .gridExpectedSize(context.getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85f)
                            .imageEngine(new Glide4Engine())
                            .forResult(PostMessageActivity.REQUEST_CODE_CHOOSE_POSTMESSAGE);
                }

            }
        });
        viewHolder.iv_image_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because earlier deletions shift the items.
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // A full refresh follows because the add tile's visibility depends on the list
                // size.
                imageInfoList.remove(position);
                ImageSelectedAdapter.this.notifyDataSetChanged();
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        ImageSelectedBean imageInfo = imageInfoList.get(position);
        // An empty path marks the add tile. getImagePath must not return null here.
        if (imageInfo.getImagePath().equals("")){
            holder.iv_image_selected.setVisibility(View.GONE);
            holder.iv_image_delete.setVisibility(View.GONE);
            // The add tile shows only while the list is below the cap. For example, in video mode
            // a list of just the tile (size 1 < 2) shows it.
            if (imageInfoList.size()<number){
                holder.lin_image_add.setVisibility(View.VISIBLE);
            } else {
                holder.lin_image_add.setVisibility(View.GONE);
            }
        }else{
            holder.iv_image_selected.setVisibility(View.VISIBLE);
            holder.iv_image_delete.setVisibility(View.VISIBLE);
            holder.lin_image_add.setVisibility(View.GONE);
            Bitmap bitmap = null;
            if(imageOrVideo.equals("image")){
                // The file is decoded again on every bind.
                bitmap= BitmapFactory.decodeFile(imageInfo.getImagePath());
            }else if(imageOrVideo.equals("video")){
                bitmap=getVideoThumbnail(imageInfo.getImagePath());
            }

            // If decoding fails the bitmap is null, centerSquareScaleBitmap returns null, and the
            // ImageView is left without an image.
            holder.iv_image_selected.setImageBitmap(centerSquareScaleBitmap(bitmap, 200));
        }
    }
    /**
     * Returns the frame from getFrameAtTime with no time given, or null if the path cannot be
     * read. The retriever is released in finally whatever happens, and release can itself throw,
     * hence the inner catch.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        //获取视频的缩略图
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    @Override
    public int getItemCount() {
        return imageInfoList.size();
    }

    /**
     * Not static, so it can read imageOrVideo to label the add tile.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_image_selected;
        ImageView iv_image_delete;
        RelativeLayout lin_image_add;

        private ViewHolder(View view) {
            super(view);
            iv_image_selected = view.findViewById(R.id.image_selected);
            iv_image_delete = view.findViewById(R.id.image_delete);
            lin_image_add =  view.findViewById(R.id.image_add);
            TextView tvAdd = view.findViewById(R.id.text_placeholder);
            // This check is null-tolerant; any mode other than "image" gets the video label.
            if ("image".equals(imageOrVideo)) {
                tvAdd.setText("添加图片");
            } else {
                tvAdd.setText("添加视频");
            }
        }
    }


    /**
     * Returns null for a null bitmap or a non-positive edge. A bitmap with either side at or below
     * edgeLength comes back unchanged and not squared. Otherwise the short side is scaled to
     * edgeLength and the middle square is cropped. For example, 800x600 at 200 gives longerEdge
     * 200*800/600 = 266 (integer division), scaling to 266x200, then a crop at x=33, y=0 of
     * 200x200.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength)
    {
        if(null == bitmap || edgeLength <= 0)
        {
            return  null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if(widthOrg > edgeLength && heightOrg > edgeLength)
        {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try{
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            catch(Exception e){
                return null;
            }

            //从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try{
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // Only the intermediate scaled bitmap is recycled; the input bitmap is left to the
                // caller.
                scaledBitmap.recycle();
            }
            catch(Exception e){
                return null;
            }
        }

        return result;
    }
}
