/*
 * Sizes a TextureView from a camera size calculator and reports its SurfaceTexture lifecycle to a
 * camera manager. Each measure pass asks the calculator for the view size and stores the matching
 * preview size. Texture creation and size changes are then sent to the manager with that stored
 * size instead of the sizes the callbacks supply. Only the constructor taking a BaseCameraManager
 * registers the view as its own texture listener. setTransform and the click methods of
 * CameraSurface are inherited from the platform view classes, and setVideoRecorder leaves the
 * recorder untouched.
 */
package pl.zalnozo.unifiedcamera.cameraapi.camerasurface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

import pl.zalnozo.unifiedcamera.cameraapi.BaseCameraManager;
import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.utils.BaseCameraSizeCalculator;

public class SelfMeasuringTextureView extends TextureView implements CameraSurface, TextureView.SurfaceTextureListener {

    private BaseCameraSizeCalculator cameraSizeCalculator;
    /**
     * Preview size chosen by the calculator during the last measure pass; the texture callbacks
     * read it.
     */
    private CameraWrapper.CameraSize measureSize;
    private BaseCameraManager baseCameraManager;

    public SelfMeasuringTextureView(Context context) {
        super(context);
    }

    public void setSizeCalculator(BaseCameraSizeCalculator cameraSizeCalculator) {
        this.cameraSizeCalculator = cameraSizeCalculator;
    }

    /**
     * Unlike the SurfaceView variant there is no null check, so setSizeCalculator must be called
     * before the first measure pass.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int biggerWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int biggerHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        cameraSizeCalculator.calculate(biggerWidth, biggerHeight);
        measureSize = cameraSizeCalculator.getCalculatedPreviewSizeWrapper();

        BaseCameraSizeCalculator.TempSize measuredCameraSize=cameraSizeCalculator.getCalculatedViewSize();
        setMeasuredDimension(measuredCameraSize.getWidth(), measuredCameraSize.getHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Reports measureSize instead of the width and height arguments, so the manager gets the
        // calculator's preview size and not the texture's pixel size.
        baseCameraManager.onSurfaceTextureCreated(surfaceTexture, measureSize.width, measureSize.height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        baseCameraManager.onSurfaceTextureDestroyed(surfaceTexture);
        // Returning true lets TextureView release the SurfaceTexture itself once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        baseCameraManager.onSurfaceTextureChanged(surfaceTexture, measureSize.width, measureSize.height);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void setPreviewDisplay(CameraWrapper cameraWrapper) {
        try {
            if (false) {
                throw (IOException) null;
            }
            // Attaches this view's SurfaceTexture to the camera, so the texture must already be
            // available or the wrapper receives null.
            cameraWrapper.setPreviewTexture(getSurfaceTexture());
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
    }

    @Override
    public void setVideoRecorder(MediaRecorder videoRecorder) {

    }

    @Override
    public View getView() {
        return this;
    }

    public SelfMeasuringTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfMeasuringTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Registering the listener here is what links the texture events to the manager; the other
     * constructors leave baseCameraManager null.
     */
    public SelfMeasuringTextureView(Context context, BaseCameraManager cameraManager) {
        super(context);
        baseCameraManager = cameraManager;
        setSurfaceTextureListener(this);
    }
}
