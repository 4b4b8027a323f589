package com.solbedor.Utils.Design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquareView extends View {

    public SquareView(Context context) {
        super(context);
    }

    public SquareView(Context context, AttributeSet attrs)         {
        super(context, attrs);
    }

    public SquareView(Context context, AttributeSet attrs,                 int defStyleAttr)         {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The same spec is passed for both sides, so the view is square. A width spec of exactly 120
     * px gives 120x120. Null layout params use the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getLayoutParams() != null && getLayoutParams().height < 0 && getLayoutParams().width < 0) {
            // both sides are dynamic: both sides are measured from the height spec
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            // otherwise both sides are measured from the width spec
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
