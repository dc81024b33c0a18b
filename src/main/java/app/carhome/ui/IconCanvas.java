package app.carhome.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import zennevik.mediacontroller.MpFilterDialog;

/**
 * Shared canvas that draws picker icons at one size (width x height), keeping their aspect ratio.
 * kind only tells the users apart (0 ActivityPicker, 1 shortcut pickers, 2 media filter).
 */
public final class IconCanvas {
    /**
     * One Canvas is reused for every icon, so render must not run on two threads at once.
     */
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
     * Returns the icon drawn on a width x height bitmap, as the media filter list draws its
     * icons.
     */
    public Drawable render(Drawable icon) {
        // The drawing itself happens in MpFilterDialog.createIconThumbnail, which reads this
        // object's size, metrics and scratch fields.
        return MpFilterDialog.createIconThumbnail(icon, this);
    }
}
