/*
 * A dialog that shows one picture or plays one video, chosen by the type string "picture" or
 * "video". The constructor only stores the URL, the context and the type. onCreate inflates the
 * layout, finds both views and sizes the window from the screen height. onStart loads the content
 * into the matching view and hides the other one, and it does this each time the dialog starts.
 */
package org.cyridor.hello.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyridor.library.image.ImageLoaderUtils;

import org.cyridor.hello.R;

public class ShowImageDialog extends Dialog {

    private String dataURL;
    private ImageView iv_show_image;
    private Context context;
    private String type;
    private VideoView video;

    public ShowImageDialog(Context context, String dataURL, String type) {
        super(context);
        this.dataURL = dataURL;
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_image);
        iv_show_image = (ImageView) findViewById(R.id.iv_show_image);
        video = (VideoView) findViewById(R.id.video);
        Window window = this.getWindow();
        // Gives the window the system alert type instead of the normal dialog window type.
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Both the width and the height come from heightPixels. For example, a height of 1080
        // gives a window 1728 wide and 864 tall.
        lp.width = (int) (dm.heightPixels * 1.6);
        lp.height = (int) (dm.heightPixels * 0.8);
        window.setAttributes(lp);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null URL, or a type other than the two strings, leaves both views as the layout
        // defines them.
        if (dataURL != null) {
            if("picture".equals(type)) {
                ImageLoaderUtils.loadImageView(context, dataURL, iv_show_image);
                iv_show_image.setVisibility(View.VISIBLE);
                video.setVisibility(View.GONE);
            } else if("video".equals(type)) {
                iv_show_image.setVisibility(View.GONE);
                video.setVisibility(View.VISIBLE);
                // The URL string is parsed as a URI, and playback starts at once with a
                // MediaController attached for the user.
                Uri uri = Uri.parse(dataURL);
                MediaController mediaController = new MediaController(context);
                video.setMediaController(mediaController);
                video.setVideoURI(uri);
                video.start();
                video.requestFocus();
            }
        }
    }


}
