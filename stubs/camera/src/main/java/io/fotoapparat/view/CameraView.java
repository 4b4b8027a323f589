// Stand-in for Fotoapparat 2.x's CameraView (io.fotoapparat, not served): shows the simulated camera's picture.
package io.fotoapparat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;

public class CameraView extends FrameLayout {
    private final ImageView preview;
    private Resolution previewResolution;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScaleType(ScaleType scaleType) {
        preview.setScaleType(scaleType == ScaleType.CenterCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    public void setPreviewResolution(Resolution resolution) {
        previewResolution = resolution;
    }

    // stand-in plumbing: the upright picture of the running preview stream (null when stopped)
    public void showPreview(Bitmap picture) {
        preview.setImageBitmap(picture);
    }
}
