/*
 * Wraps one android.hardware.Camera behind a single shared instance. A caller opens a camera with
 * doOpenCamera, starts preview on a SurfaceHolder or SurfaceTexture with doStartPreview, and later
 * calls doStopCamera. Starting preview runs initCamera, which sets NV21 format and 1280x720 where
 * the device supports them and registers a CameraPreviewCallback fed by one reusable frame buffer.
 * Each frame is stored in data and passed to the optional FrameCallback and PreviewCallback before
 * the buffer goes back to the camera. getBitmap turns the last stored frame into a Bitmap, and
 * restartCameraPreview restarts preview on the texture given to updatedSurface.
 */
package org.cyridor.hello.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/*
 * 摄像头操作封装，单例模式
 *
 */
public class CameraWrapper {

    private static final String TAG = "CameraWrapper";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CameraWrapper mCameraWrapper;
    private Camera mCamera; //抽象出来的照相机对象
    private Camera.Parameters mCameraParamters; //照相机设置参数
    /**
     * Set true only after startPreview in initCamera, and cleared by doStopCamera or when preview
     * is restarted; while it is true, doOpenCamera does nothing.
     */
    private boolean mIsPreviewing = false; //是否正在预览
    private float mPreviewRate = -1f;
    private CameraPreviewCallback mCameraPreviewCallback;
    // NV21 一帧的大小
    private byte[] mImageCallbackBuffer = new byte[IMAGE_WIDTH*IMAGE_HEIGHT*3/2];

