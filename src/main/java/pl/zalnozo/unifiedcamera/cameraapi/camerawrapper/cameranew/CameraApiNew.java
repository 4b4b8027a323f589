/*
 * Runs a device camera through the Camera2 API behind the CameraWrapper interface, in photo,
 * decoder, detector and recorder modes. openCamera resolves a lens id, starts a background handler
 * thread and opens the device. The device callback then builds the preview request builder, and
 * startPreview creates a capture session whose repeating request feeds the preview surface and, in
 * decoder and detector modes, an ImageReader whose frames go to ImageProcessor. takePicture runs a
 * focus state machine inside captureCallback before a still capture lands in an ImageReader, and
 * ImageSaver passes the bytes to the picture callback. The previewRequestBuilder, captureSession
 * and state fields are shared by these paths, and stopCamera tears them down.
 */
package pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.cameranew;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.imageoperations.ImageProcessor;
import pl.zalnozo.unifiedcamera.cameraapi.imageoperations.ImageSaver;
import pl.zalnozo.unifiedcamera.cameraapi.utils.CameraType;

/**
 * Camera2 API implementation of Camera Wrapper
 */
@TargetApi(21)
public class CameraApiNew extends CameraWrapper {
    private static final String TAG = "CameraApiNew";

    /**
     * Max image acquiring count in one time in processing module
     */
    private final static int MAX_PROCESSING_IMAGE_ACQUIRING_COUNT = 2;
    /**
     * Enumeration of work state of takePicture method
     */
    private ProcessState state = ProcessState.STATE_PREVIEW;

    /**
     * Output format of imageReader, fixed in the constructor: YUV_420_888 for decoder and
     * detector, JPEG for the other types. getPreviewFormat reports it.
     */
    private int imageFormat;

    /**
     * JPEG orientation in degrees, set by setPictureRotation and written into each still-capture
     * request.
     */
    private int orientation;

    /**
     * State of preview - when false - preview doesn't exist or is in stop state
     * - otherwise preview lives and is drawn correctly
     */
    private boolean isPreviewPaused = true;
    /**
     * PreviewRequest object bound to captureSession
     */
    private CaptureRequest previewRequest;
    /**
     * Mutable builder shared by the preview, focus, flash and capture code. Paths that set a
     * one-shot AF trigger build their request and then reset the trigger to IDLE, so later
     * requests built from it do not trigger focus again. createPreviewRequest replaces it, and so
     * does initVideoRecorderPostPrepare, which switches it to the record template.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Surface wrapping the preview texture. It is recreated at each session start, and the old one
     * is removed from previewRequestBuilder first so the builder stops targeting the previous
     * surface.
     */
    private Surface surfaceView;

    /**
     * Set in onOpened and cleared on disconnect, error and stopCamera. Most public methods return
     * early while it is null.
     */
    private CameraDevice cameraDevice;
    /**
     * One permit. openCamera takes it, and stateCallback gives it back (opened, disconnected
     * or error), or openCamera itself when the open call throws. stopCamera takes it too, so
     * closing cannot overlap a pending open.
     */
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * Camera2 id chosen by checkCameraId. The query methods below read characteristics for this
     * id, so they answer for the lens last resolved by openCamera or getCameraProperties.
     */
    private String cameraId;
    /**
     * Characteristics of the chosen lens, filled during lens selection and refreshed in onOpened.
     */
    private CameraCharacteristics characteristics;
    /**
     * Preview size from setPreviewSize or changePreviewSize. It sizes the texture buffer and, in
     * decoder and detector modes, the frame reader, so it must be set before startPreview.
     */
    private CameraWrapper.CameraSize currentCameraSize;
    /**
     * Still-picture size. It sizes imageReader in photo mode and backgroundImageReader in detector
     * mode.
     */
    private CameraWrapper.CameraSize pictureSize;
    private CameraManager manager;
    /**
     * Created on the first initImageReader call and reused for each later imageReader, so the
     * listener kind is fixed by cameraType.
     */
    private ImageReader.OnImageAvailableListener onImageAvailableListener;
    private ImageReader imageReader;
    /**
     * Used in detector mode only: a JPEG reader at pictureSize that receives still captures while
     * imageReader carries preview frames to processing.
     */
    private ImageReader backgroundImageReader;
    /**
     * A new thread is made on each openCamera and stopped in stopCamera. Device and session
     * callbacks, image listeners and the saving and processing tasks are posted to its handler.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private CameraCaptureSession captureSession;
    private CameraWrapper.PictureCallback callback;
    private CameraWrapper.PreviewCallback previewCallback;
    private SurfaceTexture texture;
    /**
     * When true, lockFocus sends no AF trigger of its own, and process runs AUTO-mode focus
     * attempts until focus locks or the tries run out. When false, the still reuses the preview AF
     * mode and unlockFocus cancels the trigger afterwards.
     */
    private boolean forceFocusBeforeCapture;
    /**
     * True from onOpened until a disconnect or error callback.
     */
    private boolean cameraAvailability;
    private CameraType cameraType;
    /**
     * Number of frames posted to ImageProcessor and not yet reported back. Updates are made under
     * processingImageAcquiredLock.
     */
    private int currentProcessingImageAcquiredCount;
    private final Object processingImageAcquiredLock = new Object();
    /**
     * Flash mode carried over from one builder to the next. Null means none was carried, and that
     * is the only case in which setAutoFlash applies auto-flash.
     */
    private Integer currentFlashMode = null;
    /**
     * Number of AF triggers sent by runPrecaptureSequence during one capture. It is reset to zero
     * once the state machine reaches STATE_WAITING_NON_PRECAPTURE.
     */
    private int autoFocusTries;

