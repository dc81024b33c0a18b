package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery gauge of the BatteryPanel: an outlined cell filled to the charge level.
 */
public class BatteryPercent extends View {
	/**
	 * Expected in 0..1; it scales the fill width directly.
	 */
	public float level;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BatteryPercent(Context context) {
		super(context);
	}

	public BatteryPercent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * level is the charge from 0 to 1, as CarHome.batteryLevel holds it.
	 */
	public void setBatteryPercent(float level) {
		this.level = level;
		// Queues a redraw with the new level; like any view invalidate, call it on the UI thread.
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth();
		float height = getHeight();
		// The terminal takes the last tenth of the width, the cell the rest.
		float cell = width * 0.9f;
		// A twelfth of the height, at least 2 px: 48 px high gives a 4 px stroke.
		float stroke = Math.max(2, height / 12);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		// Inset by half a stroke so the whole outline lies inside the view.
		canvas.drawRect(stroke / 2, stroke / 2, cell - stroke / 2, height - stroke / 2, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(cell, height / 3, width, height * 2 / 3, paint);
		// The fill sits two strokes inside the cell. With width 100 and height 48: cell 90, stroke
		// 4, and a full fill spans 8 to 82.
		canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + (cell - stroke * 4) * level, height - stroke * 2, paint);
	}
}
