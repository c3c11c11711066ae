/*
 * Hands the view's surface texture to the shared CameraWrapper when it becomes available and, 500
 * ms later, restarts the camera preview if two or fewer frames have arrived in the meantime. Frame
 * updates are counted in updateCount, which the delayed check reads. Destroying the surface
 * removes the pending check, resets the count and tells the wrapper the surface is gone.
 */
package org.cyridor.hello.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import org.cyridor.hello.camera.CameraWrapper;

public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public CameraTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CameraWrapper.getInstance().updatedSurface(surface);
        postDelayed(runnable,500);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        updateCount = 0;
        if(null!=runnable){
            getHandler().removeCallbacks(runnable);
        }
        CameraWrapper.getInstance().surfaceDestroy(true);
        // Returning false tells TextureView that this code, not the view, releases the
        // SurfaceTexture.
        return false;
    }

    private int updateCount = 0;
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      if(null!=runnable){
          updateCount++;
      }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(updateCount<=2) {
                CameraWrapper.getInstance().restartCameraPreview();
            }
        }
    };
}