    /**
     * Device outcomes arrive on backgroundHandler. Each of the three callbacks releases
     * cameraOpenCloseLock, matching the permit openCamera took, so a following stopCamera or
     * openCamera is not left waiting.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraAvailability = false;

            cameraOpenCloseLock.release();
            // The device is closed and dropped, so later calls see a null device and return early.
            cameraDevice.close();
            CameraApiNew.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {

            cameraAvailability = false;

            cameraOpenCloseLock.release();
            cameraDevice.close();
            CameraApiNew.this.cameraDevice = null;

        }

        @Override
        public void onOpened(CameraDevice camera) {


            try {
                // Order matters here. cameraDevice must be assigned before createPreviewRequest,
                // which builds nothing while the device is null, and the builder must exist before
                // openCallback lets the caller start the preview.
                cameraAvailability = true;
                cameraOpenCloseLock.release();
                cameraDevice = camera;
                characteristics = manager.getCameraCharacteristics(cameraId);
                createPreviewRequest();
                if (openCallback != null) openCallback.onCameraOpen();
            } catch (CameraAccessException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

        }

    };

    /**
     * Receives results of the repeating preview request and of the lockFocus and unlockFocus
     * captures. Both partial and final results go to process, so the takePicture state machine
     * moves on whichever result arrives first.
     */
    private CameraCaptureSession.CaptureCallback captureCallback
            = new CameraCaptureSession.CaptureCallback() {

        // Moves the capture state forward. STATE_PREVIEW, STATE_PRECAPTURE_PROCESSING and
        // STATE_PICTURE_TAKEN fall to default and ignore results, so only a takePicture in
        // progress reacts.
        private void process(CaptureResult result) {
            switch (state) {
                // While the AF state is ACTIVE_SCAN or PASSIVE_SCAN nothing changes, and the next
                // result is awaited.
                case STATE_WAITING_LOCK: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // A device with no AF state reporting gives null, so the picture is taken at
                    // once.
                    if (afState == null) {

                        state = ProcessState.STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else if (afState != CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN
                            && afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN) {
                        // Focusing finished - focus again if required and not focused yet
                        if (forceFocusBeforeCapture
                                && afState != CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                                && afState != CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {

                            // The scan ended unfocused while focus is forced, so AF is triggered
                            // again through the precapture sequence, which counts the attempt.
                            runPrecaptureSequence();
                        } else {

                            state = ProcessState.STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        }
                    }

                    break;
                }
                // Entered when the trigger capture sent by runPrecaptureSequence completes or
                // fails.
                case STATE_WAITING_PRECAPTURE: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Focused, or no AF reporting: the machine moves on to waiting for
                    // auto-exposure.
                    if (afState == null || afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED
                            ||
                            afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) {
                        state = ProcessState.STATE_WAITING_NON_PRECAPTURE;
                    } else if (afState == CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED || afState ==
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                            || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                        // autoFocusTries was already incremented for each trigger. After triggers
                        // 1 to 3 the state returns to STATE_WAITING_LOCK for another attempt;
                        // after the fourth (tries = 4 > 3) the picture is taken unfocused. A
                        // scanning AF state leaves the state unchanged.
                        if (autoFocusTries > 3) {

                            state = ProcessState.STATE_WAITING_NON_PRECAPTURE;
                        } else {

                            state = ProcessState.STATE_WAITING_LOCK;
                        }
                    }
                    break;
                }
                // Waits until auto-exposure leaves PRECAPTURE or reports nothing, then captures.
                // The try counter is reset here, so the next takePicture starts from zero.
                case STATE_WAITING_NON_PRECAPTURE: {

                    autoFocusTries = 0;
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState != CaptureRequest.CONTROL_AE_STATE_PRECAPTURE) {
                        state = ProcessState.STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Starts one forced AF attempt. The state moves to STATE_PRECAPTURE_PROCESSING, which
        // process ignores, until the trigger capture reports back and sets
        // STATE_WAITING_PRECAPTURE.
        private void runPrecaptureSequence() {
            try {
                state = ProcessState.STATE_PRECAPTURE_PROCESSING;
                Integer lastFocusMode = previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata
                        .CONTROL_AF_MODE_AUTO);
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata
                        .CONTROL_AF_TRIGGER_START);
                captureSession.capture(previewRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session,
                            CaptureRequest request, TotalCaptureResult result) {
                        state = ProcessState.STATE_WAITING_PRECAPTURE;
                    }

                    @Override
                    public void onCaptureFailed(CameraCaptureSession session,
                            CaptureRequest request, CaptureFailure failure) {
                        super.onCaptureFailed(session, request, failure);
                        state = ProcessState.STATE_WAITING_PRECAPTURE;

                    }
                }, backgroundHandler);
                // Restoring the trigger and AF mode after the capture call is enough, because
                // build() has already taken a snapshot of them. Later requests built from the
                // builder carry neither the trigger nor the AUTO mode.
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata
                        .CONTROL_AF_TRIGGER_IDLE);
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, lastFocusMode);
                autoFocusTries++;
            } catch (CameraAccessException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        // Builds and sends the single still capture. Its image reaches a reader whose saving
        // listener calls the picture callback; this capture callback only restores the preview.
        // Any failure to build or send also restores the preview and reports null data to the
        // picture callback.
        private void captureStillPicture() {
            try {

                if (null == cameraDevice) {

                    return;
                }
                // This is the CaptureRequest.Builder that we use to take a
                // picture.
                final CaptureRequest.Builder captureBuilder =
                        cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                        CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
                captureBuilder.setTag(RequestTag.CAPTURE);
                captureBuilder.addTarget(surfaceView);

                // In detector mode imageReader is YUV and feeds frame processing, so the JPEG
                // still goes to the separate background reader.
                if (cameraType != CameraType.CAMERA_DETECTOR) {
                    captureBuilder.addTarget(imageReader.getSurface());
                } else {
                    captureBuilder.addTarget(backgroundImageReader.getSurface());
                }
                // Use the same AF mode as the preview.
                if (!forceFocusBeforeCapture) {
                    // With forced focus, the still template's own AF mode is left in place.
                    captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, previewRequestBuilder.get
                            (CaptureRequest.CONTROL_AF_MODE));
                }

                // Copies the preview's flash mode with AE ON, so a torch set on the preview stays
                // on for the still.
                checkCurrentFlash(captureBuilder);
                // Orientation
                captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, orientation);
                // JPEG quality takes 1 to 100, and 100 is the top of that range.
                captureBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 100);
                CameraCaptureSession.CaptureCallback CaptureCallback
                        = new CameraCaptureSession.CaptureCallback() {

                    @Override
                    public void onCaptureCompleted(CameraCaptureSession session,
                            CaptureRequest request, TotalCaptureResult result) {
                        unlockFocus();

                    }

                    @Override
                    public void onCaptureFailed(CameraCaptureSession session,
                            CaptureRequest request, CaptureFailure failure) {
                        unlockFocus();
                    }
                };
                // The repeating preview stops here and is restarted by unlockFocus when the
                // capture completes or fails. With a null handler the callback uses the calling
                // thread's looper, which is the background thread that ran process.
                captureSession.stopRepeating();
                captureSession.capture(captureBuilder.build(), CaptureCallback, null);
            } catch (CameraAccessException | NullPointerException | IllegalStateException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                unlockFocus();
                if (callback != null) callback.onPictureTaken(null, CameraApiNew.this);
            }
        }


        // Returns the camera to plain preview after a capture. It reapplies flash, cancels the AF
        // trigger when focus is not forced, resets state to STATE_PREVIEW and restarts the
        // repeating request with captureCallback. Without a session it does nothing, and state
        // keeps its value.
        private void unlockFocus() {
            if (captureSession == null)
                return;
            // Forces AE mode ON on the preview builder itself, which replaces auto-flash if
            // setAutoFlash had set it.
            checkCurrentFlash(previewRequestBuilder);

            if (!forceFocusBeforeCapture) {
                //Now camera is focusing to take picture if autofocuslocking
                //need to set focus to idle
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata
                        .CONTROL_AF_TRIGGER_CANCEL);
                try {
                    captureSession.capture(previewRequestBuilder.build(), captureCallback,
                            backgroundHandler);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                // The trigger goes back to IDLE after the cancel request is built, so the
                // repeating request below does not keep cancelling.
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata
                        .CONTROL_AF_TRIGGER_IDLE);
            }
            // After this, the camera will go back to the normal state of preview.
            try {
                state = ProcessState.STATE_PREVIEW;
                previewRequest = previewRequestBuilder.build();

                captureSession.setRepeatingRequest(previewRequest, captureCallback,
                        backgroundHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session,
                CaptureRequest request, CaptureResult partialResult) {

            // Partial results also move the state machine, so AF states can be seen before the
            // full result arrives.
            process(partialResult);

            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session,
                CaptureRequest request, TotalCaptureResult result) {

            process(result);

            super.onCaptureCompleted(session, request, result);


        }

    };

    /**
     * Defaults to photo mode.
     */
    public CameraApiNew(Context context) {
        this(context, CameraType.CAMERA_PHOTO);
    }

    public CameraApiNew(Context context, CameraType cameraType) {
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraAvailability = false;
        this.cameraType = cameraType;
        // Decoder and detector read preview frames as YUV_420_888; the other types use JPEG.
        imageFormat = cameraType != CameraType.CAMERA_DECODER && cameraType != CameraType.CAMERA_DETECTOR
                ? ImageFormat.JPEG : ImageFormat.YUV_420_888;
    }

    /**
     * Horizontal field of view in radians, from the sensor width and the first listed focal
     * length. It is -1 when either value is missing. Example: width 6.0 mm and focal length 4.0 mm
     * give 2*atan(6/8) = 2*0.6435, about 1.287 rad.
     */
    private static float calculateHorizontalAngle(CameraCharacteristics characteristics) {
        float[] focalLenghts =
                characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sizeF = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float angle = -1;
        if (focalLenghts != null && focalLenghts.length > 0 && sizeF != null) {
            angle = (float) (2 * Math.atan(sizeF.getWidth() / (2.0f * focalLenghts[0])));
        }
        return angle;
    }

    @Override
    public void cameraLock() {

    }

    @Override
    public void cameraUnlock() {

    }

    @Override
    public void cancelAutoFocus() {

    }

    /**
     * Only 7 selects the front lens; any other value, 8 included, selects the back lens. Through
     * getCameraIdViaFacing this also replaces characteristics.
     */
    private void checkCameraId(int cameraID) {
        // 7 - front camera identifier, any other - back camera
        if (cameraID == 7) cameraId = getCameraIdViaFacing
                (CameraCharacteristics.LENS_FACING_FRONT);
        else
            cameraId = getCameraIdViaFacing(CameraCharacteristics.LENS_FACING_BACK);

    }

    /**
     * Acts only for a camera with a flash: it sets AE mode ON and copies the preview builder's
     * current flash mode. Passing previewRequestBuilder itself rewrites that builder's own AE
     * mode.
     */
    private void checkCurrentFlash(CaptureRequest.Builder captureBuilder) {
        if (isFlashSupported()) {
            captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                    .CONTROL_AE_MODE_ON);
            captureBuilder.set(CaptureRequest.FLASH_MODE, previewRequestBuilder.get(CaptureRequest
                    .FLASH_MODE));
        }
    }

    /**
     * Maps Camera2 AF modes to wrapper indexes 0 (AUTO), 1 (CONTINUOUS_PICTURE) and 2
     * (CONTINUOUS_VIDEO), the same indexes setFocusMode accepts. Other modes are dropped, and the
     * order follows the input array.
     */
    private List<Integer> checkFocusType(int[] focusTypes) {
        List<Integer> supp = new ArrayList<>();
        for (int focus : focusTypes) {
            switch (focus) {
                case CaptureRequest.CONTROL_AF_MODE_AUTO:
                    supp.add(0);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                    supp.add(1);
                    break;
                case CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                    supp.add(2);
                    break;
                default:
                    break;
            }
        }
        return supp;
    }

    /**
     * Checks output size on camera type
     *
     * @param map Map which contains output sizes for mased format
     * @return Array of supported output sizes
     */
    private Size[] checkOutputSizeOnType(StreamConfigurationMap map) {
        // Detector stills are JPEG at pictureSize, so detector lists JPEG sizes even though its
        // imageFormat is YUV. Recorder lists texture sizes, and the other types list sizes for
        // imageFormat.
        switch (cameraType) {
            case CAMERA_DETECTOR:
                return map.getOutputSizes(ImageFormat.JPEG);
            case CAMERA_RECORDER:
                return map.getOutputSizes(SurfaceTexture.class);
            default:
                return map.getOutputSizes(imageFormat);
        }
    }

    /**
     * Close current capture session which contains prepared surfaces
     */
    private void closePreviewSession() {
        // Nulling the field lets the many captureSession null checks treat the preview as stopped.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    /**
     * Creates capture request builder for preview mode and saves current captureRequest flash mode
     */
    private void createPreviewRequest() {
        // Without a device nothing is built, and the old builder is kept.
        if (cameraDevice == null)
            return;
        // The outgoing builder's flash mode is saved before the builder is replaced, so a torch or
        // off setting survives the rebuild.
        if (previewRequestBuilder != null) {
            currentFlashMode = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
        }
        try {
            // Closes any running session. The new builder has no targets until
            // startCameraPreviewSession adds them.
            closePreviewSession();
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice
                    .TEMPLATE_PREVIEW);
            previewRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata
                    .CONTROL_CAPTURE_INTENT_PREVIEW);
            if (currentFlashMode != null)
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, currentFlashMode);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Picks a lens with the given facing. The first match becomes the fallback and its
     * characteristics are stored. A later match that offers the stream sizes this cameraType needs
     * is returned at once if its horizontal angle is no wider than the first match's and above 1
     * rad, about 57 degrees. Otherwise the fallback is returned, which is still empty if no lens
     * faces that way.
     */
    private String getCameraIdViaFacing(int facing) {
        String query = "";
        try {
            for (String cameraID : manager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraID);
                Integer camFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (camFacing == null || camFacing != facing) continue;
                if ("".equals(query)) {
                    characteristics = cameraCharacteristics;
                    query = cameraID;
                    continue;
                }

                StreamConfigurationMap scalarStreamsMap = cameraCharacteristics
                        .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (scalarStreamsMap == null) continue;
                // Non-recorder types need texture output sizes and the recorder needs
                // MediaRecorder sizes; a candidate lacking them is skipped.
                if (cameraType != CameraType.CAMERA_RECORDER
                        && (scalarStreamsMap.getOutputSizes(SurfaceTexture.class) == null
                        || scalarStreamsMap.getOutputSizes(SurfaceTexture.class).length == 0)) {
                    continue;
                }
                if (cameraType == CameraType.CAMERA_RECORDER
                        && (scalarStreamsMap.getOutputSizes(MediaRecorder.class) == null
                        || scalarStreamsMap.getOutputSizes(MediaRecorder.class).length == 0)) {
                    continue;
                }
                // Here characteristics still belongs to the first match, because the loop returns
                // as soon as it switches. Example: with a first match at 1.3 rad, a candidate at
                // 1.1 rad is chosen, while a candidate at 1.4 rad or with unknown data (-1) is
                // skipped.
                float oldAngle = calculateHorizontalAngle(characteristics);
                float newAngle = calculateHorizontalAngle(cameraCharacteristics);
                if (newAngle <= oldAngle && newAngle > 1.0f) {
                    characteristics = cameraCharacteristics;
                    return cameraID;
                }
            }
        } catch (CameraAccessException e) {
            Log.getStackTraceString(e);
        }
        return query;
    }

    /**
     * Detector mode only, and pictureSize must be set. It uses the saving listener, so stills from
     * this reader reach the picture callback as in photo mode.
     */
    private void initBackgroundImageReader() {
        if (cameraType != CameraType.CAMERA_DETECTOR)
            return;

        /**
         * You should create a field as a member of your camera activity. You must create a new
         * instance of an ImageReader for each resolution you want to use
         */
        if (backgroundImageReader != null) backgroundImageReader.close();
        // At most two images can be held from this reader at once.
        backgroundImageReader = ImageReader.newInstance(pictureSize.width, pictureSize.height, ImageFormat
                .JPEG, 2);
        ImageReader.OnImageAvailableListener listener = setupImageAvailableListener();
        backgroundImageReader.setOnImageAvailableListener(listener, backgroundHandler);
    }

    /**
     * Initializes image reader which is always used while taking photo or scanning
     */
    private void initImageReader() {

        // Recorder mode records through MediaRecorder and keeps no reader.
        if (cameraType == CameraType.CAMERA_RECORDER) return;
        /**
         * You should create a field as a member of your camera activity. You must create a new
         * instance of an ImageReader for each resolution you want to use
         */
        ImageReader oldImageReader = imageReader;
        // The photo reader matches the still size. Decoder and detector readers match the preview
        // size because the repeating preview request targets them. When the needed size is null,
        // the previous reader stays.
        if (cameraType == CameraType.CAMERA_PHOTO) {
            if (pictureSize != null)
                imageReader = ImageReader.newInstance(pictureSize.width, pictureSize.height,
                        imageFormat, 2);
        } else {
            if (currentCameraSize != null)
                imageReader = ImageReader.newInstance(currentCameraSize.width, currentCameraSize
                        .height, imageFormat, 2);
        }
        // The old reader is closed only when a new one has replaced it.
        if (oldImageReader != null && oldImageReader != imageReader) oldImageReader.close();

        // Decoder and detector send frames to processing; photo mode saves them.
        if (onImageAvailableListener == null) {
            if (cameraType == CameraType.CAMERA_DECODER || cameraType == CameraType
                    .CAMERA_DETECTOR) {
                onImageAvailableListener = setupImageAvailableProcessingListener();
            } else
                onImageAvailableListener = setupImageAvailableListener();
        }
        //Check if iamageReader not null - can be null when surfaceHolder has no proper size
        if (imageReader != null)
            imageReader.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler);
    }

    /**
     * Locks focus
     */
    private void lockFocus() {
        // Starts the takePicture sequence. With no session nothing happens, and the picture
        // callback is not called.
        if (captureSession == null) {
            return;
        }
        state = ProcessState.STATE_WAITING_LOCK;
        // With forced focus no trigger is sent here; results of the repeating preview drive
        // process from STATE_WAITING_LOCK instead. Otherwise one AF START capture goes out, and
        // its results also feed process.
        if (!forceFocusBeforeCapture) {
            try {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata
                        .CONTROL_AF_TRIGGER_START);
                state = ProcessState.STATE_WAITING_LOCK;
                captureSession.capture(previewRequestBuilder.build(), captureCallback,
                        backgroundHandler);
            } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));

            }
        }
    }

    /**
     * Creates session state callbacks chain and sets session to preopen capturesession which will
     * be linked to capturesession after finishing configuring when configuring of capturesession
     * is finished
     *
     * @return Callback contains session configuring commands
     */
    private CameraCaptureSession.StateCallback prepareSessionCallback() {
        // Shared by startCameraPreviewSession and resumePreview.
        return new CameraCaptureSession.StateCallback() {

            @Override
            public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                Log.e("Camera2", "onConfigureFailed");
                // A failed configuration leaves captureSession as it was and sends no
                // start-preview notification.
                cameraCaptureSession.close();
            }

            @Override
            public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                // If the device was closed during configuration, the new session is left unused.
                if (null == cameraDevice)
                    return;
                // When the session is ready, we start displaying the preview.
                captureSession = cameraCaptureSession;
                try {

                    // Auto-flash goes into the builder before the build, so the repeating request
                    // carries it.
                    setAutoFlash(previewRequestBuilder);

                    // Finally, we start displaying the camera preview.
                    previewRequest = previewRequestBuilder.build();
                    if (captureSession == null) return;
                    captureSession.setRepeatingRequest(previewRequest, captureCallback,
                            backgroundHandler);
                    if (startPreviewCallback != null) startPreviewCallback.onStartPreview();
                } catch (CameraAccessException | NullPointerException e) {
                    Log.getStackTraceString(e);
                } catch (IllegalStateException e) {
                    Log.getStackTraceString(e);
                    // Clears the field so later calls treat the preview as stopped.
                    captureSession = null;
                }
            }

        };
    }

    /**
     * Sets AE to auto-flash only for a flash-capable camera with no carried flash mode. Otherwise
     * the builder's AE mode is left unchanged.
     */
    private void setAutoFlash(CaptureRequest.Builder requestBuilder) {
        if (isFlashSupported() && currentFlashMode == null) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                    .CONTROL_AE_MODE_ON_AUTO_FLASH);
        }
    }

    /**
     * Default settings parameters for PreviewRequest Builder in recording mode
     *
     * @param builder Builder which settings will be changed
     */
    private void setupCaptureRequestBuilder(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    /**
     * Creates new image reader listener which will acquire image, save it and pass its data to
     * the picture callback
     *
     * @return ImageReader listener which handles taken pictures
     */
    private ImageReader.OnImageAvailableListener setupImageAvailableListener() {
        // Saving listener, used by the photo-mode imageReader and the detector background reader.
        // Each image is handed to ImageSaver on the background thread, and the bytes come back
        // through PictureListener to the picture callback.
        return new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                // Once stopCamera has nulled imageReader, late images are ignored.
                if (imageReader == null) return;
                Image image;
                try {
                    image = reader.acquireLatestImage();
                } catch (RuntimeException e) {
                    Log.getStackTraceString(e);
                    // A failed acquire is reported to the picture callback as null data.
                    callback.onPictureTaken(null, CameraApiNew.this);
                    return;
                }
                backgroundHandler.post(new ImageSaver(image, new PictureListener() {
                    @Override
                    public void onDataGot(byte[] array) {
                        callback.onPictureTaken(array, CameraApiNew.this);
                    }

                }));
            }
        };
    }

    /**
     * Creates new image reader listener which will acquire image, process it and put into listener
     * which could be used to drawing processing info or decoder result on the screen
     *
     * @return ImageReader listener which handle if started to process
     */
    private ImageReader.OnImageAvailableListener setupImageAvailableProcessingListener() {
        // Processing listener for decoder and detector. At most
        // MAX_PROCESSING_IMAGE_ACQUIRING_COUNT frames are with ImageProcessor at once, and a frame
        // arriving while both slots are busy is closed and dropped. Example: frames 1 and 2 are
        // posted (count 2), frame 3 is closed, and once frame 1 reports back (count 1) the next
        // frame is accepted.
        return new ImageReader.OnImageAvailableListener() {

            @Override
            public void onImageAvailable(ImageReader reader) {
                if (imageReader == null) return;
                Image image;
                try {
                    image = reader.acquireLatestImage();
                } catch (RuntimeException e) {

                    Log.getStackTraceString(e);
                    // Acquire failures are dropped without any callback.
                    return;
                }
                if (currentProcessingImageAcquiredCount < MAX_PROCESSING_IMAGE_ACQUIRING_COUNT) {
                    synchronized (processingImageAcquiredLock) {
                        currentProcessingImageAcquiredCount++;
                    }
                    // Posted images are handed to ImageProcessor and are not closed here. Both
                    // outcomes below free the slot, so a frame that errors does not block later
                    // ones.
                    backgroundHandler.post(new ImageProcessor(image, new
                            PreviewProcessorListener() {
                        @Override
                        public void onFrameProcessed(byte[] data, Integer rotation) {
                            if (previewCallback != null)
                                previewCallback.onPreviewFrame(data, CameraApiNew.this, rotation);

                            synchronized (processingImageAcquiredLock) {
                                currentProcessingImageAcquiredCount--;
                            }
                        }

                        @Override
                        public void onFrameProcessingError(Throwable e) {
                            if (previewCallback != null) previewCallback.onPreviewError
                                    (CameraApiNew.this, e);

                            synchronized (processingImageAcquiredLock) {
                                currentProcessingImageAcquiredCount--;
                            }
                        }

                    }, cameraType));
                } else if (image != null) {
                    // Closing returns the buffer to the reader, which can hold only two images at
                    // a time.
                    image.close();
                }
            }

        };
    }

    /**
     * Starts a background thread and its {@link Handler}.
     */

    private void startBackgroundThread() {
        // Each call makes a new thread and handler, and stopCamera quits the thread.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Builds the preview pipeline from scratch: new readers, the texture buffer size, a new
     * preview surface, builder targets and a new capture session. The repeating request starts in
     * onConfigured. texture and currentCameraSize must be set beforehand.
     */
    private void startCameraPreviewSession() {
        if (cameraDevice == null) {
            return;
        }
        // Marked running before the session is configured, so a second startPreview in the
        // meantime does nothing.
        isPreviewPaused = false;

        this.initImageReader();
        initBackgroundImageReader();
        // The texture buffer is sized to the preview size the session streams.
        texture.setDefaultBufferSize(currentCameraSize.width, currentCameraSize.height);
        if (surfaceView != null)
            previewRequestBuilder.removeTarget(surfaceView);
        surfaceView = new Surface(texture);
        try {

            List<Surface> surfaces = new ArrayList<>();

            previewRequestBuilder.addTarget(surfaceView);

            surfaces.add(surfaceView);
            // Decoder and detector make imageReader a repeating target, so each preview frame
            // reaches the processing listener.
            if (cameraType == CameraType.CAMERA_DECODER || cameraType == CameraType
                    .CAMERA_DETECTOR) {
                previewRequestBuilder.addTarget(imageReader.getSurface());

            }
            // Photo mode registers imageReader with the session, but only the still capture
            // targets it. A surface must belong to the session before a request can target it.
            if (cameraType == CameraType.CAMERA_PHOTO || cameraType == CameraType.CAMERA_DECODER
                    || cameraType == CameraType.CAMERA_DETECTOR) {
                surfaces.add(imageReader.getSurface());

            }
            if (cameraType == CameraType.CAMERA_DETECTOR && backgroundImageReader != null) {
                surfaces.add(backgroundImageReader.getSurface());
            }
            // The session and its callbacks use backgroundHandler, and the repeating request
            // starts in prepareSessionCallback.
            cameraDevice.createCaptureSession(surfaces, prepareSessionCallback(), backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */

    private void stopBackgroundThread() {
        // quitSafely lets messages that are already due finish, and join waits for the thread to
        // end before the handler is dropped.
        if (backgroundThread == null) return;
        try {
            backgroundThread.quitSafely();
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Stops the session, swaps in a reader of the new size and rebuilds the session with the same
     * preview surface. The texture buffer is not resized here, and in photo mode initImageReader
     * keeps using pictureSize.
     */
    @Override
    public void changePreviewSize(CameraWrapper.CameraSize size) {
        pausePreview();
        currentCameraSize = size;
        // The old reader's surface leaves the builder before initImageReader closes that reader.
        if (imageReader != null)
            previewRequestBuilder.removeTarget(imageReader.getSurface());
        this.initImageReader();
        if (cameraType == CameraType.CAMERA_DECODER || cameraType == CameraType.CAMERA_DETECTOR)
            previewRequestBuilder.addTarget(imageReader.getSurface());
        // pausePreview normally leaves isPreviewPaused true, which resumePreview needs before it
        // will create a session.
        resumePreview();
    }

    @Override
    public int getProperCameraID(List<Integer> cameraIds, int currentCameraID) {
        // Returns the requested id unchanged; the list is not consulted.
        return currentCameraID;
    }

    @Override
    public void forceFocusBeforeCapture(boolean force) {
        forceFocusBeforeCapture = force;
    }

    /**
     * Gives one entry per Camera2 lens: 8 for back-facing and 7 for front-facing, the identifiers
     * that checkCameraId and openCamera take. Several lenses on one side give repeated entries,
     * and lenses with other facing values add none.
     */
    @Override
    public List<Integer> getCameraIdentifiers() {
        List<Integer> camIDs = new ArrayList<>();

        try {
            for (String cameraID : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraID);
                Integer side = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (side != null) {
                    switch (side) {
                        case CameraCharacteristics.LENS_FACING_BACK:
                            camIDs.add(8);
                            break;
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            camIDs.add(7);
                            break;
                    }
                }
            }
        } catch (CameraAccessException e) {

            Log.getStackTraceString(e);
        }
        return camIDs;
    }

    @Override
    public CameraWrapper.CameraProperties getCameraProperties(int cameraID) {
        CameraWrapper.CameraProperties properties = null;
        // Resolving properties also selects the lens: checkCameraId overwrites cameraId and
        // characteristics, so later queries answer for this lens. The result is null when no lens
        // matches or its facing is unknown.
        checkCameraId(cameraID);
        if (cameraId == null || cameraId.isEmpty()) return properties;
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics
                    .SENSOR_ORIENTATION);
            Integer side = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (side != null) {
                int camID = (side == CameraCharacteristics.LENS_FACING_FRONT) ? 7 : 8;
                properties = new CameraWrapper.CameraProperties(camID, orientation);
            }
        } catch (CameraAccessException e) {
            Log.getStackTraceString(e);
        }
        return properties;
    }

    @Override
    public CameraWrapper.CameraSize getCurrentPictureSize() {
        return pictureSize;
    }

    @Override
    public CameraWrapper.CameraSize getCurrentPreviewSize() {

        return currentCameraSize;
    }


    @Override
    public Integer getFlashMode() {
        // Reports 6 only when the preview builder holds a torch. Off, single, a missing value or
        // no builder yet (the exception is caught) all give 4.
        Integer mode = 4;
        try {
            Integer flash = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
            if (flash != null) {
                switch (flash) {
                    case CaptureRequest.FLASH_MODE_OFF:
                        mode = 4;
                        break;
                    case CaptureRequest.FLASH_MODE_TORCH:
                        mode = 6;
                        break;
                    default:
                        mode = 4;
                }
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        return mode;
    }

    @Override
    public int getPreviewFormat() {
        return imageFormat;
    }

    /**
     * Lists AE modes as wrapper codes: OFF gives 4 and ON_AUTO_FLASH gives 6. Other AE modes add
     * nothing, and no camera id or no mode list gives an empty result.
     */
    @Override
    public List<Integer> getSupportedFlashModes() {
        List<Integer> supp = new ArrayList<>();
        if (cameraId != null)
            try {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics
                        (cameraId);
                int[] flashes = characteristics.get(CameraCharacteristics
                        .CONTROL_AE_AVAILABLE_MODES);
                if (flashes == null) return supp;
                for (int flash : flashes) {
                    switch (flash) {
                        case CameraMetadata.CONTROL_AE_MODE_OFF:
                            supp.add(4);
                            break;
                        case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH:
                            supp.add(6);
                            break;
                    }
                }
            } catch (CameraAccessException e) {
                Log.getStackTraceString(e);
            }
        return supp;
    }

    @Override
    public List<Integer> getSupportedFocusModes() {
        int[] focusTypes = new int[0];
        if (cameraId != null) {
            try {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);

                focusTypes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            } catch (CameraAccessException e) {

                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // With no camera id, an empty array is mapped, which gives an empty list.
        return checkFocusType(focusTypes);
    }

    @Override
    public List<CameraWrapper.CameraSize> getSupportedPictureSizes() {
        List<CameraWrapper.CameraSize> supportedSize = new ArrayList<>();
        if (cameraId != null)
            try {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);


                StreamConfigurationMap scalarStreamsMap = characteristics.get
                        (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

                // Sizes come from checkOutputSizeOnType, and a missing map or size array counts as
                // no sizes. An IllegalArgumentException from the size query is logged below.
                Size[] pictureSizes = scalarStreamsMap == null ? new Size[0]
                        : checkOutputSizeOnType(scalarStreamsMap) ==
                        null ? new Size[0] : checkOutputSizeOnType(scalarStreamsMap);

                for (Size size : pictureSizes) {
                    supportedSize.add(new CameraWrapper.CameraSize(size.getWidth(), size
                            .getHeight()));
                }
            } catch (CameraAccessException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            } catch (IllegalArgumentException e1) {
                Log.getStackTraceString(e1);
            }
        // An empty result is replaced with one 1920x1080 entry, so callers get at least one size.
        if (supportedSize.isEmpty())
            supportedSize.add(new CameraWrapper.CameraSize(1920, 1080));
        return supportedSize;
    }

    @Override
    public List<CameraWrapper.CameraSize> getSupportedPreviewSizes() {
        List<CameraWrapper.CameraSize> supportedSize = new ArrayList<>();
        if (cameraId != null) {
            try {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);


                StreamConfigurationMap scalarStreamsMap = characteristics.get
                        (CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Unlike the fallback below, a camera without a stream map returns null.
                if (scalarStreamsMap == null) return null;
                // Recorder previews use MediaRecorder sizes; the other types use SurfaceTexture
                // sizes.
                Size[] pictureSizes = cameraType != CameraType.CAMERA_RECORDER ? scalarStreamsMap.getOutputSizes(SurfaceTexture.class) : scalarStreamsMap.getOutputSizes(MediaRecorder.class);

                if (pictureSizes == null) pictureSizes = new Size[0];

                for (Size size : pictureSizes) {
                    supportedSize.add(new CameraWrapper.CameraSize(size.getWidth(), size
                            .getHeight()));
                }
            } catch (CameraAccessException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // An empty result falls back to one 1280x720 entry.
        if (supportedSize.isEmpty())
            supportedSize.add(new CameraWrapper.CameraSize(1280, 720));
        return supportedSize;
    }

    /**
     * Switches the open camera from preview to recording. It closes the preview session, rebuilds
     * previewRequestBuilder from the record template with the carried flash mode and stabilization
     * off, and opens a session on the preview and recorder surfaces. A previous builder must
     * exist, and when a texture is set, currentCameraSize must be set too.
     */
    @Override
    public void initVideoRecorderPostPrepare(MediaRecorder recorder, CameraWrapper
            .PreparingListener prepareListener) {

        if (null == cameraDevice) return;
        try {
            closePreviewSession();
            // Set up Surface for the camera preview
            currentFlashMode = previewRequestBuilder.get(CaptureRequest.FLASH_MODE);
            // The record builder replaces the preview builder; restartPreview builds a preview one
            // again.
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice
                    .TEMPLATE_RECORD);
            previewRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata
                    .CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
            previewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
            if (currentFlashMode != null)
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, currentFlashMode);
            // Set up surface containing show camera preview to view
            if (texture != null) {
                // The preview surface is rebuilt at the current preview size. When no texture is
                // set, the earlier surface is reused as it is.
                texture.setDefaultBufferSize(currentCameraSize.width, currentCameraSize.height);
                if (surfaceView != null)
                    previewRequestBuilder.removeTarget(surfaceView);
                surfaceView = new Surface(texture);
            }

            List<Surface> surfaces = new ArrayList<>();
            // Set up Surface for the MediaRecorder
            surfaces.add(surfaceView);
            // A MediaRecorder surface is available only after prepare, which this method's callers
            // have already run.
            surfaces.add(recorder.getSurface());

            // Start a capture session
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onClosed(CameraCaptureSession session) {
                            super.onClosed(session);
                            // Closing this session clears the field so other methods stop using
                            // it.
                            captureSession = null;
                        }

                        // No recovery here, and prepareListener is not called when configuration
                        // fails.
                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                        }

                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            captureSession = cameraCaptureSession;
                            // When the session is ready, we start displaying the preview.
                            previewRequestBuilder.addTarget(surfaceView);
                            previewRequestBuilder.addTarget(recorder.getSurface());

                            try {
                                // Update recording mode params
                                setupCaptureRequestBuilder(previewRequestBuilder);

                                // Finally, we start displaying the camera preview.
                                // No capture callback is passed, so process() does not run while
                                // recording.
                                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, Log.getStackTraceString(e));
                            }
                            // Called even when setting the repeating request failed and was only
                            // logged.
                            prepareListener.onPrepare(recorder);
                        }
                    },
                    backgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void initVideoRecorderPrePrepare(MediaRecorder recorder) {
    }

    @Override
    public boolean isCameraAvailable() {
        return cameraAvailability;
    }

    @Override
    public boolean isFlashSupported() {
        boolean supported = false;
        if (cameraId != null)
            try {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);
                Boolean supportedNullable = characteristics.get(CameraCharacteristics
                        .FLASH_INFO_AVAILABLE);
                // A missing flash flag counts as no flash, and any exception gives false.
                supported = supportedNullable != null && supportedNullable;
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
        return supported;
    }

    @Override
    public boolean isFocusSupported() {
        int[] focusTypes = new int[0];
        if (cameraId != null) {
            try {
                CameraCharacteristics characteristics =
                        manager.getCameraCharacteristics(cameraId);

                focusTypes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            } catch (CameraAccessException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // Any advertised AF mode, even OFF, counts as focus support.
        return focusTypes != null && focusTypes.length > 0;
    }

    @Override
    public void openCamera() {
        // 8 - back camera identifier
        openCamera(8);
    }

    /**
     * Resolves the lens, starts a fresh background thread and asks the manager to open the device;
     * the result arrives in stateCallback. The permit is taken here and given back by that
     * callback, or at once if the open call throws. Waiting longer than 2500 ms for the permit
     * throws a RuntimeException, and so does an interrupt. An IllegalArgumentException from the
     * manager reaches the caller, while access and permission errors are only logged.
     */
    @Override
    public void openCamera(int cameraID) {
        checkCameraId(cameraID);
        startBackgroundThread();
        try {
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            try {
                manager.openCamera(cameraId, stateCallback, backgroundHandler);
            } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
                cameraOpenCloseLock.release();
                throw e;
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is rethrown as unchecked.
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        } catch (SecurityException e) {
            Log.e("Camera2", "openCamera: " + e.getMessage());
        }
    }

    @Override
    public void pausePreview() {
        stopPreview();
    }

    /**
     * Focuses in two steps. One AF START capture in AUTO mode goes out now, and after 1000 ms one
     * more preview capture runs, whose result reports focus when the AF state is FOCUSED_LOCKED or
     * PASSIVE_FOCUSED. With a null callback the second capture still runs, but nothing is
     * reported.
     */
    @Override
    public void requestAutoFocus(final CameraWrapper.AutoFocusCallback cb) {
        if (cameraDevice == null || captureSession == null) return;
        try {
            Integer controlFocus = previewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
            if (controlFocus != null && controlFocus != CaptureRequest.CONTROL_AF_MODE_AUTO) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
            }
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);

            // No callback is passed, so the trigger's own result is not inspected.
            captureSession.capture(previewRequestBuilder.build(), null, backgroundHandler);
            // Trigger and mode are restored after the build, so later builds carry neither.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            if (controlFocus != null && controlFocus != CaptureRequest.CONTROL_AF_MODE_AUTO) {
                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, controlFocus);
            }
            // The delayed task checks the device and session again, since either may be gone by
            // the time it runs.
            backgroundHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        CameraCaptureSession.CaptureCallback cap = cb != null ? new CameraCaptureSession.CaptureCallback() {
                            @Override
                            public void onCaptureCompleted(CameraCaptureSession session,
                                    CaptureRequest request, TotalCaptureResult result) {
                                super.onCaptureCompleted(session, request, result);
                                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                                boolean focus = false;
                                if (afState != null) {
                                    focus = (afState == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED || afState == CaptureRequest
                                            .CONTROL_AF_STATE_PASSIVE_FOCUSED);
                                }
                                cb.onAutoFocus(focus, CameraApiNew.this);
                            }
                        } : null;
                        if (cameraDevice == null || captureSession == null) return;
                        try {
                            captureSession.capture(previewRequestBuilder.build(), cap,
                                    backgroundHandler);
                        } catch (IllegalStateException | IllegalArgumentException e) {
                            Log.getStackTraceString(e);
                            // A failed capture drops the session field, so later calls treat the
                            // preview as stopped.
                            captureSession = null;
                        }
                    } catch (CameraAccessException e) {
                        Log.getStackTraceString(e);
                    }
                }
            }, 1000);

        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            Log.getStackTraceString(e);
        }
    }

    /**
     * Acts only in recorder mode. It marks the preview paused and rebuilds a preview builder,
     * which closes the recording session, then starts a fresh preview session. The other types are
     * left untouched.
     */
    @Override
    public void restartPreview() {
        if (cameraDevice == null) return;
        if (cameraType == CameraType.CAMERA_RECORDER) {
            isPreviewPaused = true;
            createPreviewRequest();
            startPreview();
        }
    }

    /**
     * Rebuilds a session on the existing surfaces without recreating readers or changing builder
     * targets. It does nothing unless the preview is marked paused.
     */
    @Override
    public void resumePreview() {
        if (cameraDevice == null) return;
        if (isPreviewPaused) {
            isPreviewPaused = false;
            List<Surface> surfaces = new ArrayList<>();
            if (surfaceView != null)
                surfaces.add(surfaceView);
            if (imageReader != null && imageReader.getSurface() != null)
                surfaces.add(imageReader.getSurface());
            if (backgroundImageReader != null && backgroundImageReader.getSurface() != null)
                surfaces.add(backgroundImageReader.getSurface());
            try {
                cameraDevice.createCaptureSession(surfaces, prepareSessionCallback(), backgroundHandler);

            } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void set(String arg0, String arg1) {

    }

    @Override
    public void set(String arg0, int arg1) {

    }

    @Override
    public void setCallbackBufferWithPreview(CameraWrapper.PreviewCallback c, byte[] buffer) {
        // The buffer argument is ignored; only the callback is kept.
        previewCallback = c;

    }

    /**
     * Wrapper code 6 turns the torch on and 4 turns the flash off, both with AE ON, and other
     * codes are ignored. The new builder state replaces the repeating request. Without a session
     * the exception is logged and only the builder changes, which the next session's request picks
     * up.
     */
    @Override
    public void setFlashMode(int mode) {
        switch (mode) {
            case 6:
                try {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                            .CONTROL_AE_MODE_ON);
                    previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata
                            .FLASH_MODE_TORCH);
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            captureCallback, backgroundHandler);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;
            case 4:
                try {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest
                            .CONTROL_AE_MODE_ON);
                    previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CameraMetadata
                            .FLASH_MODE_OFF);
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            captureCallback, backgroundHandler);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;
        }
    }

    /**
     * Codes follow checkFocusType: 0 is AUTO, 1 CONTINUOUS_PICTURE and 2 CONTINUOUS_VIDEO, and
     * others are ignored. As in setFlashMode, the builder changes even when there is no session.
     */
    @Override
    public void setFocusMode(int mode) {
        switch (mode) {
            case 0:
                try {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                            .CONTROL_AF_MODE_AUTO);
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            captureCallback, backgroundHandler);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;
            case 1:
                try {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                            .CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            captureCallback, backgroundHandler);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;
            case 2:


                try {
                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest
                            .CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    captureSession.setRepeatingRequest(previewRequestBuilder.build(),
                            captureCallback, backgroundHandler);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void setOpenListener(CameraWrapper.OpenCallback c) {
        openCallback = c;
    }

    @Override
    public void setPictureRotation(int degree) {
        this.orientation = degree;
    }

    @Override
    public void setPictureSize(CameraWrapper.CameraSize size) {
        pictureSize = size;
    }

    @Override
    public void setPreview(SurfaceHolder holder) {


    }

    @Override
    public void setPreviewCallback(CameraWrapper.PreviewCallback c) {
        previewCallback = c;
    }

    @Override
    public void setPreviewRotation(int degree) {

    }

    @Override
    public void setPreviewSize(CameraWrapper.CameraSize size) {
        currentCameraSize = size;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture tex) {
        // A null texture is ignored, and the earlier one is kept.
        if (tex != null) {
            texture = tex;
        }
    }

    @Override
    public void setStartPreviewListener(CameraWrapper.CameraStartPreviewCallback cb) {
        startPreviewCallback = cb;
    }

    @Override
    public void startPreview() {
        // Starts a session only when the preview is marked paused, as it is after construction, a
        // successful stopPreview and restartPreview.
        if (isPreviewPaused) {
            startCameraPreviewSession();
        }

    }

    /**
     * Finishes camera usage, closes current session, camera device and image readers, then stops
     * background thread
     */

    @Override
    public void stopCamera() {
        try {
            // Taking the permit waits for a pending open to reach stateCallback, so the device is
            // not closed in the middle of an open. The session closes before the device, then the
            // readers, and the permit is returned in finally.
            cameraOpenCloseLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
            if (null != backgroundImageReader) {
                backgroundImageReader.close();
                backgroundImageReader = null;
            }
        } catch (InterruptedException | IllegalArgumentException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
        // The thread stops last, after the session, device and readers have been closed.
        stopBackgroundThread();
    }

    @Override
    public void stopPreview() {
        // Stops repeating and pending captures, then closes the session. isPreviewPaused becomes
        // true only when all three calls succeed; on failure the session field is kept.
        if (captureSession == null) return;
        try {
            captureSession.stopRepeating();
            captureSession.abortCaptures();
            captureSession.close();
            captureSession = null;
            isPreviewPaused = true;
        } catch (CameraAccessException | IllegalStateException | SecurityException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void takePicture(CameraWrapper.PictureCallback c) {
        // Stores the callback and starts the focus state machine. The callback runs later from the
        // image listener, or with null data if the still capture cannot be built or sent.
        callback = c;
        lockFocus();
    }

    /**
     * Tag value attached to still-capture requests.
     */
    private enum RequestTag {
        CAPTURE
    }

    /**
     * Callback for ImageProcessor, implemented by the processing listener. Each of its two methods
     * frees one processing slot.
     */
    public interface PreviewProcessorListener {
        void onFrameProcessed(byte[] data, Integer framteRotation);

        void onFrameProcessingError(Throwable throwable);
    }

    /**
     * Callback handed to ImageSaver; the saving listener forwards the bytes to the picture
     * callback.
     */
    public interface PictureListener {
        void onDataGot(byte[] array);
    }

}
