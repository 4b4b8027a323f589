// Stand-in for Fotoapparat 2.x's FocusView (io.fotoapparat, not served): the tap area over the preview; the simulated
// camera is always in focus, so it draws nothing.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FocusView extends FrameLayout {
    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
