package org.cyridor.hello.camera2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.cyridor.library.file.FileUtils;
import com.cyridor.library.log.JMLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 行车记录预览: shows the back camera and records it without a break, one MP4 segment at a time,
 * into the "svd" folder of the main directory. captureVideo() closes the running segment (reported
 * through videoCaptured) and starts the next one; capturePic() takes a JPEG while recording
 * (reported through picCaptured). All camera work runs on one background thread, so the listener
 * is called off the main thread.
 */
public class Camera2Preview extends TextureView {

    public interface CameraResultListener {
        void cameraErr(String msg);

        void cameraOpened();

        /**
         * @param captureTimeMillis the capture time in milliseconds
         */
        void picCaptured(String path, long captureTimeMillis);

        /**
         * @param startMillis the segment's start time in milliseconds; "" as path when the segment
         *                    could not be finished
         * @param lengthMillis the segment's length in milliseconds
         */
        void videoCaptured(String videoPath, long startMillis, long lengthMillis);
    }

    /** Longest video width picked, for a 4:3 segment. */
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final int VIDEO_BIT_RATE = 3 * 1024 * 1024;
    private static final int VIDEO_FRAME_RATE = 30;

    private int ratioWidth = 0;
    private int ratioHeight = 0;
    private CameraResultListener listener;

    private HandlerThread thread;
    private Handler handler;

    /** Set by start, cleared by stopAll; the camera is open only while this holds. */
    private volatile boolean started = false;
    private boolean withAudio;

    // Only touched on the background thread.
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private MediaRecorder recorder;
    private ImageReader imageReader;
    private Surface previewSurface;
    private Size previewSize;
    private Size videoSize;
    private int sensorOrientation;
    private boolean frontFacing;
    private boolean recording = false;
    private String videoPath;
    private long videoStart;

    public Camera2Preview(Context context) {
        this(context, null);
    }

