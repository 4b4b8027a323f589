/*
 * Drives one camera through the CameraApiOld wrapper. prepare builds the wrapper and a
 * self-measuring surface view, registers this object as the open listener and reports the front
 * camera and the view. setupCamera then opens the camera, and onCameraOpen passes the supported
 * sizes to the calculator, applies the stored rotations, reports flash and requests a layout. The
 * surface methods start the preview at the given sizes. Subclasses handle open and lock exceptions
 * and bad parameters, and the recorder methods pass the preview to a MediaRecorder and report its
 * availability.
 */
package pl.zalnozo.unifiedcamera.cameraapi;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import pl.zalnozo.unifiedcamera.cameraapi.camerasurface.CameraSurface;
import pl.zalnozo.unifiedcamera.cameraapi.camerasurface.SelfMeasuringCameraView;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.cameraold.CameraApiOld;
import pl.zalnozo.unifiedcamera.cameraapi.utils.BaseCameraSizeCalculator;

/**
 * Opens a camera, hands its preview view to the caller (onOpen), sizes the preview with the size
 * calculator once the surface exists and reports camera state through the callbacks.
 */
public abstract class BaseCameraManager implements CameraWrapper.OpenCallback {

    /**
     * The screen's side of the camera: the views to add, the preview size, preview start and
     * rotation, flash state, camera swaps and whether a front camera exists.
     */
    public interface CameraManagerCallback {
        void onOpen(List<View> previewViews, ViewGroup previewContainer);
        void onPreviewSet(int width, int height);
        void onStartPreview();
        void onPostView(int rotation);
        void onFlashAvailability(int flashMode);
        void onFlashNotAvailable(int flashMode);
        void onFlashModeChanged(int flashMode);
        void onCameraSwap(int cameraId);
        void onFrontCameraChecked(boolean hasFrontCamera);
    }

    /**
     * Its only method has a default no-op body, so implementers need override nothing.
     */
    public interface PreviewCallback {
        default void onDecodingChanged(boolean decoding) {
        }
    }

    /**
     * Used only when a recorder callback was passed to the second constructor. Every call site
     * checks it for null first.
     */
    public interface RecorderPreviewCallback {
        void onRecordingViewSet(MediaRecorder mediaRecorder);
        void onPreviewAvailabilityChanged(boolean isAvailable);
    }

    protected final Context context;
    protected final ViewGroup previewContainer;
    protected final ICameraAction parent;
    protected final CameraManagerCallback callback;
    protected final PreviewCallback previewCallback;
    protected RecorderPreviewCallback recorderCallback;
    /**
     * -1 means no camera was chosen. prepare then uses 0, while the second constructor can pass a
     * specific id.
     */
    protected int cameraId = -1;
    protected CameraWrapper cameraWrapper;
    protected CameraSurface cameraSurface;
    protected BaseCameraSizeCalculator sizeCalculator;
    /**
     * Kept so that a rotation set before the camera opens is applied in onCameraOpen. It is also
     * passed to onPostView at each preview start and defaults to 0 degrees.
     */
    private int previewOrientation;
    /**
     * -1 means unset. Picture rotation is applied only once a value of 0 or more has been given.
     */
    private int pictureOrientation = -1;

    public BaseCameraManager(Context context, ViewGroup previewContainer, ICameraAction parent,
                             CameraManagerCallback callback, PreviewCallback previewCallback) {
        this.context = context;
        this.previewContainer = previewContainer;
        this.parent = parent;
        this.callback = callback;
        this.previewCallback = previewCallback;
    }

    public BaseCameraManager(Context context, ViewGroup previewContainer, ICameraAction parent,
                             CameraManagerCallback callback, RecorderPreviewCallback recorderCallback,
                             PreviewCallback previewCallback, int cameraId) {
        this(context, previewContainer, parent, callback, previewCallback);
        this.recorderCallback = recorderCallback;
        this.cameraId = cameraId;
    }

    public abstract void onHandleException(Exception e);

    public abstract void onParametersError(String parameter, int value);

    public void setCameraSizeCalculator(BaseCameraSizeCalculator calculator) {
        sizeCalculator = calculator;
    }

