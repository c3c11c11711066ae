package org.cyridor.hello;

import org.cyridor.hello.camera.CameraWrapper;

/**
 * Shows the preview of the camera that MtMainActivity opened. The CameraTextureView in the layout
 * hands its surface to CameraWrapper, which starts the preview; leaving the screen releases the
 * camera.
 */
public class MtCameraActivity extends MtBaseActivity {

    @Override
    public void initLayout() {
        setContentView(R.layout.activity_mt_camera);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initExtras() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraWrapper.getInstance().doStopCamera();
    }
}
