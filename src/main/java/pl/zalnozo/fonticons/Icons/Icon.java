/*
 * Serializable glyph icon: its color, the glyph's character code, and which icon typeface draws
 * it.
 */
package pl.zalnozo.fonticons.Icons;

import java.io.Serializable;

public interface Icon extends Serializable {
    public static final int COLOR_DEFAULT = 0;

    int getColor();

    int getIconUtfValue();

    TypefaceManager.IconicTypeface getIconicTypeface();
}
