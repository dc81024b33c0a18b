/*
 * One tile of the trip computer: a data text and a label text inflated from trip_element, with
 * optional filled triangles drawn in any of its four corners. updateColors and onDraw take their
 * color from the same day or night data color, and updateColors invalidates the view so the
 * triangles repaint in the new color. update fills both texts from shared stat tables indexed by
 * elementType. A tap records this tile as the one to change before the click listener runs.
 */
package android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.carhome.callbacks.ToolbarClickListener;

import app.carhome.support.CarHomeUtils;

import zennevik.carhome.CarHome;
import zennevik.carhome.PickTripElementFragment;
import zennevik.carhome.R;

public class TripElement extends LinearLayout
{
	public TextView dataView;
	public TextView labelView;
	public int elementType;
	public boolean markTopLeft = false;
	public boolean markTopRight = false;
	public boolean markBottomLeft = false;
	public boolean markBottomRight = false;


	public final void initViews(Context context)
	{
		// A LinearLayout skips onDraw by default; without this call the corner triangles would
		// never be drawn.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.trip_element, this);
		dataView = (TextView) this.findViewById(R.id.tripElementData);
		labelView = (TextView) this.findViewById(R.id.tripElementLabel);
		setOnClickListener(new ToolbarClickListener(0));
	}


	public final void updateColors()
	{
		if (CarHome.nightMode)
		{
			dataView.setTextColor(CarHome.nightDataColor);
			labelView.setTextColor(CarHome.nightLabelColor);
		}
		else
		{
			dataView.setTextColor(CarHome.dayDataColor);
			labelView.setTextColor(CarHome.dayLabelColor);
		}
		invalidate();
	}


	public final void update()
	{
		// these element types get a smaller data text
		if (elementType == 9 || elementType == 1 || elementType == 8)
		{
			// The 28 dip size is only ever set here, so a tile keeps it if its type later changes
			// to one not listed.
			dataView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28.0f);
		}
		labelView.setText(CarHomeUtils.statLabels[elementType]);
		dataView.setText(CarHomeUtils.statValues[elementType]);
	}


	/**
	 * A tap opens PickTripElementFragment, which changes the element tapped last.
	 */
	@Override
	public boolean performClick()
	{
		// This assignment comes before super.performClick, which runs the click listener, so
		// whatever the listener opens already sees this tile.
		PickTripElementFragment.element = this;
		return super.performClick();
	}


	@Override
	public final void onDraw(Canvas canvas)
	{
		float tl_x, tl_y, tr_x, tr_y, br_x, br_y, bl_x, bl_y;
		// Leg length of each corner triangle, in canvas units.
		final int tick = 25;
		super.onDraw(canvas);
		int canvasHeight = canvas.getHeight();
		int canvasWidth = canvas.getWidth();
		// A fresh Paint takes the current mode's data color on every draw, so a day or night
		// switch shows on the next redraw.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// With style FILL, each triangle is filled solid, so the stroke width does not change its
		// shape.
		paint.setStrokeWidth(4);
		if (CarHome.nightMode)
		{
			paint.setColor(CarHome.nightDataColor);
		}
		else
		{
			paint.setColor(CarHome.dayDataColor);
		}
		if (markTopLeft)
		{
			tl_x = 0;
			tl_y = 0;
			Path path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
			path.moveTo(tl_x, tl_y);
			path.lineTo(0, tick);
			path.lineTo(tick, 0);
			path.close();
			canvas.drawPath(path, paint);
		}
		// Example: on a 200 by 100 canvas, the bottom-right triangle runs through (200,100),
		// (200,75) and (175,100).
		if (markBottomRight)
		{
			br_x = canvasWidth;
			br_y = canvasHeight;
			Path path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
			path.moveTo(br_x, br_y);
			path.lineTo(br_x, br_y - tick);
			path.lineTo(br_x - tick, br_y);
			path.close();
			canvas.drawPath(path, paint);
		}
		if (markBottomLeft)
		{
			bl_x = 0;
			bl_y = canvasHeight;
			Path path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
			path.moveTo(bl_x, bl_y);
			path.lineTo(0, bl_y - tick);
			path.lineTo(tick, bl_y);
			path.close();
			canvas.drawPath(path, paint);
		}
		if (markTopRight)
		{
			tr_x = canvasWidth;
			tr_y = 0;
			Path path = new Path();
			path.setFillType(Path.FillType.EVEN_ODD);
			path.moveTo(tr_x, tr_y);
			path.lineTo(tr_x - tick, 0);
			path.lineTo(tr_x, tick);
			path.close();
			canvas.drawPath(path, paint);
		}
		return;
	}


	public TripElement(Context context)
	{
		super(context);
		initViews(context);
	}


	public TripElement(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}


	public TripElement(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

}
