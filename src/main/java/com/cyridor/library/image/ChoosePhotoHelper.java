package com.cyridor.library.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import java.io.File;

/**
 * Picks a picture from the gallery and crops it with the system crop screen. Both answer in
 * onActivityResult of the caller under the given request code; the crop writes its picture to
 * the Uri requestCrop returns.
 */
public final class ChoosePhotoHelper {
    private static final String CROP_ACTION = "com.android.camera.action.CROP";

    private ChoosePhotoHelper() {
    }

    public static void choose(Activity activity, int requestCode) {
        activity.startActivityForResult(pickIntent(), requestCode);
    }

    public static void choose(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(pickIntent(), requestCode);
    }

    /**
     * Opens the square crop screen for uri from activity.
     *
     * @return the Uri of the file the cropped picture is written to
     */
    public static Uri requestCrop(Activity activity, Context context, int requestCode, Uri uri) {
        Uri out = cropOutput();
        activity.startActivityForResult(cropIntent(uri, out), requestCode);
        return out;
    }

    /**
     * Same as {@link #requestCrop(Activity, Context, int, Uri)}, answering in the fragment.
     */
    public static Uri requestCrop(Fragment fragment, Context context, int requestCode, Uri uri) {
        Uri out = cropOutput();
        fragment.startActivityForResult(cropIntent(uri, out), requestCode);
        return out;
    }

    /**
     * The file path of a file: or content: Uri (through the media store's data column), or null.
     */
    public static String uri2Path(Context context, Uri uri) {
        if (uri == null) return null;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            JMLog.e("uri2Path " + uri + " : " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    private static Intent cropIntent(Uri uri, Uri out) {
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", "JPEG");
        return intent;
    }

    /** A file in the shared picture folder, where the crop app may write. */
    private static Uri cropOutput() {
        File file = new File(FileUtils.picDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        return Uri.fromFile(file);
    }
}
