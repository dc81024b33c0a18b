/*
 * A trip computer panel made of nine TripElement tiles plus GPS accuracy, satellite and status
 * texts, all inflated from the trip_computer layout. On construction it sets which tile corners
 * carry marks, loads each tile's element type from the default shared preferences, and applies day
 * or night colors to the GPS texts and every tile. While its window is visible it keeps a delayed
 * refresh message queued on its handler, and it withdraws that message when the window is hidden.
 */
package android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.carhome.callbacks.MessageHandler;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

public class TripComputerView extends LinearLayout
{
	public final int refreshMessage = 1111;
	public LinearLayout tripLayout;
	public TripElement tripElement1;
	public TripElement tripElement2;
	public TripElement tripElement3;
	public TripElement tripElement4;
	public TripElement tripElement5;
	public TripElement tripElement6;
	public TripElement tripElement7;
	public TripElement tripElement8;
	public TripElement tripElement9;
	public TextView gpsAccText;
	public TextView gpsSatText;
	public TextView gpsStatusText;
	public TextView gpsStatusLabel;
	public final MessageHandler handler = new MessageHandler(2, this);
	/**
	 * Static, so every TripComputerView shares these and each initViews overwrites them with the
	 * stored preferences. The ninth type is kept only in a local and on its tile.
	 */
	public static int element1Type;
	public static int element2Type;
	public static int element3Type;
	public static int element4Type;
	public static int element5Type;
	public static int element6Type;
	public static int element7Type;
	public static int element8Type;


	public final void initViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as root, the layout's views become its children, so the lookups below
		// find them. Every id must exist, or the field assignments that follow throw
		// NullPointerException.
		inflater.inflate(R.layout.trip_computer, this);
		int element9Type;
		// Tile 5 marks all four corners, tiles 2, 4, 6 and 8 mark two corners each, and tiles 1,
		// 3, 7 and 9 mark one each. Read in id order as three rows of three, every mark falls on a
		// corner that meets an inner crossing of that grid.
		tripElement1 = (TripElement) this.findViewById(R.id.tripElement1);
		tripElement1.markBottomRight = true;
		tripElement2 = (TripElement) this.findViewById(R.id.tripElement2);
		tripElement2.markBottomLeft = true;
		tripElement2.markBottomRight = true;
		tripElement3 = (TripElement) this.findViewById(R.id.tripElement3);
		tripElement3.markBottomLeft = true;
		tripElement4 = (TripElement) this.findViewById(R.id.tripElement4);
		tripElement4.markTopRight = true;
		tripElement4.markBottomRight = true;
		tripElement5 = (TripElement) this.findViewById(R.id.tripElement5);
		tripElement5.markTopLeft = true;
		tripElement5.markTopRight = true;
		tripElement5.markBottomRight = true;
		tripElement5.markBottomLeft = true;
		tripElement6 = (TripElement) this.findViewById(R.id.tripElement6);
		tripElement6.markTopLeft = true;
		tripElement6.markBottomLeft = true;
		tripElement7 = (TripElement) this.findViewById(R.id.tripElement7);
		tripElement7.markTopRight = true;
		tripElement8 = (TripElement) this.findViewById(R.id.tripElement8);
		tripElement8.markTopRight = true;
		tripElement8.markTopLeft = true;
		tripElement9 = (TripElement) this.findViewById(R.id.tripElement9);
		tripElement9.markTopLeft = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The defaults 1, 9, 8, 2, 4, 3, 7, 6, 5 use each number from one to nine once, so with no
		// saved choices every tile shows a different type. Stored values are used as they are, so
		// saved choices can repeat a type.
		element1Type = prefs.getInt("element1", 1);
		element2Type = prefs.getInt("element2", 9);
		element3Type = prefs.getInt("element3", 8);
		element4Type = prefs.getInt("element4", 2);
		element5Type = prefs.getInt("element5", 4);
		element6Type = prefs.getInt("element6", 3);
		element7Type = prefs.getInt("element7", 7);
		element8Type = prefs.getInt("element8", 6);
		element9Type = prefs.getInt("element9", 5);
		tripElement1.elementType = element1Type;
		tripElement2.elementType = element2Type;
		tripElement3.elementType = element3Type;
		tripElement4.elementType = element4Type;
		tripElement5.elementType = element5Type;
		tripElement6.elementType = element6Type;
		tripElement7.elementType = element7Type;
		tripElement8.elementType = element8Type;
		tripElement9.elementType = element9Type;
		gpsAccText = (TextView) findViewById(R.id.gpsAccText);
		gpsSatText = (TextView) findViewById(R.id.gpsSatText);
		gpsStatusText = (TextView) findViewById(R.id.gpsStatusText);
		gpsStatusLabel = (TextView) findViewById(R.id.gpsStatusLabel);
		tripLayout = (LinearLayout) findViewById(R.id.tripLayout);
		// updateColors touches the GPS texts, every tile and tripLayout, so it has to run after
		// all of them are looked up.
		updateColors();
	}


	public final void updateColors()
	{
		if (CarHome.nightMode)
		{
			gpsStatusLabel.setTextColor(CarHome.nightLabelColor);
			gpsAccText.setTextColor(CarHome.nightDataColor);
			gpsStatusText.setTextColor(CarHome.nightDataColor);
			gpsSatText.setTextColor(CarHome.nightDataColor);
		}
		else
		{
			gpsStatusLabel.setTextColor(CarHome.dayLabelColor);
			gpsAccText.setTextColor(CarHome.dayDataColor);
			gpsStatusText.setTextColor(CarHome.dayDataColor);
			gpsSatText.setTextColor(CarHome.dayDataColor);
		}
		tripElement1.updateColors();
		tripElement2.updateColors();
		tripElement3.updateColors();
		tripElement4.updateColors();
		tripElement5.updateColors();
		tripElement6.updateColors();
		tripElement7.updateColors();
		tripElement8.updateColors();
		tripElement9.updateColors();
		// The cast throws ClassCastException unless tripLayout's background is a GradientDrawable;
		// a null background passes the cast as null.
		GradientDrawable layoutBg = (GradientDrawable) tripLayout.getBackground();
	}


	@Override
	public final void onWindowVisibilityChanged(int visibility)
	{
		// Becoming visible queues one refresh message a second later. Any other visibility removes
		// every queued refresh message, so none fire while the window is hidden.
		if (visibility == View.VISIBLE)
		{
			handler.sendEmptyMessageDelayed(refreshMessage, 1000);
		}
		else
		{
			handler.removeMessages(refreshMessage);
		}
		return;
	}


	public TripComputerView(Context context)
	{
		super(context);
		initViews(context);
	}


	public TripComputerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews(context);
	}


	public TripComputerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}
}
