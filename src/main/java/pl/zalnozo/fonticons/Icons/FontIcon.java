/*
 * Icon holding a glyph character and the typeface, filled or not filled, that draws it, both taken
 * from a FontIconModel. Each constructor falls back to a default model when the given one is null
 * or reading it throws NullPointerException.
 */
package pl.zalnozo.fonticons.Icons;

public class FontIcon implements Icon {
    private int color;
    private TypefaceManager.IconicTypeface typeface;
    private int utfValue;

    /**
     * Falls back to the caller's default; a null default then throws from initialize.
     */
    public FontIcon(IconsMap.FontIconModel fontIconModel, IconsMap.FontIconModel defaultFontIcon) {
        if (fontIconModel != null) {
            try {
                initialize(fontIconModel);
            } catch (NullPointerException e) {
                initialize(defaultFontIcon);
            }
        } else {
            initialize(defaultFontIcon);
        }
    }

    /**
     * The fallback here is IconsMap's default glyph, which is not filled.
     */
    public FontIcon(IconsMap.FontIconModel fontIconModel) {
        if (fontIconModel != null) {
            try {
                initialize(fontIconModel);
            } catch (NullPointerException e) {
                initialize(IconsMap.getDefaultFontIcon());
            }
        } else {
            initialize(IconsMap.getDefaultFontIcon());
        }
    }

    private void initialize(IconsMap.FontIconModel fontIconModel) {
        // The char is stored as its int code value, and the filled flag alone picks between the
        // two typefaces.
        this.utfValue = fontIconModel.getFontChar();
        if (fontIconModel.isFilled()) {
            this.typeface = TypefaceManager.IconicTypeface.FILLED;
        } else {
            this.typeface = TypefaceManager.IconicTypeface.NOTFILLED;
        }
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public int getIconUtfValue() {
        return this.utfValue;
    }

    @Override
    public TypefaceManager.IconicTypeface getIconicTypeface() {
        return this.typeface;
    }
}
