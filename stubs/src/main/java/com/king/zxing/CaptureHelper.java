/* Stand-in for zxing-lite 1.x (com.king.zxing, served by no registry): only what the app calls, reading codes with the zxing core. */
package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for zxing-lite 1.x's CaptureHelper (no registry serves that library): runs the phone's
 * camera (android.hardware.Camera, Robolectric's camera shadow here) behind the surface view and
 * reads each preview frame (NV21) with the zxing core reader, the whole frame or the viewfinder's
 * square. A result is handed to the callback; when none takes it, the activity finishes with it as
 * SCAN_RESULT. A pinch zooms the camera where it can zoom.
 */
public class CaptureHelper implements Camera.PreviewCallback {

    private static final String TAG = "CaptureHelper";

    private final Activity activity;
    private final SurfaceView surfaceView;
    private final ViewfinderView viewfinderView;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private OnCaptureCallback callback;
    private Camera camera;
    private boolean vibrate;
    private boolean playBeep;
    private boolean fullScreenScan;
    private boolean continuousScan;
    private boolean decoding;
    private float pinchDistance;

    /**
     * The ivTorch view is ignored here, so no torch toggle is wired up; zxing-lite's CaptureHelper
     * uses it to switch the flashlight.
     */
    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.viewfinderView = viewfinderView;
    }

    public void setOnCaptureCallback(OnCaptureCallback callback) {
        this.callback = callback;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> formats) {
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        return this;
    }

    public void onCreate() {
        decoding = true;
    }

    public void onResume() {
        reader.setHints(hints);
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera unavailable", e);
            release();
        }
    }

    public void onPause() {
        release();
    }

    public void onDestroy() {
        release();
    }

    private void release() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Two fingers drawn apart zoom in, drawn together zoom out. */
    public boolean onTouchEvent(MotionEvent event) {
        if (camera == null || event.getPointerCount() < 2) {
            return false;
        }
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pinchDistance > 0) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int zoom = parameters.getZoom() + (distance > pinchDistance ? 1 : -1);
                parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
                camera.setParameters(parameters);
            }
        }
        pinchDistance = distance;
        return true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!decoding || data == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        Rect area = new Rect(0, 0, size.width, size.height);
        if (!fullScreenScan && viewfinderView != null && viewfinderView.getWidth() > 0) {
            Rect frame = viewfinderView.getFrame();
            area.set(frame.left * size.width / viewfinderView.getWidth(), frame.top * size.height / viewfinderView.getHeight(),
                    frame.right * size.width / viewfinderView.getWidth(), frame.bottom * size.height / viewfinderView.getHeight());
        }
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, area.left, area.top, area.width(), area.height(), false))));
        } catch (ReaderException | IllegalArgumentException e) {
            return;
        } finally {
            reader.reset();
        }
        decoding = continuousScan;
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        if (callback == null || !callback.onResultCallback(result.getText())) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
            activity.finish();
        }
    }
}
