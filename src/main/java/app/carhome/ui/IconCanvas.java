package app.carhome.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

/**
 * Shared canvas that draws picker icons at one size (width x height), keeping their aspect ratio.
 * kind only tells the users apart (0 ActivityPicker, 1 shortcut pickers, 2 media filter).
 */
public final class IconCanvas {
    public final Canvas canvas = new Canvas();
    public final DisplayMetrics metrics;
    public final Rect oldBounds = new Rect();
    public final int width;
    public final int height;
    public final int kind;

    public IconCanvas(int width, int height, DisplayMetrics metrics, int kind) {
        this.width = width;
        this.height = height;
        this.metrics = metrics;
        this.kind = kind;
    }

    /**
     * Returns the icon drawn centered on a width x height bitmap; an icon that already fits, or
     * has no size, is returned as it is. A null icon gives a transparent placeholder.
     */
    public Drawable render(Drawable icon) {
        if (icon == null) {
            PaintDrawable placeholder = new PaintDrawable(Color.TRANSPARENT);
            placeholder.setIntrinsicWidth(width);
            placeholder.setIntrinsicHeight(height);
            return placeholder;
        }
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().getDensity() == 0) {
            ((BitmapDrawable) icon).setTargetDensity(metrics);
        }
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();
        if (sourceWidth <= 0 || sourceHeight <= 0 || (sourceWidth == width && sourceHeight == height)) {
            return icon;
        }
        // Larger icons shrink to fit; smaller ones keep their size and are centered
        int scaledWidth = sourceWidth;
        int scaledHeight = sourceHeight;
        if (sourceWidth > width || sourceHeight > height) {
            float ratio = Math.min((float) width / sourceWidth, (float) height / sourceHeight);
            scaledWidth = (int) (sourceWidth * ratio);
            scaledHeight = (int) (sourceHeight * ratio);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        canvas.setBitmap(bitmap);
        oldBounds.set(icon.getBounds());
        int left = (width - scaledWidth) / 2;
        int top = (height - scaledHeight) / 2;
        icon.setBounds(left, top, left + scaledWidth, top + scaledHeight);
        icon.draw(canvas);
        // The icon may be shared with other views, so its bounds are restored after drawing
        icon.setBounds(oldBounds);
        canvas.setBitmap(null);
        BitmapDrawable thumb = new BitmapDrawable(bitmap);
        thumb.setTargetDensity(metrics);
        return thumb;
    }
}
