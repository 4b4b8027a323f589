/*
 * Sizes a SurfaceView from a camera size calculator and passes its surface events to a camera
 * manager. When a calculator is set, onMeasure takes the view size from it and also stores the
 * matching preview size. surfaceChanged later sends that stored preview size to the manager. Only
 * the constructors taking a BaseCameraManager register the holder callback, so only views built
 * that way report surface events. setPreviewDisplay and setTransform do nothing here, and
 * setVideoRecorder points the recorder at the holder's surface.
 */
package pl.zalnozo.unifiedcamera.cameraapi.camerasurface;

import android.content.Context;
import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import pl.zalnozo.unifiedcamera.cameraapi.BaseCameraManager;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.utils.BaseCameraSizeCalculator;

public class SelfMeasuringCameraView extends SurfaceView implements SurfaceHolder.Callback, CameraSurface {

    /**
     * Set only in onMeasure when a calculator is present; surfaceChanged reads its width and
     * height, so it must have been filled by a measure pass before then.
     */
    protected CameraWrapper.CameraSize mPreviewSize;

    protected BaseCameraManager baseCameraManager;

    private BaseCameraSizeCalculator cameraSizeCalculator;

    public SelfMeasuringCameraView(Context context) {
        super(context);
    }

    public SelfMeasuringCameraView(Context context, BaseCameraManager cameraManager) {
        super(context);
        baseCameraManager = cameraManager;
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers were required for camera preview surfaces on older Android versions; later
        // versions set the type automatically and ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no calculator the view measures like a plain SurfaceView and mPreviewSize is left
        // unchanged.
        if(cameraSizeCalculator==null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // resolveSize returns the spec size for EXACTLY; for example, exact specs of 1080 by 1920
        // pass 1080 by 1920 to the calculator.
        int biggerWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int biggerHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        cameraSizeCalculator.calculate(biggerWidth, biggerHeight);
        mPreviewSize = cameraSizeCalculator.getCalculatedPreviewSizeWrapper();

        BaseCameraSizeCalculator.TempSize measuredCameraSize=cameraSizeCalculator.getCalculatedViewSize();
        setMeasuredDimension(measuredCameraSize.getWidth(), measuredCameraSize.getHeight());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.baseCameraManager.onSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The first size is the surface's actual size from the callback, and the second is a copy
        // of the preview size chosen during measure.
        this.baseCameraManager.onSurfaceChanged(getHolder(), format, new CameraWrapper.CameraSize(width, height),
                new CameraWrapper.CameraSize(mPreviewSize.width, mPreviewSize.height));

    }

    public void setSizeCalculator(BaseCameraSizeCalculator cameraSizeCalculator) {
        this.cameraSizeCalculator = cameraSizeCalculator;
    }

    @Override
    public void setPreviewDisplay(CameraWrapper cameraWrapper) {

    }

    @Override
    public void setTransform(Matrix transform) {

    }

    @Override
    public void setVideoRecorder(MediaRecorder videoRecorder) {
        videoRecorder.setPreviewDisplay(getHolder().getSurface());
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public View getView() {
        return this;
    }

    public SelfMeasuringCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfMeasuringCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the manager constructor, so the holder callback is registered, then stores the
     * calculator that onMeasure uses.
     */
    public SelfMeasuringCameraView(Context context, BaseCameraManager cameraManager, BaseCameraSizeCalculator cameraSizeCalculator) {
        this(context, cameraManager);
        this.cameraSizeCalculator=cameraSizeCalculator;
    }
}
