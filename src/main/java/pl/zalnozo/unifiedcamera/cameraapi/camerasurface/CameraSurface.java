/*
 * Describes a view that can show a camera preview: it exposes the view itself, click handling, a
 * transform matrix, hooks to attach a CameraWrapper or a MediaRecorder, and a size calculator used
 * when the view measures itself.
 */
package pl.zalnozo.unifiedcamera.cameraapi.camerasurface;

import android.graphics.Matrix;
import android.media.MediaRecorder;
import android.view.View;

import pl.zalnozo.unifiedcamera.cameraapi.camerawrapper.CameraWrapper;
import pl.zalnozo.unifiedcamera.cameraapi.utils.BaseCameraSizeCalculator;

public interface CameraSurface {

    View getView();

    void setOnClickListener(View.OnClickListener l);

    void setClickable(boolean clickable);

    void setPreviewDisplay(CameraWrapper camera);

    void setTransform(Matrix transform);

    void setVideoRecorder(MediaRecorder videoRecorder);

    void setSizeCalculator(BaseCameraSizeCalculator sizeCalculator);
}
