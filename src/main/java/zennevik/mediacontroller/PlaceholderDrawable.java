/*
 * Reserves layout space without painting anything. The size passed in is reported as both
 * intrinsic and minimum size, so a view lays it out like a real icon of that size. Drawing, alpha
 * and colour filter do nothing.
 */
package zennevik.mediacontroller;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Empty drawable of a fixed size, shown in place of an icon that could not be drawn.
 */
public final class PlaceholderDrawable extends Drawable {

    private final int width;
    private final int height;

    public PlaceholderDrawable(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Translucent, not opaque, so the framework still draws whatever lies behind, since draw
        // paints no pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
