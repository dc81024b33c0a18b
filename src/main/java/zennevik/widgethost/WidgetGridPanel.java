package zennevik.widgethost;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Altimeter;
import android.view.BatteryPanel;
import android.view.Clock;
import android.view.Compass;
import android.view.LocationPanel;
import android.view.MotionEvent;
import android.view.Speedometer;
import android.view.View;
import android.view.WeatherPanel;
import android.widget.FrameLayout;

import app.carhome.callbacks.ColorableDisplay;

/**
 * A slot on the home screen holding one of the app's own data widgets. The chosen widget type is
 * kept in the preferences under the slot's id name.
 */
public class WidgetGridPanel extends FrameLayout {
	public ColorableDisplay display;
	/**
	 * -1 until setWidget has run.
	 */
	public int widgetType = -1;

	public WidgetGridPanel(Context context) {
		super(context);
	}

	public WidgetGridPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The widget in this slot, or null when it has no colours to set. (View.getDisplay() is the
	 * framework's, so the slot's widget is read through getWidget().)
	 */
	public ColorableDisplay getWidget() {
		return display;
	}

	/**
	 * Shows the widget chosen last time, or defaultType when none was chosen yet.
	 */
	public final void loadWidget(int defaultType) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// The stored type wins over defaultType; setWidget then stores whichever was used.
		setWidget(prefs.getInt(getPrefKey(), defaultType));
	}

	/**
	 * Replaces the widget in this slot. Types follow InternalWidgetPicker's list: 0 Clock,
	 * 1 Compass, 2 Speedometer, 3 Altimeter, 4 BatteryPanel, 5 WeatherPanel, 6 LocationPanel.
	 */
	public final void setWidget(int type) {
		if (display != null) {
			// The old widget is stopped before removal so its updates end.
			display.stop();
		}
		removeAllViews();
		// Cleared first, so a widget without ColorableDisplay leaves it null.
		display = null;
		View widget;
		Context context = getContext();
		switch (type) {
			case 0:
				widget = new Clock(context);
				break;
			case 1:
				widget = new Compass(context);
				break;
			case 2:
				widget = new Speedometer(context, false);
				break;
			case 3:
				widget = new Altimeter(context);
				break;
			case 4:
				widget = new BatteryPanel(context);
				break;
			case 5:
				widget = new WeatherPanel(context, false);
				break;
			// Type 6 and any unknown type give a LocationPanel.
			default:
				// LocationPanel inflates its layout only in the XML constructor and has no
				// ColorableDisplay, so DispatchRunnable skips it. The location bar makes the city
				// alerts; this one only shows the place.
				LocationPanel panel = new LocationPanel(context, null);
				panel.setCityPref("");
				widget = panel;
				break;
		}
		// An unknown type is stored as given, though a LocationPanel is shown.
		widgetType = type;
		addView(widget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (widget instanceof ColorableDisplay) {
			display = (ColorableDisplay) widget;
			// show() applies the settings and resume() resumes the updates (the speedometer
			// registers for fixes there).
			display.show();
			display.resume();
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(getPrefKey(), type);
		// commit() writes synchronously, so the choice is stored before setWidget returns.
		editor.commit();
	}

	public final String getPrefKey() {
		// The slot needs an id defined in resources; e.g. R.id.panel1 gives "widget_panel1".
		return "widget_" + getResources().getResourceEntryName(getId());
	}

	/**
	 * The widgets consume every touch, so the slot watches the same events to see its own long
	 * press, which opens the widget picker.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only with a widget inside. The slot sees each event before the child, and its return
		// value is ignored so the child still gets it.
		if (getChildCount() > 0) {
			onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
