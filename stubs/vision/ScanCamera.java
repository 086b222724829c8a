// Stand-in for Play services Vision's CameraSource: shows the camera preview in a surface, decodes no frame.
package vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera preview of a scan screen (Play services Vision's CameraSource): shows the camera in
 * the screen's surface. Frames are not decoded here (no decoder on these machines); the detector
 * gets its codes from barcode.QrCodeDetector.feed.
 */
public final class ScanCamera {
    public final Context context;
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public float requestedFps = 30.0f;
    public int previewWidth = 1024;
    public int previewHeight = 768;
    public boolean autoFocusEnabled;
    public FrameProcessor frameProcessor;
    private Camera camera;

    public ScanCamera(Context context) {
        this.context = context;
    }

    /** Passes camera frames to the detector (none are decoded in this build). */
    public final class FrameProcessor {
        public final ScanDetector<?> detector;

        public FrameProcessor(ScanDetector<?> detector) {
            this.detector = detector;
        }
    }

    /** CameraSource.Builder. */
    public static final class Builder {
        public final ScanCamera camera;
        public final ScanDetector<?> detector;

        public Builder(Context context, ScanDetector<?> detector) {
            this.camera = new ScanCamera(context);
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            camera.facing = facing;
            return this;
        }

        public Builder setPreviewSize(int width, int height) {
            camera.previewWidth = width;
            camera.previewHeight = height;
            return this;
        }
    }

    /** Opens the camera and shows its preview in the holder's surface. */
    public synchronized ScanCamera start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        if (id < 0) {
            throw new IOException("No camera facing " + facing);
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Cannot open the camera", e);
        }
        // Unlike CameraSource, the preview size and frame rate are never set on the camera; only
        // focus may be.
        Camera.Parameters parameters = camera.getParameters();
        if (autoFocusEnabled && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
        return this;
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
