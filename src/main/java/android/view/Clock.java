/*
 * Shows the current time and date in the theme's colors. initFormats(), run from both
 * constructors, creates the Calendar, registers a SettingsObserver on system settings and picks a
 * 24- or 12-hour pattern and the locale's date format. updateTime() reformats only when the hour
 * or minute differs from the one last shown, then posts the new strings to the UI thread, so it
 * can be called often and from a non-UI thread. show(), resume() and stop() do nothing here.
 */
package android.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import app.carhome.callbacks.ColorableDisplay;
import app.carhome.callbacks.SettingsObserver;

import java.text.DateFormat;
import java.util.Calendar;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

public class Clock extends DataWidget implements ColorableDisplay {


	public final TextView timeView;
	public final TextView dateView;
	


    public Calendar calendar;

    public String timeFormat;

    public DateFormat dateFormat;
    
    public SettingsObserver settingsObserver; 

    public static final int INITIAL_VALUE = -1;

    /**
     * An initial value of -1 matches no time, so the first updateTime() always shows the time.
     */
    public int lastHour	= INITIAL_VALUE;
    public int lastMinute	= INITIAL_VALUE;

    /**
     * Latest formatted strings; the posted Runnable reads these fields when it runs, not when it
     * is posted.
     */
    public CharSequence timeText = null;
    public String dateText = null;
    


    /* XML constructor */
    public Clock(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d("Clock", "Clock ()");
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        li.inflate(R.layout.clock, this, true);
                
		final String TIME_FONT = "fonts/LCD-N.TTF"; 		
		final String TIME_FONT2 = "fonts/Clockopia.ttf";

		timeView = (TextView) findViewById(R.id.time);
		dateView = (TextView) findViewById(R.id.date);
		labelView = (TextView)findViewById(R.id.timeLabel);
		
	    // Fonts are loaded from the app's assets folder; createFromAsset fails if the file is not
	    // there.
	    Typeface timeFont = Typeface.createFromAsset(context.getAssets(), TIME_FONT);
	    Typeface timeFont2 = Typeface.createFromAsset(context.getAssets(), TIME_FONT2);
		timeView.setTypeface(timeFont);
		
		initFormats();

		
    }

  
    public Clock(Context context) {
        super(context);
        Log.d("Clock", "Clock ()");
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.clock, this, true);

        timeView = (TextView) findViewById(R.id.time);
		dateView = (TextView) findViewById(R.id.date);
		labelView = (TextView) findViewById(R.id.timeLabel);
		widgetLayout = findViewById(R.id.widgetLayout);
        
        initFormats();

    }

    @Override
    public final void show() {
    	
    }
    
    @Override
    public final void resume() {
    	
    }
    
    @Override
    public final void stop() {
    	
    }
    
	public final void initFormats() {
		
	    // The Calendar is created only once and reused by every updateTime() call.
	    if (calendar == null) {
	        calendar = Calendar.getInstance();
	    }

	    this.settingsObserver = new SettingsObserver(this);
	    ContentResolver resolver = getContext().getContentResolver();
	    
	    // The observer is unregistered when the clock leaves the window.
	    resolver.registerContentObserver(Settings.System.CONTENT_URI, true, this.settingsObserver);

	    // The 24-hour choice is read once here; "h:mm" shows 14:05 as 2:05.
	    if (android.text.format.DateFormat.is24HourFormat(getContext())) {
        	timeFormat = "k:mm";
	    } else {
	    	timeFormat = "h:mm";
	    }

	    
	    dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
	    
		if (CarHome.alternateTheme) {

			setDataColor(CarHome.alternateDataColor);			
			setLabelColor(CarHome.alternateLabelColor);

		} else {
			setDataColor(CarHome.dataColor);			
			setLabelColor(CarHome.labelColor);			

		}
	}

    public final void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());

        // HOUR_OF_DAY is compared rather than the 12-hour hour, so 2:05 AM and 2:05 PM count as
        // different times and the date is refreshed too.
        if ( lastHour != calendar.get(Calendar.HOUR_OF_DAY) || lastMinute != calendar.get(Calendar.MINUTE) ) {
        	
        	lastHour = calendar.get(Calendar.HOUR_OF_DAY);
        	lastMinute = calendar.get(Calendar.MINUTE);
        	        	
        	timeText = android.text.format.DateFormat.format(timeFormat, calendar);
        	dateText = dateFormat.format(calendar.getTime());        	
        } else {
        	// With no change, nothing is reformatted and nothing is posted to the UI thread.
        	return;
        }

	    ((Activity) getContext()).runOnUiThread(new Runnable() {
	        public void run() {
	        	timeView.setText(timeText);
	        	dateView.setText(dateText);
	            
	        }
	    });  
    	    
    }
    
    @Override
    public final void onDetachedFromWindow() {
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        super.onDetachedFromWindow();
    }

    @Override
	public final boolean onTouchEvent (MotionEvent event) {
       	return true;
	}


	@Override
	public void setDataColor(int dataColor) {		
		timeView.setTextColor(dataColor); 
		dateView.setTextColor(dataColor); 
        // Backgrounds are refreshed after every recolor so they match the current theme flags.
        updateBackgrounds();

	}


	@Override
	public void setLabelColor(int labelColor) {		
        labelView.setTextColor(labelColor);
	}

}
