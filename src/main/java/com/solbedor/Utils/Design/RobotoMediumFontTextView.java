/*
 * A text view that switches to the system "sans-serif-medium" family at normal style in both
 * constructors. The one-argument constructor passes null attributes on to the two-argument one.
 */
package com.solbedor.Utils.Design;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the medium weight of the system's sans-serif family.
 */
public class RobotoMediumFontTextView extends AppCompatTextView {

    public RobotoMediumFontTextView(Context context) {
        this(context, null);
    }

    public RobotoMediumFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
