package org.cyridor.hello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.util.Size;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.yun.PersistenceProfile;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;

import org.cyridor.hello.camera2.Camera2Preview;
import org.cyridor.hello.chat.ChatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** The driving recorder of the chat screen, on Robolectric's camera2 and MediaRecorder. */
@RunWith(BackendRunner.class)
public class RecorderTest {
    private static final long DAY = 24 * 3600 * 1000L;

    /** The preview's recorder: Robolectric's MediaRecorder keeps its settings and state but writes no file. */
    private static ShadowMediaRecorder recorder(Camera2Preview preview) {
        MediaRecorder recorder = ReflectionHelpers.getField(preview, "recorder");
        return recorder == null ? null : Shadow.extract(recorder);
    }

    @Test
    public void roadReportUploadsTheRecordedClipAndOldClipsAreCleanedUp() throws Exception {
        Backend.Account account = Backend.start().addAccount("13800000051", "drive123");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // the phone's back camera
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics backCamera = Shadow.extract(back);
        backCamera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        backCamera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        backCamera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1920, 1080)).addOutputSize(new Size(1280, 960)).addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        Activity main = StartRun.follow(StartRun.signIn(StartRun.signedOutStart(), "13800000051", "drive123"));
        PersistenceProfile.getInstance().setPolicy(app, "true"); // accepted on an earlier visit
        main.onBackPressed();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Camera2Preview preview = chat.findViewById(R.id.camera_textureview);
        // TextureView gets no surface under Robolectric ("not supported"); hand it one as the renderer does
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 360, 480);
        StartRun.awaitDone(() -> recorder(preview) != null && recorder(preview).getState() == ShadowMediaRecorder.STATE_RECORDING);

        ShadowMediaRecorder first = recorder(preview);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, first.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, first.getVideoSource());
        assertEquals(1280, first.getVideoWidth());
        assertEquals(960, first.getVideoHeight());
        File svd = new File(FileUtils.getMainDirectory(), "svd");
        File clip = new File(first.getOutputPath());
        assertEquals(svd, clip.getParentFile());
        // older segments: 103 from the last hours, one from four days ago
        long now = System.currentTimeMillis();
        for (int i = 0; i < 103; i++) {
            File old = new File(svd, "VID_old" + i + ".mp4");
            Files.write(old.toPath(), new byte[]{1});
            old.setLastModified(now - (i + 1) * 60_000L);
        }
        File stale = new File(svd, "VID_stale.mp4");
        Files.write(stale.toPath(), new byte[]{1});
        stale.setLastModified(now - 4 * DAY);
        // what the encoder writes for this segment
        byte[] frames = "ftyp-mp4-frames-of-the-road".getBytes();
        Files.write(clip.toPath(), frames);

        // the driver reports the road: the segment closes 8 s later and goes to the server
        chat.findViewById(R.id.rl_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_more_tv_road_condition_report).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        String url = "http://img.carlink.example/" + account.accountID + "/" + clip.getName();
        StartRun.awaitDone(() -> StartRun.download(url) != null && !new File(svd, "VID_old102.mp4").exists());

        assertArrayEquals(frames, StartRun.download(url));
        // recording goes on in a new segment
        StartRun.awaitDone(() -> recorder(preview) != first && recorder(preview).getState() == ShadowMediaRecorder.STATE_RECORDING);
        assertNotEquals(clip.getPath(), recorder(preview).getOutputPath());
        // the clean-up keeps the newest 101 clips of the last three days
        assertTrue(clip.exists());
        assertFalse(stale.exists());
        assertTrue(new File(svd, "VID_old99.mp4").exists());
        assertFalse(new File(svd, "VID_old100.mp4").exists());
        assertEquals(101, svd.list().length);
    }
}
