/*
 * Static helpers that open a third-party picker from an Activity. Each returns the user's choice
 * to that activity under the given request code. Two use PictureSelector, for single images and
 * for videos, and one uses MaterialFilePicker for any file.
 */
package org.cyridor.hello.imchat.chatdetail.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import org.cyridor.hello.R;

public class PictureFileUtil {

    /**
     * Min and max select are both 1, so exactly one image is picked, from the gallery only, with
     * the camera and crop off and GIFs excluded. Compressed output goes to compressSavePath.
     */
    public static void openGalleryPic(Activity activity, int requestCode, String compressSavePath) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_my_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(3)
                .selectionMode(1)
                .previewImage(false)
                .previewVideo(false)
                .enablePreviewAudio(true)
                .isCamera(false)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .compressSavePath(compressSavePath)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .previewEggs(true)
                .minimumCompressSize(0)
                .forResult(requestCode);
    }

    /**
     * No max select is set, so the library's default limit applies. Previews are enabled, GIFs are
     * allowed, and the minimum compress size is 100 rather than 0 as in the image picker.
     */
    public static void openGalleryVideo(Activity activity, int requestCode) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())
                .theme(R.style.picture_my_style)
                .minSelectNum(1)
                .imageSpanCount(3)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(false)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .previewEggs(true)
                .minimumCompressSize(100)
                .forResult(requestCode);
    }

    /**
     * Opens a file browser that shows hidden files and hands the chosen file back under
     * requestCode.
     */
    public static void openFile(Activity activity, int requestCode) {
        new MaterialFilePicker().withActivity(activity)
                .withRequestCode(requestCode)
                .withFilterDirectories(true)
                .withHiddenFiles(true)
                .start();
    }
}