    /** Picks the camera (the first one unless an id was given) and hands out its preview view. */
    public void prepare() throws Exception {
        // Fails with an exception before anything is built when the platform reports no camera.
        if (Camera.getNumberOfCameras() == 0) {
            throw new IllegalStateException("No camera available");
        }
        cameraWrapper = new CameraApiOld();
        // These identifiers serve only to check for a front-facing camera.
        List<Integer> sides = cameraWrapper.getCameraIdentifiers();
        if (cameraId < 0) {
            cameraId = 0;
        }
        // The view is given the calculator, so setCameraSizeCalculator must come before prepare.
        // onCameraOpen and startPreview also use the calculator.
        SelfMeasuringCameraView view = new SelfMeasuringCameraView(context, this, sizeCalculator);
        cameraSurface = view;
        // The preview is bound to the view's holder before the camera is opened.
        cameraWrapper.setPreview(view.getHolder());
        cameraWrapper.setOpenListener(this);
        // At each preview start the screen is told about the start and the preview rotation, and
        // the recorder side learns the preview is usable again.
        cameraWrapper.setStartPreviewListener(new CameraWrapper.CameraStartPreviewCallback() {
            @Override
            public void onStartPreview() {
                callback.onStartPreview();
                callback.onPostView(previewOrientation);
                if (recorderCallback != null) recorderCallback.onPreviewAvailabilityChanged(true);
            }
        });
        callback.onFrontCameraChecked(sides.contains(CameraWrapper.CAMERA_FACING_FRONT));
        // The caller places this single view in previewContainer.
        callback.onOpen(Collections.singletonList(cameraSurface.getView()), previewContainer);
    }

    /**
     * Needs prepare to have run, since it uses the wrapper built there.
     */
    public void setupCamera() {
        try {
            // A RuntimeException while opening goes to the subclass's onHandleException rather
            // than to the caller.
            cameraWrapper.openCamera(cameraId);
        } catch (RuntimeException e) {
            onHandleException(e);
        }
    }

    @Override
    public void onCameraOpen() {
        // The calculator gets the camera's supported sizes here. requestLayout at the end makes
        // the view measure again with them.
        sizeCalculator.setPreviewSizes(cameraWrapper.getSupportedPreviewSizes());
        sizeCalculator.setPicturesSizes(cameraWrapper.getSupportedPictureSizes());
        cameraWrapper.setPreviewRotation(previewOrientation);
        // A picture rotation that is still unset (-1) is not applied.
        if (pictureOrientation >= 0) cameraWrapper.setPictureRotation(pictureOrientation);
        if (cameraWrapper.isFlashSupported()) {
            Integer mode = cameraWrapper.getFlashMode();
            // A null flash mode is reported as off.
            callback.onFlashAvailability(mode == null ? CameraWrapper.FLASH_MODE_OFF : mode);
        } else {
            callback.onFlashNotAvailable(CameraWrapper.FLASH_MODE_NOT_SUPPORTED);
        }
        cameraSurface.getView().requestLayout();
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, CameraWrapper.CameraSize viewSize,
                                 CameraWrapper.CameraSize previewSize) {
        startPreview(viewSize, previewSize);
    }

    public void onSurfaceTextureCreated(SurfaceTexture texture, int width, int height) {
        cameraWrapper.setPreviewTexture(texture);
        // A texture uses its own size for both the view and the preview, so a 1080 by 1440 texture
        // asks for a 1080 by 1440 preview.
        startPreview(new CameraWrapper.CameraSize(width, height), new CameraWrapper.CameraSize(width, height));
    }

    public void onSurfaceTextureChanged(SurfaceTexture texture, int width, int height) {
        onSurfaceTextureCreated(texture, width, height);
    }

    public void onSurfaceTextureDestroyed(SurfaceTexture texture) {
        cameraWrapper.stopPreview();
    }

    private void startPreview(CameraWrapper.CameraSize viewSize, CameraWrapper.CameraSize previewSize) {
        // A missing or non-positive preview size is reported as a "preview-size" parameter error,
        // and the preview is left as it was.
        if (previewSize == null || previewSize.width <= 0 || previewSize.height <= 0) {
            onParametersError("preview-size", 0);
            return;
        }
        // The old camera API needs the preview stopped before its preview size is changed.
        cameraWrapper.stopPreview();
        cameraWrapper.setPreviewSize(previewSize);
        CameraWrapper.CameraSize pictureSize = sizeCalculator.getCalculatedPictureSizeWrapper();
        // The current picture size is kept when the calculator has none.
        if (pictureSize != null) cameraWrapper.setPictureSize(pictureSize);
        cameraWrapper.startPreview();
        callback.onPreviewSet(viewSize.width, viewSize.height);
    }

