package org.cyridor.hello.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Opens the camera app to take a photo or record a video into the given file. The result comes
 * back to the activity's onActivityResult with the request code.
 */
public class MtShootIntent {

    /** The authority of org.cyridor.hello.view.UploadFileProvider. */
    private static final String AUTHORITY = "org.cyridor.hello.view.UploadFileProvider";

    private MtShootIntent() {
    }

    public static void takePhoto(Activity activity, String path, int requestCode) {
        shoot(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), path, requestCode);
    }

    public static void recordVideo(Activity activity, String path, int requestCode) {
        shoot(activity, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), path, requestCode);
    }

    private static void shoot(Activity activity, Intent intent, String path, int requestCode) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