    public Camera2Preview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Camera2Preview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(surfaceTextureListener);
    }

    public void setListener(CameraResultListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the view at width:height (e.g. 120:160); the numbers only count as a ratio.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }

    /**
     * Opens the camera and starts recording, at once when the surface is there, else as soon as it
     * is. A second call while started does nothing.
     *
     * @param withAudio whether the segments record the microphone too
     */
    public void start(boolean withAudio) {
        if (started) return;
        started = true;
        this.withAudio = withAudio;
        if (thread == null) {
            thread = new HandlerThread("Camera2Preview");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        if (isAvailable()) {
            final int width = getWidth();
            final int height = getHeight();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openCamera(width, height);
                }
            });
        }
    }

    /**
     * Stops recording and closes the camera. The running segment stays in its folder unreported.
     */
    public void stopAll() {
        started = false;
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    /**
     * Closes the running segment, reports it and starts the next one.
     */
    public void captureVideo() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!recording) return;
                finishSegment(true);
                startSegment();
            }
        });
    }

    /**
     * Takes one JPEG from the running session; reported through picCaptured.
     */
    public void capturePic() {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                takePicture();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        started = false;
        if (thread != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeCamera();
                }
            });
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    private final SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
            if (started && handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        openCamera(width, height);
                    }
                });
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The camera closes with its surface; it opens again when a new one is available and
            // the preview is still started.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeCamera();
                    }
                });
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    // ---------------------------------------------------------------- background thread

    private void openCamera(final int width, final int height) {
        if (!started || cameraDevice != null) return;
        Context context = getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            error("没有相机权限");
            return;
        }
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            CameraCharacteristics characteristics = null;
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraId = id;
                    characteristics = c;
                    if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) break;
                }
            }
            if (cameraId == null) {
                error("没有可用的摄像头");
                return;
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                error("摄像头不支持预览");
                return;
            }
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            frontFacing = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;

            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, videoSize);
            imageReader = ImageReader.newInstance(videoSize.getWidth(), videoSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(imageAvailableListener, handler);
            post(new Runnable() {
                @Override
                public void run() {
                    configureTransform(getWidth(), getHeight());
                }
            });
            manager.openCamera(cameraId, stateCallback, handler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            JMLog.e("open camera: " + e);
            closeCamera();
            error("摄像头打开失败");
        }
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            if (!started) {
                camera.close();
                return;
            }
            cameraDevice = camera;
            if (listener != null) listener.cameraOpened();
            startSegment();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            if (camera == cameraDevice) closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            if (camera == cameraDevice) closeCamera();
            error("摄像头错误: " + error);
        }
    };

    /** Prepares a recorder for a new segment file and starts a session that feeds it. */
    private void startSegment() {
        if (cameraDevice == null) return;
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null) return;
        closeSession();
        try {
            recorder = new MediaRecorder();
            boolean audio = withAudio && ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (audio) recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            String dir = FileUtils.createDirIfNotExist(FileUtils.getMainDirectory() + File.separator + "svd");
            videoPath = dir + File.separator + "VID_" + System.currentTimeMillis() + ".mp4";
            recorder.setOutputFile(videoPath);
            recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
            recorder.setVideoFrameRate(VIDEO_FRAME_RATE);
            recorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(outputOrientation());
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            JMLog.e("recorder prepare: " + e);
            releaseRecorder();
            error("录像准备失败");
            return;
        }

        texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        previewSurface = new Surface(texture);
        final Surface recorderSurface = recorder.getSurface();
        List<Surface> surfaces = Arrays.asList(previewSurface, recorderSurface, imageReader.getSurface());
        try {
            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            builder.addTarget(previewSurface);
            builder.addTarget(recorderSurface);
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    if (cameraDevice == null || recorder == null) {
                        captureSession.close();
                        return;
                    }
                    session = captureSession;
                    try {
                        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        session.setRepeatingRequest(builder.build(), null, handler);
                        recorder.start();
                        videoStart = System.currentTimeMillis();
                        recording = true;
                    } catch (CameraAccessException | RuntimeException e) {
                        JMLog.e("start recording: " + e);
                        closeSession();
                        error("录像启动失败");
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    closeSession();
                    error("摄像头配置失败");
                }
            }, handler);
        } catch (CameraAccessException | RuntimeException e) {
            JMLog.e("create session: " + e);
            closeSession();
            error("摄像头配置失败");
        }
    }

    /**
     * Stops the running segment. With report, the listener gets its path, start and length; a
     * segment the recorder could not finish is deleted and reported with "" as path.
     */
    private void finishSegment(boolean report) {
        if (!recording) return;
        recording = false;
        long length = System.currentTimeMillis() - videoStart;
        String path = videoPath;
        if (session != null) {
            try {
                session.stopRepeating();
                session.abortCaptures();
            } catch (CameraAccessException | RuntimeException e) {
                JMLog.w("stop session: " + e);
            }
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no frame was written; the file is then unusable.
            JMLog.w("recorder stop: " + e);
            FileUtils.deleteFile(path);
            path = "";
        }
        closeSession();
        if (report && listener != null) {
            listener.videoCaptured(path, videoStart, length);
        }
    }

    private void takePicture() {
        if (cameraDevice == null || session == null || imageReader == null) {
            JMLog.w("capture pic without session");
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(
                    recording ? CameraDevice.TEMPLATE_VIDEO_SNAPSHOT : CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.JPEG_ORIENTATION, outputOrientation());
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException | RuntimeException e) {
            JMLog.e("capture pic: " + e);
            error("拍照失败");
        }
    }

    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            long time = System.currentTimeMillis();
            String path = new File(FileUtils.picDir(), "IMG_" + time + ".jpg").getAbsolutePath();
            try (Image image = reader.acquireNextImage()) {
                if (image == null) return;
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(bytes);
                }
            } catch (IOException | RuntimeException e) {
                JMLog.e("save pic: " + e);
                FileUtils.deleteFile(path);
                error("拍照失败");
                return;
            }
            if (listener != null) listener.picCaptured(path, time);
        }
    };

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
        releaseRecorder();
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    private void closeCamera() {
        finishSegment(false);
        closeSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private void error(String msg) {
        JMLog.e("camera: " + msg);
        if (listener != null) listener.cameraErr(msg);
    }

    // ---------------------------------------------------------------- sizes and orientation

    private int displayRotation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Degrees the recorded picture has to be turned to stand upright on the current display. */
    private int outputOrientation() {
        int display = displayRotation();
        if (frontFacing) {
            return (sensorOrientation + display) % 360;
        }
        return (sensorOrientation - display + 360) % 360;
    }

    /** The largest 4:3 size not wider than MAX_VIDEO_WIDTH, else the last one offered. */
    private static Size chooseVideoSize(Size[] choices) {
        Size best = null;
        for (Size size : choices) {
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= MAX_VIDEO_WIDTH
                    && (best == null || size.getWidth() > best.getWidth())) {
                best = size;
            }
        }
        return best != null ? best : choices[choices.length - 1];
    }

    /**
     * The smallest size of the aspect ratio that is at least width x height (in sensor
     * orientation), else the largest of that ratio, else the first offered.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        boolean swapped = sensorOrientation == 90 || sensorOrientation == 270;
        swapped = swapped == (displayRotation() == 0 || displayRotation() == 180);
        int w = swapped ? height : width;
        int h = swapped ? width : height;
        List<Size> bigEnough = new ArrayList<>();
        List<Size> sameRatio = new ArrayList<>();
        for (Size option : choices) {
            if (option.getHeight() * aspectRatio.getWidth() == option.getWidth() * aspectRatio.getHeight()) {
                sameRatio.add(option);
                if (option.getWidth() >= w && option.getHeight() >= h) {
                    bigEnough.add(option);
                }
            }
        }
        if (!bigEnough.isEmpty()) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        }
        if (!sameRatio.isEmpty()) {
            return Collections.max(sameRatio, new CompareSizesByArea());
        }
        return choices[0];
    }

    /** Turns and scales the preview so it stands upright when the display is turned sideways. */
    private void configureTransform(int viewWidth, int viewHeight) {
        Size size = previewSize;
        if (size == null || viewWidth == 0 || viewHeight == 0) return;
        int rotation = displayRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        RectF bufferRect = new RectF(0, 0, size.getHeight(), size.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == 90 || rotation == 270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / size.getHeight(), (float) viewWidth / size.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(rotation - 180, centerX, centerY);
        } else if (rotation == 180) {
            matrix.postRotate(180, centerX, centerY);
        }
        setTransform(matrix);
    }
}