    public void stopCamera() {
        // Calling this before prepare does nothing.
        if (cameraWrapper == null) return;
        // The preview callback is cleared first, so no frames arrive while the camera is shut
        // down.
        cameraWrapper.setPreviewCallback(null);
        cameraWrapper.stopPreview();
        cameraWrapper.stopCamera();
    }

    public void restartPreview() {
        try {
            // The camera is locked again first. If that throws, the subclass handles the exception
            // and the preview is not restarted.
            cameraWrapper.cameraLock();
        } catch (RuntimeException e) {
            onHandleException(e);
            return;
        }
        cameraWrapper.restartPreview();
        if (recorderCallback != null) recorderCallback.onPreviewAvailabilityChanged(true);
    }

    public void setPreviewOrientation(int degrees) {
        previewOrientation = degrees;
        // The value is always stored, and it is applied now only if a wrapper exists. Otherwise
        // onCameraOpen applies it.
        if (cameraWrapper != null) cameraWrapper.setPreviewRotation(degrees);
    }

    public void setPictureOrientation(int degrees) {
        pictureOrientation = degrees;
        // A negative value stores "unset" and applies nothing.
        if (degrees >= 0 && cameraWrapper != null) cameraWrapper.setPictureRotation(degrees);
    }

    public CameraWrapper.CameraProperties getCameraProperties() {
        // null before prepare has built the wrapper.
        return cameraWrapper == null ? null : cameraWrapper.getCameraProperties(cameraId);
    }

    public CameraWrapper getCameraWrapper() {
        return cameraWrapper;
    }

    public CameraWrapper.CameraSize getCurrentPreviewSize() {
        return cameraWrapper.getCurrentPreviewSize();
    }

    /** Closes this camera and reports the id of the first camera facing the other way. */
    public void swapCameraFacing() {
        int facing = getCameraProperties().facing;
        // Checks camera indices from 0 upward. With a back camera at 0 and a front camera at 1,
        // swapping from 0 reports 1. With no camera facing the other way, nothing happens and the
        // current camera stays open.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            if (cameraWrapper.getCameraProperties(i).facing != facing) {
                // The current camera is stopped before the new id is reported, so the receiver can
                // open that id.
                stopCamera();
                callback.onCameraSwap(i);
                return;
            }
        }
    }

    public void switchFlashMode() {
        Integer mode = cameraWrapper.getFlashMode();
        // Toggles between off and torch only. Off becomes torch, and any other mode, including
        // null, becomes off.
        mode = mode != null && mode == CameraWrapper.FLASH_MODE_OFF ? CameraWrapper.FLASH_MODE_TORCH : CameraWrapper.FLASH_MODE_OFF;
        cameraWrapper.setFlashMode(mode);
        callback.onFlashModeChanged(mode);
    }

    public void unlockCamera() {
        cameraWrapper.cameraUnlock();
    }

    public void stopRecordingPreview() {
        cameraWrapper.stopPreview();
        if (recorderCallback != null) recorderCallback.onPreviewAvailabilityChanged(false);
    }

    /** Camera, sources and profile: leaves the recorder with its output format set. */
    public void initVideoRecorderPrePrepare(MediaRecorder recorder) {
        // The wrapper's step comes first. The audio and video sources are set before setProfile,
        // which then sets the output format, encoders and frame size from this camera's
        // high-quality profile.
        cameraWrapper.initVideoRecorderPrePrepare(recorder);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
    }

    public boolean prepareRecorder(MediaRecorder recorder) {
        // Returns false before prepare, when there is no surface to give the recorder.
        if (cameraSurface == null) return false;
        cameraSurface.setVideoRecorder(recorder);
        return true;
    }

    public void initVideoRecorderPostPrepare(MediaRecorder recorder) {
        // The wrapper calls onPrepare with the recorder, which is passed on to the recorder
        // callback if one is set.
        cameraWrapper.initVideoRecorderPostPrepare(recorder, new CameraWrapper.PreparingListener() {
            @Override
            public void onPrepare(MediaRecorder mediaRecorder) {
                if (recorderCallback != null) recorderCallback.onRecordingViewSet(mediaRecorder);
            }
        });
    }

    /** The preview now belongs to the recorder. */
    public void startRecording() {
        // Only tells the recorder side that the preview is no longer available. The recorder
        // itself is started elsewhere.
        if (recorderCallback != null) recorderCallback.onPreviewAvailabilityChanged(false);
    }
}
