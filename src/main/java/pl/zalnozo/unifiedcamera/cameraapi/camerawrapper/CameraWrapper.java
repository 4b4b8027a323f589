/*
 * Defines one abstract camera interface that hides which platform camera API is underneath. It
 * covers opening and stopping the camera, preview on a SurfaceHolder or SurfaceTexture, picture
 * and preview sizes and rotations, focus, flash, picture capture and MediaRecorder setup. Facing,
 * focus and flash modes use the int constants declared here, whose values are distinct across all
 * three groups, so implementations must translate to and from platform values. Results arrive
 * through the nested callback interfaces, while CameraSize and CameraProperties carry plain
 * values.
 */
package pl.zalnozo.unifiedcamera.cameraapi.camerawrapper;

import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Wrapper to operate on the camera
 *
 */
abstract public class CameraWrapper {

    /**
     * Facing values share no numbers with the focus or flash constants, so a mixed-up constant
     * from another group never matches a facing.
     */
    public static final int CAMERA_FACING_FRONT = 7;
    public static final int CAMERA_FACING_BACK =  8;

    public static final int FOCUS_MODE_AUTO = 0;
    public static final int FOCUS_MODE_CONTINUOUS_PICTURE = 1;
    public static final int FOCUS_MODE_CONTINUOUS_VIDEO = 2;

    /**
     * FLASH_MODE_NOT_SUPPORTED sits with the real flash modes, so a flash query can report missing
     * flash hardware using a value from this same set.
     */
    public static final int FLASH_MODE_NOT_SUPPORTED = 3;
    public static final int FLASH_MODE_OFF = 4;
    public static final int FLASH_MODE_ON = 5;
    public static final int FLASH_MODE_TORCH = 6;

    public interface AutoFocusCallback {

        public void onAutoFocus(boolean success, CameraWrapper camera);
    }

    public interface OpenCallback {
        void onCameraOpen();
    }

    public interface CameraStartPreviewCallback {
        void onStartPreview();
    }

    public interface PreviewCallback {

        /**
         * Passes the frame bytes together with the wrapper and a rotation for the thumbnail;
         * errors go to onPreviewError instead.
         */
        public void onPreviewFrame(final byte[] data, final CameraWrapper camera, final Integer thumbRotation);

        public void onPreviewError(final CameraWrapper camera, final Throwable error);

    }

    public interface PictureCallback {

        public void onPictureTaken(final byte[] data, final CameraWrapper camera);

    }

    public interface PreparingListener {
        void onPrepare(MediaRecorder mediaRecorder);
    }

    /**
     * CameraSize - wrapper for a width and height
     *
     */
    public static class CameraSize {

        /**
         * Width and height are public and mutable, so a holder of a CameraSize can change it in
         * place; the no-argument constructor gives 0 by 0.
         */
        public int width;

        public int height;

        public CameraSize(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        public CameraSize() {
            this.width = this.height = 0;
        }
    }

    /**
     * CameraProperties - wrapper for the properties of the camera
     *
     */
    public static class CameraProperties {

        /**
         * Uses the facing constants above, while orientation is stored as given.
         */
        public int facing;

        public int orientation;

        public CameraProperties(final int facing, final int orientation) {
            this.facing = facing;
            this.orientation = orientation;
        }
    }

    /**
     * Kept protected so subclasses can notify the listeners stored through setOpenListener and
     * setStartPreviewListener.
     */
    protected OpenCallback openCallback;

    protected CameraStartPreviewCallback startPreviewCallback;

    abstract public void setOpenListener(final OpenCallback listener);

    abstract public void setStartPreviewListener(final CameraStartPreviewCallback listener);

    abstract public void setPreview(final SurfaceHolder holder);

    abstract public void setPreviewTexture(final SurfaceTexture texture);

    abstract public void setPreviewSize(final CameraSize size);

    abstract public void setPictureSize(final CameraSize size);

    /**
     * Takes a caller-supplied byte buffer along with the callback, unlike setPreviewCallback,
     * which takes only the callback.
     */
    abstract public void setCallbackBufferWithPreview(final PreviewCallback previewCallback,final byte[] buffer);

    abstract public void setPreviewCallback(final PreviewCallback previewCallback);

    abstract public void setPreviewRotation(final int degrees);

    abstract public void setPictureRotation(final int degrees);

    abstract public void startPreview();

    abstract public void setFocusMode(int value);

    abstract public void setFlashMode(int value);

    /**
     * Returns a boxed Integer rather than an int, unlike getPreviewFormat.
     */
    abstract public Integer getFlashMode();

    abstract public void stopPreview();

    abstract public void resumePreview();

    abstract public void pausePreview();

    abstract public void restartPreview();

    abstract public void openCamera(int cameraId);

    abstract public void openCamera();

    abstract public void stopCamera();

    abstract public void takePicture(final PictureCallback callback);

    abstract public void requestAutoFocus(final AutoFocusCallback callback);

    abstract public void cancelAutoFocus();

    abstract public boolean isFocusSupported();

    abstract public boolean isFlashSupported();

    abstract public List<Integer> getSupportedFlashModes();

    abstract public List<Integer> getSupportedFocusModes();

    abstract public List<Integer> getCameraIdentifiers();

    abstract public void forceFocusBeforeCapture(boolean enable);

    abstract public int getPreviewFormat();

    /**
     * Chooses a camera id from the given candidate ids using one of the facing constants above.
     */
    abstract public int getProperCameraID(List<Integer> targets, int desiredFacing);

    public abstract CameraProperties getCameraProperties(int cameraId);

    public abstract boolean isCameraAvailable();

    /**
     * Generic key/value setters, overloaded for int and String values.
     */
    abstract public void set(String key, int value);

    abstract public void set(String key, String value);

    abstract public CameraSize getCurrentPictureSize();

    abstract public CameraSize getCurrentPreviewSize();

    abstract public List<CameraSize> getSupportedPictureSizes();

    abstract public List<CameraSize> getSupportedPreviewSizes();



    abstract public void changePreviewSize(CameraSize previewSize);


    abstract public void cameraLock();

    abstract public void cameraUnlock();


    /**
     * Two recorder setup steps named for either side of MediaRecorder.prepare(); the post step
     * also takes a PreparingListener whose onPrepare receives that recorder.
     */
    abstract public void initVideoRecorderPrePrepare(MediaRecorder recorder);

    abstract public void initVideoRecorderPostPrepare(MediaRecorder recorder , PreparingListener listener);

}
