/*
 * Draws one character of an icon font, chosen by the Icon's code point. It uses the Icon's colour,
 * or black when the Icon has the default colour. The text size follows the smaller side of the
 * bounds at every draw, and 32 dp is reported as the intrinsic size. Alpha and colour filter go
 * straight to the paint.
 */
package pl.zalnozo.fonticons.Icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one icon glyph of the icon font, centred and scaled to the drawable's bounds.
 */
public class IconicFontDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String glyph;
    private final int size;

    public IconicFontDrawable(Context context, Icon icon) {
        glyph = String.valueOf((char) icon.getIconUtfValue());
        paint.setTypeface(icon.getIconicTypeface().getTypeface(context));
        paint.setColor(icon.getColor() == Icon.COLOR_DEFAULT ? Color.BLACK : icon.getColor());
        paint.setTextAlign(Paint.Align.CENTER);
        // 32 dp in pixels, used as both intrinsic width and height. For example, it is 96 px at
        // density 3.
        size = Math.round(32 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Sized at each draw from the current bounds, so a 48 by 64 px box gives text size 48 and
        // the glyph fits the smaller side.
        paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Text is drawn from its baseline, and ascent is negative. With ascent -40 and descent 10,
        // the baseline goes 15 px below the centre, which centres the glyph vertically.
        canvas.drawText(glyph, bounds.exactCenterX(), bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The area around the glyph stays transparent, so the drawable cannot report itself as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