    private static final int MAGIC_TEXTUTE_ID = 10;
    private static final boolean DEBUG = false;
    private boolean isBlur=false;
    private boolean isSurfaceDestroy;
    /**
     * Compared with CameraInfo.facing when opening, so 0 selects a back-facing camera and 1 a
     * front-facing one (CAMERA_FACING_BACK and CAMERA_FACING_FRONT).
     */
    private int  openCameraId=0;
    public static final int IMAGE_WIDTH = 1280;
    public static final int IMAGE_HEIGHT = 720;
    private int[] textureBuffer=new int[IMAGE_WIDTH*IMAGE_HEIGHT];
    /**
     * Optional listener that gets every preview frame, together with the camera, after
     * frameCallback.
     */
    Camera.PreviewCallback previewCallback;
    private Bitmap gBitmap=Bitmap.createBitmap(IMAGE_WIDTH,IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
    /**
     * Texture reused by restartCameraPreview; it stays null until updatedSurface is called.
     */
    private SurfaceTexture surface;

    private CameraWrapper() {

    }


    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static CameraWrapper getInstance() {
        if(mCameraWrapper==null) {
            synchronized (CameraWrapper.class) {
                if(mCameraWrapper==null) {
                    mCameraWrapper = new CameraWrapper();
                }
            }
        }
        return mCameraWrapper;
    }

    /**
     * Only toggles the id; the change applies on the next doOpenCamera, not to a camera that is
     * already open.
     */
    public void switchCameraId(){
        if(openCameraId==0){
            openCameraId=1;
        }else{
            openCameraId=0;
        }
    }

    /**
     * 更新重启预览时使用的SurfaceTexture
     * @param surface
     */
    public void updatedSurface(SurfaceTexture surface){
        this.surface=surface;
    }

    public void surfaceDestroy(boolean isSurfaceDestroy){
        this.isSurfaceDestroy=isSurfaceDestroy;
    }

    /**
     * 打开摄像头
     */
    public void doOpenCamera(CamOpenOverCallback callback, Camera.ErrorCallback errorCallback) {
        Log.i(TAG, "Camera open....");

        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        // Returns without calling either callback when preview is already running.
        if (mIsPreviewing)
            return;

        // Opens the first camera whose facing equals openCameraId; if none matches, mCamera keeps
        // its value and the fallback below opens the default camera.
        for (int i = 0; i < numCameras; i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == openCameraId) {
                mCamera = Camera.open(i);
                break;
            }
        }
        if (mCamera == null) {
            Log.d(TAG, "No front-facing camera found; opening default");
            mCamera = Camera.open();    // opens first back-facing camera
        }
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");
        }
        // Only this overload attaches an error callback.
        mCamera.setErrorCallback(errorCallback);
        Log.i(TAG, "Camera open over....");
        callback.cameraHasOpened();
    }

    /**
     * 打开摄像头
     */
    public void doOpenCamera(CamOpenOverCallback callback) {
        Log.i(TAG, "Camera open....");
        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        if (mIsPreviewing)
            return;
        // Camera.open throws RuntimeException when the camera cannot be opened, for example when
        // another client holds it; that case is reported through cameraIsOpen instead of
        // propagating.
        try {
            //这里默认打开后置摄像头
            for (int i = 0; i < numCameras; i++){
                Camera.getCameraInfo(i, info);
                if (info.facing == openCameraId){
                    mCamera = Camera.open(i);
                    break;
                }
            }
            if (mCamera == null) {
                Log.d(TAG, "No front-facing camera found; opening default");
                mCamera = Camera.open();    // opens first back-facing camera
            }
        } catch (RuntimeException e) {
            callback.cameraIsOpen();
            return;
        }

        if (mCamera == null) {
            // cameraIsOpen is called before the throw, so the caller hears of the failure even if
            // the exception is caught elsewhere.
            callback.cameraIsOpen();
            throw new RuntimeException("Unable to open camera");
        }

        Log.i(TAG, "Camera open over....");
        callback.cameraHasOpened();
    }

    /**
     * 使用SurfaceHolder预览Camera
     * @param surface
     */
    public void doStartPreview(SurfaceHolder surface, float previewRate) {
        // Needs a camera from doOpenCamera, because mCamera is used here before initCamera's own
        // null check.
        Log.i(TAG, "doStartPreview...");

        // When a preview is already running, it is stopped and then started again on this surface.
        if (mIsPreviewing) {
            this.mCamera.stopPreview();
            mIsPreviewing = false;
        }

        try {
            // An IOException while attaching the surface is only printed; initCamera still runs
            // and starts preview.
            mCamera.setPreviewDisplay(surface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        initCamera();
    }

    /**
     * 使用SurfaceTexture预览Camera
     *
     * @param surfaceTexture
     */
    public void doStartPreview(SurfaceTexture surfaceTexture) {
        Log.i(TAG, "doStartPreview()");

        // Uses the same stop-then-restart rule as the SurfaceHolder overload, so preview can move
        // to a new texture.
        if (mIsPreviewing) {
            this.mCamera.stopPreview();
            mIsPreviewing = false;
        }

        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        initCamera();
    }

    /**
     * 停止摄像头预览并释放资源
     */
    public void doStopCamera() {
        Log.i(TAG, "doStopCamera");
        if (mCamera != null) {
            // Clearing the callbacks before stopPreview and release means no later frame is
            // dispatched to the listeners.
            if(mCameraPreviewCallback != null) mCameraPreviewCallback.close();

            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mIsPreviewing = false;
            mPreviewRate = -1f;
            mCamera.release();
            // Nulling mCamera lets the next doOpenCamera open a fresh camera and makes a second
            // doStopCamera a no-op.
            mCamera = null;
        }
        Log.i(TAG, "doStopCamera");
    }

    /**
     * Restarts preview on the texture from updatedSurface, reusing the buffer and the callback
     * that initCamera created; camera parameters are not reapplied.
     */
    public void restartCameraPreview() {
        try {
            if (null == mCamera)
                return;
            mCamera.stopPreview();
            mCamera.setPreviewTexture(surface);
            // The buffer has to be queued again, because a buffered preview callback only receives
            // frames into buffers that have been added.
            mCamera.addCallbackBuffer(mImageCallbackBuffer);
            mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化并打开Camera，主要是buffer的设置，回调的设置
     */
    private void initCamera() {
        Log.i(TAG, "init camera");
        if (mCamera != null)
        {
            // Each optional setting below is applied only if the device lists it, because
            // setParameters rejects values that the camera does not support.
            mCameraParamters = mCamera.getParameters();
            mCameraParamters.setPreviewFormat(ImageFormat.NV21);
            if (isSupported(mCameraParamters.getSupportedFlashModes(), "off")) {
                mCameraParamters.setFlashMode("off"); // 设置闪光灯
            }
            if (isSupported(mCameraParamters.getSupportedWhiteBalance(), "auto")) {
                mCameraParamters.setWhiteBalance("auto"); // 设置白平衡
            }
            if (isSupported(mCameraParamters.getSupportedSceneModes(), "auto")) {
                mCameraParamters.setSceneMode("auto");//设置自动场景
            }
            // The preview size and the picture size each keep the device's current value when
            // 1280x720 is not listed.
            if (hasImageSize(mCameraParamters.getSupportedPreviewSizes())) {
                mCameraParamters.setPreviewSize(IMAGE_WIDTH,IMAGE_HEIGHT);
            }
            if (hasImageSize(mCameraParamters.getSupportedPictureSizes())) {
                mCameraParamters.setPictureSize(IMAGE_WIDTH,IMAGE_HEIGHT);
            }
            mCameraPreviewCallback = new CameraPreviewCallback();

            // The single buffer holds exactly one 1280x720 NV21 frame: 1280*720*3/2 = 1,382,400
            // bytes, or 12 bits per pixel. It is queued and the callback registered before
            // startPreview, so the first frame already lands in it.
            mCamera.addCallbackBuffer(mImageCallbackBuffer);
            mCamera.setPreviewCallbackWithBuffer(mCameraPreviewCallback);
            if (mCameraParamters.getSupportedFocusModes().contains("continuous-video"))
            {
                mCameraParamters.setFocusMode("continuous-video");
            }

            //Update the new Parameters(Camera Call)
            mCamera.setParameters(mCameraParamters);
            //Preview Start(Camera Call)
            mCamera.startPreview();
            mIsPreviewing = true;
        }
    }

    /**
     * Null-safe, because the supported-value lists can be null when a feature is absent; that case
     * counts as unsupported.
     */
    private static boolean isSupported(List<String> values, String value) {
        return values != null && values.contains(value);
    }

    /**
     * True only if the list holds an exact 1280x720 entry; a null list gives false.
     */
    private static boolean hasImageSize(List<Camera.Size> sizes) {
        if (sizes == null) return false;
        for (Camera.Size s : sizes) {
            if (s.width == IMAGE_WIDTH && s.height == IMAGE_HEIGHT) return true;
        }
        return false;
    }

    /**
     * 预览帧回调类
     *
     */
    class CameraPreviewCallback implements Camera.PreviewCallback
    {
        /**
         * The constructor is private to the outer class, and initCamera creates a new instance
         * each time preview starts.
         */
        private CameraPreviewCallback() {

            startRecording();
        }

        public void close(){
            stopRecording();
        }

        /**
         * 实时回调函数，把缓冲区归还给相机以便复用
         * @param data   byte[] 原始预览帧数据
         * @param camera
         */
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Keeps a reference to the buffer, not a copy; the same array is handed back below, so
            // data is overwritten by the next frame.
            CameraWrapper.this.data = data;
            if (frameCallback != null) frameCallback.onFrame(data);
            if (previewCallback != null) previewCallback.onPreviewFrame(data, camera);
            // Returning the buffer lets the next frame be delivered; with only one buffer queued,
            // frames that arrive while it is out are dropped.
            camera.addCallbackBuffer(data);
        }

        private void startRecording() {
        }

        private void stopRecording() {
        }

    }

     // 摄像头打开回调
    public interface CamOpenOverCallback{
        /**
         * Called after a camera has been opened successfully.
         */
        void cameraHasOpened();
        /**
         * Called by the single-argument doOpenCamera when opening fails, before it returns or
         * throws.
         */
        void cameraIsOpen();
    }

    public void setBlur(boolean isBlur)
    {
        this.isBlur=isBlur;
    }

    public void setPreviewCallback(Camera.PreviewCallback previewCallback){
        this.previewCallback=previewCallback;
    }

    /**
     * Replaces any earlier frame listener; passing null stops frames from reaching it.
     */
    public void setOnFrameChangeCallback(FrameCallback frameCallback){
        this.frameCallback=frameCallback;
    }
    private FrameCallback frameCallback;
    /**
     * 摄像头帧切换之后的回调
     */
    public interface FrameCallback{
        /**
         * Receives the raw NV21 array, which goes back to the camera as soon as this returns, so
         * copy it if it is needed later.
         */
        void onFrame(byte[] data);
    }

    /**
     * The most recent frame from onPreviewFrame; it is null until the first frame arrives.
     */
    private byte[] data;

    /**
     * Encodes the last stored frame to JPEG at quality 100 at the current preview size, then
     * decodes it as RGB_565. It needs an open camera and at least one delivered frame.
     */
    public Bitmap getBitmap() {
        Camera.Size size=mCamera.getParameters().getPreviewSize();
        YuvImage yuvImage=new YuvImage(data, ImageFormat.NV21,size.width,size.height,null);
        ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();
        // A full-frame crop, for example 0,0 to 1280,720 when the requested size was accepted.
        yuvImage.compressToJpeg(new Rect(0,0,size.width,size.height),100,byteArrayOutputStream);

        byte[] bytes=byteArrayOutputStream.toByteArray();
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig= Bitmap.Config.RGB_565;

        return BitmapFactory.decodeByteArray(bytes,0,bytes.length,options);
    }
}
