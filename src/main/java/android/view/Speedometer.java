/*
 * A speed widget that inflates its own layout, follows the app's day or night colors and receives
 * location fixes through the app's location handler. Each fix is wrapped in a UiRunnable and
 * passed to runOnUiThread, so the view work happens on the UI thread whichever thread delivered
 * the fix. Registration with the location handler is added or removed in resume, depending on the
 * active flag. It is also removed in stop, and again on detach, where pending handler messages are
 * cleared as well. Several methods cast getContext() to CarHome, so the widget must live inside
 * that activity.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import app.carhome.callbacks.ColorableDisplay;
import app.carhome.callbacks.MessageHandler;

import app.carhome.support.OnLocationUpdateListener;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

import ui.UiRunnable;

public class Speedometer extends DataWidget implements OnLocationUpdateListener, ColorableDisplay
{
	public boolean alarmTriggered;
	public final int alarmMessage = 22221;
	public TextView speedView;
	public LineGraph graph;
	public boolean active;
	public AlphaAnimation blinkAnimation;
	public boolean kph;
	public int fadeStep;
	public TextView speedDigitView;
	public int tickCount, announcedSpeed;
	public int lastSpeed;
	public long lastUpdateTime;
	/**
	 * Owned by this widget; onDetachedFromWindow clears everything still queued on it, so nothing
	 * reaches a detached view.
	 */
	public final MessageHandler handler = new MessageHandler(1, this);


	@Override
	public final void resume()
	{
		// When inactive, resume registers this widget for location updates; when active it
		// unregisters and resets the speed text to a formatted zero.
		if (!active)
		{
			((CarHome) getContext()).locationHandler.listeners.add(this);
		}
		else if(active)
		{
			((CarHome) getContext()).locationHandler.removeListener(this);
			speedView.setText(CarHome.speedFormat.format(0L));
		}
	}


	@Override
	public final void show()
	{
		// The unit is read from the global setting each time the widget is shown, so a change of
		// units takes effect on the next show rather than at once.
		kph = CarHome.useMetric;
		if (kph)
		{
			labelView.setText(R.string.speed_kph);
		}
		else
		{
			labelView.setText(R.string.speed_mph);
		}
	}


	@Override
	public final void stop()
	{
		((CarHome) getContext()).locationHandler.removeListener(this);
	}


	public final void initViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.speedometer, this, true);
		// Fades between full and 10% opacity. With REVERSE and INFINITE repeat, one dim-and-back
		// cycle takes 500 ms and repeats until cancelled. It is only built here, not started.
		blinkAnimation = new AlphaAnimation(1.0f, 0.1f);
		blinkAnimation.setDuration(250);
		blinkAnimation.setInterpolator(new AccelerateInterpolator());
		blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		widgetLayout = findViewById(R.id.widgetLayout);
		speedDigitView = (TextView) findViewById(R.id.speedDigit1);
		speedView = (TextView) findViewById(R.id.speed);
		labelView = (TextView) findViewById(R.id.speedLabel);
		graph = (LineGraph) findViewById(R.id.graph);
		// Both speed texts are set to red here, but setDataColor below immediately replaces that
		// with the day or night data color.
		speedView.setTextColor(Color.RED);
		speedDigitView.setTextColor(Color.RED);
		if (CarHome.nightMode)
		{
			// setDataColor gives the label the accent color, so setLabelColor must come after it
			// for the label to end up in the label color.
			setDataColor(CarHome.nightDataColor);
			setLabelColor(CarHome.nightLabelColor);
		}
		else
		{
			setDataColor(CarHome.dayDataColor);
			setLabelColor(CarHome.dayLabelColor);
		}
		// Clicks on the speed text open the speed alarm settings.
		speedView.setOnClickListener(new SpeedAlarmClickListener(this));
	}


	@Override
	public final void onDetachedFromWindow()
	{
		CarHome appContext;
		appContext = CarHome.getInstance();
		// The null checks let a detach that happens after the app instance or its location handler
		// is gone skip unregistering instead of throwing.
		if (appContext != null && appContext.locationHandler != null)
		{
			CarHome.instanceRef.get().locationHandler.removeListener(this);
		}
		// Passing null removes every pending callback and message of this handler, not just one
		// kind.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}


	@Override
	public final void onLocationChanged(Location location)
	{
		((Activity) getContext()).runOnUiThread(new UiRunnable(this, location, 5, false));
	}


	@Override
	public final void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		return;
	}


	@Override
	public void setDataColor(int color)
	{
		// The color argument is not used. The text color comes from the current day or night mode,
		// the label gets the matching accent color, and updateBackgrounds runs last.
		int textColor;
		if (CarHome.nightMode)
		{
			textColor = CarHome.nightDataColor;
			labelView.setTextColor(CarHome.nightAccentColor);
		}
		else
		{
			textColor = CarHome.dayDataColor;
			labelView.setTextColor(CarHome.dayAccentColor);
		}
		speedView.setTextColor(textColor);
		speedDigitView.setTextColor(textColor);
		updateBackgrounds();
	}


	@Override
	public void setLabelColor(int color)
	{
		labelView.setTextColor(color);
	}


	/**
	 * Widgets created in code take their active flag from the caller. The two XML constructors
	 * leave it false, so resume on those registers for location updates.
	 */
	public Speedometer(Context context, boolean active)
	{
		super(context);
		alarmTriggered = false;
		this.active = false;
		lastSpeed = 0;
		lastUpdateTime = 0;
		blinkAnimation = null;
		kph = false;
		fadeStep = 0;
		tickCount = 0;
		this.active = active;
		initViews(context);
	}


	public Speedometer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		alarmTriggered = false;
		active = false;
		lastSpeed = 0;
		lastUpdateTime = 0;
		blinkAnimation = null;
		kph = false;
		fadeStep = 0;
		tickCount = 0;
		initViews(context);
	}


	public Speedometer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		alarmTriggered = false;
		active = false;
		lastSpeed = 0;
		lastUpdateTime = 0;
		blinkAnimation = null;
		kph = false;
		fadeStep = 0;
		tickCount = 0;
		initViews(context);
	}


	public static boolean enabled;


}
