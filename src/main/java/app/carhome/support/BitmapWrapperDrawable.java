/*
 * Draws a bitmap held in a public field at the canvas origin without scaling, and reports that
 * bitmap's width and height as both its intrinsic and its minimum size; opacity is always reported
 * as translucent.
 */
package app.carhome.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Wraps a {@link Bitmap}.
 *
 */
public final class BitmapWrapperDrawable extends Drawable {

	public BitmapWrapperDrawable() {
	}

	/**
	 * Must be set before the drawable is drawn or measured, since the draw and every size query
	 * read it directly.
	 */
	public Bitmap bitmap;

	@Override
	public final void draw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, null);
	}

	@Override
	public final int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public final int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public final int getMinimumHeight() {
		return bitmap.getHeight();
	}

	@Override
	public final int getMinimumWidth() {
		return bitmap.getWidth();
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final void setAlpha(int alpha) {
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
	}

}
