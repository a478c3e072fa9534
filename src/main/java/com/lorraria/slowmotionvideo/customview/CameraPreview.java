/*
 * Ties a camera to this surface view. The surface callbacks and setCamera all lead to
 * startPreview, which goes ahead only when a camera is set and the surface is valid. The flash
 * mode field is read at each start, so a new mode takes effect at the next start, not at once.
 */
package com.lorraria.slowmotionvideo.customview;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Shows the camera's preview. The camera may be null until one is opened; the preview starts once
 * both the camera and the surface are there. The flash mode set here is applied on each start, when
 * the camera supports it.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private String flashMode;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
    }

    public void setCamera(Camera camera) {
        // A camera that was released has stopped its preview already; only the same, still open
        // camera is stopped here before its preview restarts.
        if (camera != null && camera == this.camera) {
            camera.stopPreview();
        }
        this.camera = camera;
        startPreview();
    }

    public void setFlashMode(String mode) {
        flashMode = mode;
    }

    private void startPreview() {
        Surface surface = holder.getSurface();
        // Before surfaceCreated, or with no camera, this returns quietly; the surface callback or
        // a later setCamera starts the preview then.
        if (camera == null || surface == null || !surface.isValid()) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // An unset or unsupported mode leaves the camera's parameters as they are.
            if (flashMode != null && flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
            // The display must be attached before startPreview; an IOException here skips the
            // start and is only logged.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("CameraPreview", "startPreview: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The preview is stopped before it restarts, so it picks up the surface's new size or
        // format.
        if (camera != null) {
            camera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }
}
