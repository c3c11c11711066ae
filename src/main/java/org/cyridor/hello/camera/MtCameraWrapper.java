/*
 * Opens and releases one android.hardware.Camera. doOpenCamera picks the first camera whose facing
 * matches openCameraId, falls back to Camera.open(), and then notifies the listener passed to it;
 * stopCamera releases the camera.
 */
package org.cyridor.hello.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * 摄像头操作封装，单例模式
 */
public class MtCameraWrapper {

    private Camera mCamera;
    private final String TAG = "camera";

    private static MtCameraWrapper mCameraWrapper;

    private CameraOpenListener openListener;

    private int openCameraId=0;

    public MtCameraWrapper(CameraOpenListener openListener) {
        this.openListener = openListener;
    }

    /**
     * The listener from the first call is kept; later calls return the existing instance
     * unchanged.
     */
    public static MtCameraWrapper getInstance(CameraOpenListener listener) {
        if (mCameraWrapper == null) {
            synchronized (MtCameraWrapper.class) {
                if (mCameraWrapper == null) {
                    mCameraWrapper = new MtCameraWrapper(listener);
                }
            }
        }
        return mCameraWrapper;
    }


    /**
     * 打开摄像头
     */
    public void doOpenCamera(CameraOpenListener listener) {
        Log.i(TAG, "Camera open....");

        int numCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();

        // openCameraId is never changed here, so a back-facing camera is always looked for first.
        for (int i = 0; i < numCameras; i++) {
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

        // A null listener is allowed, and the camera is still opened.
        if (listener != null)
            listener.open();
    }

    /**
     * 释放摄像头资源
     */
    public void stopCamera() {
        if (mCamera != null) {
            mCamera.release();
            // Nulling the field makes a repeated call harmless and lets the next open start from
            // null.
            mCamera = null;
        }
    }

    interface CameraOpenListener {
        void open();

        void stop();
    }
}
