package pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.cameraold;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;

/**
 * Implementation of {@link CameraWrapper} based on the deprecated {@link Camera} API
 */

@SuppressWarnings("deprecation")
public class CameraApiOld extends CameraWrapper {
    
    private static final String TAG = "CameraApiOld";
    
    /**
     * {@link Camera} representative
     */
    private Camera camera;
    /**
     * {@link SurfaceHolder} representative
     * actually it is a view for camera preview
     */
    private SurfaceHolder preview;
    /**
     * {@link CameraSize} representative
     * need for getting current camera preview size
     */
    private CameraSize previewSize;
    /**
     * {@link CameraSize} representative
     * need for getting current camera picture size
     */
    private CameraSize pictureSize;
    
    /**
     * When true, takePicture first runs an autofocus pass, but only if "auto" focus (code 0) is
     * supported; otherwise it captures directly.
     */
    private boolean forceFocusBeforeCapture;
    
    /**
     * Method performing opening process for {@link CameraApiOld#camera}
     * Keep in mind that method cannot work if {@link CameraApiOld#preview} is null
     * Once method succeed will call onOpen from {@link CameraApiOld#openCallback}
     */
    @Override
    public void openCamera() {
        // Without a preview holder nothing is opened and openCallback is not called, so the caller
        // gets no signal at all.
        if (preview == null) {
            return;
        }
        try {
            // Opens the first back-facing camera. A failure such as a camera already in use
            // arrives as a RuntimeException and is only logged, so openCallback is then skipped.
            camera = Camera.open();
            openCallback.onCameraOpen();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Method opens {@link CameraApiOld#camera} with given Id
     * Once method succeed will call onOpen from {@link CameraApiOld#openCallback}
     *
     * @param properCameraId id of requested camera (for Api21 it is several ids of Cameras
     *                       for older Apis it is just Backside or Front side)
     */
    @Override
    public void openCamera(int properCameraId) {
        // A failure is only logged; openCallback fires only after Camera.open(int) returns without
        // throwing.
        try {
            camera = Camera.open(properCameraId);
            openCallback.onCameraOpen();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Methods releasing {@link CameraApiOld#camera}
     */
    @Override
    public synchronized void stopCamera() {
        // Repeated calls do nothing once camera is null. The lock is shared with
        // setCallbackBufferWithPreview, so a buffer is not registered on a camera while it is
        // being released.
        if (camera == null) {
            return;
        }
        camera.release();
        camera = null;
    }
    
    /**
     * Method assigns {@link CameraApiOld#preview} from given {@link SurfaceHolder}
     *
     * @param landscapePreview {@link SurfaceHolder} to camera preview
     */
    @Override
    public void setPreview(SurfaceHolder landscapePreview) {
        preview = landscapePreview;
    }
    
    /**
     * Not used by this implementation, the preview is set through {@link SurfaceHolder}
     *
     * @param landscapePreview {@link SurfaceTexture} to camera preview
     */
    @Override
    public void setPreviewTexture(SurfaceTexture landscapePreview) {
    }
    
    /**
     * Method starts {@link CameraApiOld#camera} preview process
     * Keep in mind that method cannot work if {@link CameraApiOld#preview} is null
     * Once method succeed will call onStart from {@link CameraApiOld#startPreviewCallback}
     * If starting fails it is retried once after a short delay
     */
    @Override
    public void startPreview() {
        if (preview == null) {
            return;
        }
        try {
            // An IOException is only logged; parameters are still applied and the preview is still
            // started.
            camera.setPreviewDisplay(preview);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays null if getParameters throws, and then the preview is not started and no callback
        // fires.
        Camera.Parameters cameraParameters = null;
        try {
            cameraParameters = camera.getParameters();
            // The stored sizes are applied only here, so setPictureSize and setPreviewSize take
            // effect on the next start.
            if (pictureSize != null) {
                cameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            if (previewSize != null) {
                cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        
        if (cameraParameters != null) {
            try {
                camera.setParameters(cameraParameters);
                camera.startPreview();
                if (startPreviewCallback != null) {
                    startPreviewCallback.onStartPreview();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                // Retries once after 500 ms with the same parameters. new Handler() binds to the
                // calling thread's Looper, so this path needs a thread that has one.
                final Camera.Parameters finalCameraParameters = cameraParameters;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            camera.setParameters(finalCameraParameters);
                            camera.startPreview();
                            // On the retry the callback fires only if it succeeds; a second
                            // failure is logged and no further attempt is made.
                            if (startPreviewCallback != null) {
                                startPreviewCallback.onStartPreview();
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        }
    }
    
    /**
     * Method stopping {@link CameraApiOld#camera} preview
     */
    @Override
    public void stopPreview() {
        // Does nothing without an open camera; a failed stop is only logged.
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e(TAG,  Log.getStackTraceString(e));
        }
    }
    
    /**
     * Method pausing {@link CameraApiOld#camera} preview
     */
    @Override
    public void pausePreview() {
        // A pause is a full stop, and a resume goes through startPreview, so parameters and sizes
        // are applied again.
        stopPreview();
    }
    
    /**
     * Method resuming {@link CameraApiOld#camera} preview
     */
    @Override
    public void resumePreview() {
        startPreview();
    }
    
    /**
     * Method restarting {@link CameraApiOld#camera} preview
     */
    @Override
    public void restartPreview() {
        // Unlike startPreview, this re-applies neither the display nor the parameters and never
        // calls startPreviewCallback. It needs an open camera.
        try {
            camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }
    
    /**
     * Method assigned to setting up flash state for {@link CameraApiOld#camera}
     * Does nothing if flash is not supported
     *
     * @param flashState new flash state value
     */
    @Override
    public void setFlashMode(int flashState) {
        // isFlashSupported reads the parameters, so the camera must be open here.
        if (isFlashSupported()) {
            Camera.Parameters parameters = camera.getParameters();
            try {
                // checkFlashType returns the mode string to apply, and only that string is set on
                // these parameters.
                parameters.setFlashMode(checkFlashType(flashState));
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Maps flash codes to mode strings: 5 on, 4 off, 6 torch, anything else off. It sets and reads
     * back on its own Parameters copy, which is never applied, so the camera is not changed here.
     */
    private String checkFlashType(int flashType) {
        String result = "";
        Camera.Parameters cameraParameters = camera.getParameters();
        switch (flashType) {
            case 5: // flash on
                cameraParameters.setFlashMode("on");
                result = cameraParameters.getFlashMode();
                break;
            case 4: // flash off
                cameraParameters.setFlashMode("off");
                result = cameraParameters.getFlashMode();
                break;
            case 6: // torch
                cameraParameters.setFlashMode("torch");
                result = cameraParameters.getFlashMode();
                break;
            default:
                cameraParameters.setFlashMode("off");
                result = cameraParameters.getFlashMode();
        }
        return result;
    }
    
    /**
     * Method provide flash Mode an its value
     *
     * @return flash mode value
     */
    @Override
    public Integer getFlashMode() {
        return checkFlashType();
    }
    
    /**
     * Reverse of the mapping above: on gives 5, off gives 4, torch gives 6, and any other mode,
     * such as auto or red-eye, reports 4.
     */
    private int checkFlashType() {
        String parameter = camera.getParameters().getFlashMode();
        int result = 4;
        if (parameter == null) {
            return result;
        }
        switch (parameter) {
            case "on":
                result = 5;
                break;
            case "off":
                result = 4;
                break;
            case "torch":
                result = 6;
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * Method for checking flashes support for {@link CameraApiOld#camera}
     *
     * @return flag represents is there any flash supported for {@link CameraApiOld#camera}
     */
    @Override
    public boolean isFlashSupported() {
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = parameters.getFlashMode();
        // A null current flash mode means the camera reports no flash.
        if (flashMode == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // A list holding only "off" counts as no flash. For example, [off] gives false and [off,
        // torch] gives true.
        return supportedFlashModes != null && !supportedFlashModes.isEmpty() && (supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF));
    }
    
    /**
     * Method assigned to setting up focus state for {@link CameraApiOld#camera}
     * After setting new mode will cancel all previously holded autofocus processes
     *
     * @param focusState new focus state value
     */
    @Override
    public void setFocusMode(int focusState) {
        // The cancel below runs even when applying the mode failed, so any pending autofocus is
        // dropped either way.
        Camera.Parameters parameters = camera.getParameters();
        try {
            parameters.setFocusMode(checkFocusMode(focusState));
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        camera.cancelAutoFocus();
    }
    
    /**
     * Maps focus codes to mode strings: 0 auto, 1 continuous-picture, 2 continuous-video, anything
     * else fixed. If the camera rejects the mode, setFocusMode only logs it.
     */
    private String checkFocusMode(int focusState) {
        String result = "";
        switch (focusState) {
            case 0: // auto
                result = "auto";
                break;
            case 1: // continuous picture
                result = "continuous-picture";
                break;
            case 2: // continuous video
                result = "continuous-video";
                break;
            default:
                result = "fixed";
        }
        return result;
    }
    
    
    /**
     * Method for checking focus support for {@link CameraApiOld#camera}
     *
     * @return flag represents is there any focus supported for {@link CameraApiOld#camera}
     */
    @Override
    public boolean isFocusSupported() {
        // Reports false with no open camera or when the parameters cannot be read.
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = null;
        try {
            parameters = camera.getParameters();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        String focusMode = parameters.getFocusMode();
        if (focusMode == null) {
            return false;
        }
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // A camera offering only "auto" counts as unsupported. For example, [auto] gives false and
        // [auto, continuous-picture] gives true.
        return supportedFocusModes != null && !supportedFocusModes.isEmpty() && (supportedFocusModes.size() != 1 || !supportedFocusModes.get(0).equals(Camera.Parameters.FOCUS_MODE_AUTO));
    }
    
    /**
     * Method sets up autofocus and provide possibility to listen once its finished
     * Switches temporarily to "auto" focus mode when supported and restores the previous mode afterwards
     * Does nothing below API 16
     *
     * @param autoFocusCallback is nullable {@link AutoFocusCallback} will be addressed once auto focus is done
     */
    @Override
    public void requestAutoFocus(final AutoFocusCallback autoFocusCallback) {
        if (camera == null) {
            return;
        }
        // Below API 16 the method returns without calling autoFocusCallback.
        if (Build.VERSION.SDK_INT >= 16) {
            Camera.Parameters parameters = null;
            try {
                parameters = camera.getParameters();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return;
            }
            final String lastFocus;
            // Switches to auto only when code 0 is supported. lastFocus is null whenever no switch
            // was attempted, and the callback then leaves the mode as it is.
            if (!parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                if (getSupportedFocusModes().contains(0)) {
                    lastFocus = parameters.getFocusMode();
                    try {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        // If applying auto fails, lastFocus is still set, so the callback
                        // re-applies the earlier mode anyway.
                        camera.setParameters(parameters);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                } else {
                    lastFocus = null;
                }
            } else {
                lastFocus = null;
            }
            
            // Cancelling first ends the focus lock before the earlier mode is restored. The
            // caller's callback runs even if the restore fails.
            Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera newCamera) {
                    try {
                        newCamera.cancelAutoFocus();
                        if (lastFocus != null && !Camera.Parameters.FOCUS_MODE_AUTO.equals(lastFocus)) {
                            Camera.Parameters paras = newCamera.getParameters();
                            paras.setFocusMode(lastFocus);
                            newCamera.setParameters(paras);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    if (autoFocusCallback != null) {
                        autoFocusCallback.onAutoFocus(success, CameraApiOld.this);
                    }
                }
            };
            
            try {
                camera.autoFocus(callback);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // A failed start is reported as an unsuccessful focus through the same callback,
                // so the mode is still restored and the caller is still notified.
                callback.onAutoFocus(false, camera);
            }
        }
    }
    
    
    /**
     * Method canceling all autofocus processes
     */
    @Override
    public void cancelAutoFocus() {
        // Needs an open camera.
        camera.cancelAutoFocus();
    }
    
    /**
     * Method assigning array buffer for making {@link CameraApiOld#camera} callback and receive one
     *
     * @param previewCallback callback listening camera preview
     * @param bytes           array to be callback buffer
     */
    @Override
    public synchronized void setCallbackBufferWithPreview(final PreviewCallback previewCallback, byte[] bytes) {
        if (camera == null) {
            return;
        }
        // The buffer is queued before the callback is installed. Each delivered frame takes its
        // buffer off the queue, and this callback does not re-add it, so frames stop once the
        // queued buffers run out.
        camera.addCallbackBuffer(bytes);
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                // The third argument is always null in this implementation.
                previewCallback.onPreviewFrame(data, CameraApiOld.this, null);
            }
        });
    }
    
    /**
     * Method for setting callback {@link PreviewCallback} for receiving camera preview in time
     * usually preview has YUV format
     *
     * @param previewCallback is nullable callback listening camera preview
     */
    @Override
    public void setPreviewCallback(final PreviewCallback previewCallback) {
        if (camera == null) {
            return;
        }
        // Passing null removes the preview callback.
        if (previewCallback != null) {
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera newCamera) {
                    previewCallback.onPreviewFrame(data, CameraApiOld.this, null);
                }
            });
        } else {
            camera.setPreviewCallback(null);
        }
    }
    
    /**
     * Method provide list of all supported preview sizes
     *
     * @return List of {@link CameraSize} supported by {@link CameraApiOld#camera}
     */
    @Override
    public List<CameraSize> getSupportedPreviewSizes() {
        // Returns an empty list, not null, when no camera is open.
        if (camera == null) {
            return new ArrayList<>();
        }
        Camera.Parameters parameters = camera.getParameters();
        List<CameraSize> sizes = new ArrayList<>();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            sizes.add(new CameraSize(size.width, size.height));
        }
        return sizes;
    }
    
    /**
     * Method provide picture sizes supported by {@link CameraApiOld#camera}
     *
     * @return List of {@link CameraSize} supported by {@link CameraApiOld#camera}
     */
    @Override
    public List<CameraSize> getSupportedPictureSizes() {
        // Returns an empty list, not null, when no camera is open.
        if (camera == null) {
            return new ArrayList<>();
        }
        Camera.Parameters parameters = camera.getParameters();
        List<CameraSize> sizes = new ArrayList<>();
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            sizes.add(new CameraSize(size.width, size.height));
        }
        return sizes;
    }
    
    /**
     * Method performing changing picture size value for camera
     *
     * @param chosenPictureSize is size you want to set
     *                          Once picture size will be update will update {@link CameraApiOld#pictureSize}
     *                          Will take effect and only after calling {@link CameraApiOld#startPreview}
     */
    @Override
    public void setPictureSize(CameraSize chosenPictureSize) {
        pictureSize = chosenPictureSize;
    }
    
    /**
     * Method performing changing preview size value for camera
     *
     * @param chosenPreviewSize is size you want to set
     *                          Once picture size will be update will update {@link CameraApiOld#previewSize}
     *                          Will take effect and only after calling {@link CameraApiOld#startPreview}
     */
    @Override
    public void setPreviewSize(CameraSize chosenPreviewSize) {
        previewSize = chosenPreviewSize;
    }
    
    /**
     * Method for changing preview size for {@link CameraApiOld#camera}
     * Works immediately
     *
     * @param previewSize size to change
     */
    @Override
    public void changePreviewSize(CameraSize previewSize) {
        // The preview is stopped before the size changes and restarted afterwards. The field is
        // updated only after setParameters succeeds, and any failure leaves the preview stopped.
        if (camera != null) {
            try {
                camera.stopPreview();
                Camera.Parameters cameraParameters = camera.getParameters();
                cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(cameraParameters);
                this.previewSize = previewSize;
                camera.startPreview();
                if (startPreviewCallback != null) {
                    startPreviewCallback.onStartPreview();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Method for taking simple picture from {@link CameraApiOld#camera}
     *
     * @param pictureCallback {@link PictureCallback} for picture catching
     */
    @Override
    public void takePicture(final PictureCallback pictureCallback) {
        // Captures directly unless forced focus is on and code 0 (auto) is supported. Failing to
        // start the capture reports a null picture.
        if (!forceFocusBeforeCapture || !isFocusSupported() || !getSupportedFocusModes().contains(0)) {
            try {
                Camera.PictureCallback callback = new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] bytes, Camera camera) {
                        pictureCallback.onPictureTaken(bytes, CameraApiOld.this);
                    }
                };
                // Only the JPEG callback is passed; the shutter and raw callbacks are skipped.
                camera.takePicture(null, null, callback);
            } catch (RuntimeException e) {
                pictureCallback.onPictureTaken(null, this);
                e.printStackTrace();
            }
        } else {
            Camera.Parameters parameters = camera.getParameters();
            try {
                final String focus = parameters.getFocusMode();
                if (!focus.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // setFocusMode also cancels any autofocus already running before the new pass.
                    setFocusMode(0);
                }
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        try {
                            Camera.PictureCallback callback = new Camera.PictureCallback() {
                                @Override
                                public void onPictureTaken(byte[] bytes, Camera camera) {
                                    pictureCallback.onPictureTaken(bytes, CameraApiOld.this);
                                }
                            };
                            // The picture is taken whether focus succeeded or not, because the
                            // success flag is not checked.
                            camera.takePicture(null, null, callback);
                            // The earlier mode is restored after the capture request. A restore
                            // failure is logged and does not touch the picture callback.
                            camera.cancelAutoFocus();
                            if (!focus.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                try {
                                    Camera.Parameters paras = camera.getParameters();
                                    paras.setFocusMode(focus);
                                    camera.setParameters(paras);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            // Any failure from here on is reported to the caller as a null
                            // picture.
                            pictureCallback.onPictureTaken(null, CameraApiOld.this);
                        }
                    }
                });
            } catch (RuntimeException e) {
                pictureCallback.onPictureTaken(null, this);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Method provide all focus modes supported by {@link CameraApiOld#camera}
     * Only auto, continuous picture and continuous video modes are reported
     *
     * @return focusModes List for {@link CameraApiOld#camera}
     */
    @Override
    public List<Integer> getSupportedFocusModes() {
        // Codes match checkFocusMode: 0 auto, 1 continuous-picture, 2 continuous-video. Other
        // modes are left out, so the list can be empty while the camera still has focus modes.
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> focusModes = new ArrayList<>();
        for (String focusMode : parameters.getSupportedFocusModes()) {
            switch (focusMode) {
                case Camera.Parameters.FOCUS_MODE_AUTO:
                    focusModes.add(0);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                    focusModes.add(1);
                    break;
                case Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO:
                    focusModes.add(2);
                    break;
                default:
                    break;
            }
        }
        return focusModes;
    }
    
    /**
     * Method provide all flash modes supported by {@link CameraApiOld#camera}
     * Only on, off and torch modes are reported
     *
     * @return flashModes List for {@link CameraApiOld#camera}
     */
    @Override
    public List<Integer> getSupportedFlashModes() {
        // Codes match checkFlashType: 5 on, 4 off, 6 torch. Other modes such as auto or red-eye
        // are left out.
        Camera.Parameters parameters = camera.getParameters();
        List<Integer> supportedFlashModes = new ArrayList<>();
        if (parameters.getSupportedFlashModes() == null) {
            return supportedFlashModes;
        }
        for (String supportedFlashModeName : parameters.getSupportedFlashModes()) {
            switch (supportedFlashModeName) {
                case "on":
                    supportedFlashModes.add(5);
                    break;
                case "off":
                    supportedFlashModes.add(4);
                    break;
                case "torch":
                    supportedFlashModes.add(6);
                    break;
                default:
                    break;
            }
        }
        return supportedFlashModes;
    }
    
    /**
     * Immediate getter for current picture size
     *
     * @return current {@link CameraSize} of {@link CameraApiOld#pictureSize}
     */
    @Override
    public CameraSize getCurrentPictureSize() {
        // Returns the last value passed to setPictureSize, or null before that; it is not read
        // back from the camera.
        return pictureSize;
    }
    
    /**
     * Immediate getter for current preview size
     *
     * @return current {@link CameraSize} of {@link CameraApiOld#previewSize}
     */
    @Override
    public CameraSize getCurrentPreviewSize() {
        // Returns the last value from setPreviewSize or a successful changePreviewSize, or null
        // before either.
        return previewSize;
    }
    
    /**
     * Immediate getter for current preview format
     *
     * @return format from the CameraParameters of {@link CameraApiOld#camera}
     */
    @Override
    public int getPreviewFormat() {
        // Returns NV21 when no camera is open or the parameters cannot be read.
        if (camera == null) {
            return ImageFormat.NV21;
        }
        try {
            return camera.getParameters().getPreviewFormat();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return ImageFormat.NV21;
        }
    }
    
    
    /**
     * Setting up a parameter with a given string (value)
     *
     * @param parameterName  string represents name of parameter
     * @param parameterValue value as string
     */
    @Override
    public void set(String parameterName, String parameterValue) {
        // A raw key and value are passed through. If setParameters rejects them, the rejection is
        // only logged and the camera keeps its previous settings.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set(parameterName, parameterValue);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Setting up a parameter with a given int (value)
     *
     * @param parameterName  {@link String} represents name of parameter
     * @param parameterValue value as int
     */
    @Override
    public void set(String parameterName, int parameterValue) {
        // Same rule as the String overload; the int value is stored as its decimal string in the
        // parameters.
        Camera.Parameters parameters = camera.getParameters();
        parameters.set(parameterName, parameterValue);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Setter orientation of the image on the {@link CameraApiOld#camera} preview with given angle
     *
     * @param angle display orientation in degrees
     */
    @Override
    public void setPreviewRotation(int angle) {
        if (camera != null) {
            // The angle is in degrees. Camera accepts 0, 90, 180 or 270.
            camera.setDisplayOrientation(angle);
        }
    }
    
    /**
     * Setter orientation for the taken picture with {@link CameraApiOld#camera} with given angle
     *
     * @param rotation flag represents device rotation
     */
    @Override
    public void setPictureRotation(int rotation) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            
            // Sets the rotation recorded for the taken JPEG. Camera accepts 0, 90, 180 or 270, and
            // any other value throws, which is caught and logged below.
            parameters.setRotation(rotation);
            
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Method assigns {@link CameraApiOld#openCallback}
     *
     * @param openCallback is callback listening onOpen camera
     */
    @Override
    public void setOpenListener(OpenCallback openCallback) {
        this.openCallback = openCallback;
    }
    
    /**
     * Method assigns {@link CameraApiOld#startPreviewCallback}
     *
     * @param startPreviewCallback is callback listening startPreview camera
     */
    @Override
    public void setStartPreviewListener(CameraStartPreviewCallback startPreviewCallback) {
        this.startPreviewCallback = startPreviewCallback;
    }
    
    
    /**
     * Method checking is {@link CameraApiOld#camera} object exists
     *
     * @return boolean flag represents is camera object exists
     */
    @Override
    public boolean isCameraAvailable() {
        return camera != null;
    }
    
    /**
     * Method for using from outside of scope CameraWrapper while it has to init {@link MediaRecorder} object
     *
     * @param videoRecorder is object for preparing
     */
    @Override
    public void initVideoRecorderPrePrepare(MediaRecorder videoRecorder) {
        if (camera == null) {
            return;
        }
        // Hands this camera to the recorder. The camera must be unlocked first (cameraUnlock) and
        // locked again after recording.
        videoRecorder.setCamera(camera);
    }
    
    /**
     * As old cameras API support only lock-unlock camera approaches method is here for support CameraWrapper
     */
    @Override
    public void cameraLock() {
        // Needs an open camera.
        camera.lock();
    }
    
    /**
     * As old cameras API support only lock-unlock camera approaches method is here for support CameraWrapper
     */
    @Override
    public void cameraUnlock() {
        // Needs an open camera.
        camera.unlock();
    }
    
    /**
     * Maps the requested camera side to the id used by {@link Camera#open(int)}
     *
     * @return camera id, or -1 if the side is not available
     */
    @Override
    public int getProperCameraID(List<Integer> allCamerasIDs, int expectedCameraID) {
        // Maps side codes 7 (front) and 8 (back) to the index of the first camera on that side,
        // taken from allCamerasIDs in camera index order. Returns -1 when the
        // side is missing from allCamerasIDs or the code is neither.
        if (allCamerasIDs.contains(expectedCameraID)) {
            if (expectedCameraID == 7) { // front side
                return allCamerasIDs.indexOf(expectedCameraID);
            }
            if (expectedCameraID == 8) { // back side
                return allCamerasIDs.indexOf(expectedCameraID);
            }
        }
        return -1;
    }
    
    /**
     * Lists the sides (front or back) of all cameras on the device
     *
     * @return list of camera side identifiers
     */
    @Override
    public List<Integer> getCameraIdentifiers() {
        // Returns one entry per camera, in camera index order. Several cameras on one side give
        // repeated codes, and other facings are left out.
        int numberOfCameras = Camera.getNumberOfCameras();
        List<Integer> allCamerasIDs = new ArrayList<>();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            switch (info.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT:
                    allCamerasIDs.add(7);
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK:
                    allCamerasIDs.add(8);
                    break;
                default:
                    break;
            }
        }
        return allCamerasIDs;
    }
    
    /**
     * cameraID is a camera index. Any facing other than front is reported as back (8), and the
     * orientation is CameraInfo's angle in degrees.
     */
    @Override
    public CameraProperties getCameraProperties(int cameraID) {
        Camera.CameraInfo destinationCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, destinationCameraInfo);
        int locationIndex = -1;
        switch (destinationCameraInfo.facing) {
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                locationIndex = 7;
                break;
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                locationIndex = 8;
                break;
            default:
                locationIndex = 8;
                break;
        }
        return new CameraProperties(locationIndex, destinationCameraInfo.orientation);
    }
    
    /**
     * Method for using from outside of scope CameraWrapper while it has to prepare {@link MediaRecorder} object
     * Will finish {@link MediaRecorder} initialization using listener {@link pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper.PreparingListener}
     * with onPrepare method and given prepared {@link MediaRecorder} object as parameter
     *
     * @param prepareVideoRecorder is ready to use {@link MediaRecorder} object
     * @param preparingListener    Callback listener represents preparing life cycle
     */
    @Override
    public void initVideoRecorderPostPrepare(MediaRecorder prepareVideoRecorder, PreparingListener preparingListener) {
        // Without a recorder or a listener nothing happens and onPrepare is not called.
        if (prepareVideoRecorder == null || preparingListener == null) {
            return;
        }
        preparingListener.onPrepare(prepareVideoRecorder);
    }
    
    /**
     * takePicture reads this flag on every call, so a change applies to the next capture.
     */
    @Override
    public void forceFocusBeforeCapture(boolean needForceFocusBeforeCapture) {
        forceFocusBeforeCapture = needForceFocusBeforeCapture;
    }
}
