/*
 * Shows the heading in degrees and as one of eight compass points. show() registers
 * orientationListener for orientation-sensor events with a 100 ms period on handler's looper, and,
 * when the GPS provider is enabled, joins the location handler's listener list; stop() and
 * onDetachedFromWindow undo both. Orientation events go to the CompassSensorListener, location
 * fixes are posted to the UI thread as UiRunnable objects, and updateDirectionText maps heading to
 * a point label.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import app.carhome.callbacks.ColorableDisplay;
import app.carhome.callbacks.CompassSensorListener;

import java.text.DecimalFormat;

import app.carhome.support.OnLocationUpdateListener;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

import ui.UiRunnable;

public class Compass extends DataWidget implements OnLocationUpdateListener, ColorableDisplay {
	
    /**
     * Heading in degrees that updateDirectionText maps to a compass point.
     */
    public float heading;
    /**
     * Ring of the last four heading samples, which are averaged into heading.
     */
    public final float headingSamples[] = new float[4];
    
	public SensorManager sensorManager;

	public Handler handler;
	
	public final TextView directionText;
	public final TextView headingText;
	
	public int sampleIndex = 0;
	public float smoothedHeading = 0;
	
	public String lastDirection = null; 

	/**
	 * Pads to at least three digits, so 7 prints as 007.
	 */
	public final static DecimalFormat HEADING_FORMAT = new DecimalFormat("000");

	public Compass(Context context, AttributeSet attrs) {
		super(context, attrs);
	    Log.d("Compass","Compass ()");
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.compass, this, true);
        
		directionText = (TextView) findViewById(R.id.direction);
		headingText = (TextView) findViewById(R.id.heading);
		labelView = (TextView)findViewById(R.id.compassLabel);
		widgetLayout = findViewById(R.id.widgetLayout);


		if (CarHome.alternateTheme) {
			setDataColor(CarHome.alternateDataColor);			
			setLabelColor(CarHome.alternateLabelColor);
		} else {
			setDataColor(CarHome.dataColor);			
			setLabelColor(CarHome.labelColor);
		}
		
		// Sensor events registered in show() are delivered on the worker thread's looper.
		handler = new Handler( CarHome.getInstance().workerThread.getLooper());
		
		
	    Log.d("Compass","Compass () exit");
	}

	public Compass(Context context) {
		super(context);
	    Log.d("Compass","Compass ()");
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.compass, this, true);
        
		directionText = (TextView) findViewById(R.id.direction);
		headingText = (TextView) findViewById(R.id.heading);
		labelView = (TextView)findViewById(R.id.compassLabel);
		widgetLayout = findViewById(R.id.widgetLayout);


		if (CarHome.alternateTheme) {

			setDataColor(CarHome.alternateDataColor);			
			setLabelColor(CarHome.alternateLabelColor);

		
		} else {

			
			setDataColor(CarHome.dataColor);			
			setLabelColor(CarHome.labelColor);
			

		}
	    Log.d("Compass","Compass () exit");
	}

	
	@Override
	public final void show() {
		sensorManager = (SensorManager)getContext().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		// sampling period in microseconds
		sensorManager.registerListener(orientationListener, orientationSensor, 100000, handler);
		

		CarHome appContext = CarHome.getInstance();
		if (appContext != null && appContext.locationHandler !=null) {
			// Location fixes are only subscribed to while the GPS provider is enabled at the time
			// show() runs.
			if (appContext.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				appContext.locationHandler.listeners.add(this);
			}
		}

	}
	
	@Override
	public final void resume() {
		
	}
	
	@Override
	public final void stop() {
		CarHome appContext = CarHome.getInstance();
		if (appContext != null && appContext.locationHandler !=null) {
			appContext.locationHandler.removeListener(this);
		}

		// The same orientationListener instance must be passed here as in show() for the
		// unregistration to match.
		if (sensorManager != null) {
			sensorManager.unregisterListener(orientationListener);
		}
				
	}
	
    @Override
    public final void onDetachedFromWindow() {
    	CarHome appContext = CarHome.getInstance();
    	if (appContext != null && appContext.locationHandler !=null) {
    		appContext.locationHandler.removeListener(this);
    	}
    	if (sensorManager != null) {
    		sensorManager.unregisterListener(orientationListener);
    	}
    	super.onDetachedFromWindow();
    }
    
    @Override
	public final void onWindowVisibilityChanged (int visibility) {
    	super.onWindowVisibilityChanged(visibility);
    }

	
	/**
	 * The eight points are 45° wide: north covers 0–25 and 340–360, and each other point spans 45°
	 * from 25 upward. For example, 100 gives east, 337 gives northwest and 345 gives north. A
	 * heading below 0 or above 360 matches no branch and leaves the text unchanged. Because this
	 * sets view text, it must run on the UI thread.
	 */
	public static void updateDirectionText( Compass compassView) {
		if (compassView.directionText != null) {
			if (compassView.heading >= 0 && compassView.heading < 25) {
				compassView.directionText.setText(R.string.north);
			} else if (compassView.heading >= 25 && compassView.heading < 70) {
				compassView.directionText.setText(R.string.northEast);
			} else if (compassView.heading >= 70 && compassView.heading < 115) {
				compassView.directionText.setText(R.string.east);
			} else if (compassView.heading >= 115 && compassView.heading < 160) {
				compassView.directionText.setText(R.string.southEast);
			} else if (compassView.heading >= 160 && compassView.heading < 205) {
				compassView.directionText.setText(R.string.south);
			} else if (compassView.heading >= 205 && compassView.heading < 250) {
				compassView.directionText.setText(R.string.southWest);
			} else if (compassView.heading >= 250 && compassView.heading < 295) {
				compassView.directionText.setText(R.string.west);
			} else if (compassView.heading >= 295 && compassView.heading < 340) {
				compassView.directionText.setText(R.string.northWest);
			} else if (compassView.heading >= 340 && compassView.heading <= 360) {
				compassView.directionText.setText(R.string.north);
			}
		}
	}


	
    @Override
    public final void onLocationChanged(Location loc) {    
    	((Activity) getContext()).runOnUiThread( new UiRunnable(this, loc, 4, false) );
    }

	/**
	 * A single listener instance is kept so that registration and unregistration refer to the same
	 * object.
	 */
	public final CompassSensorListener orientationListener = new CompassSensorListener(this);


	@Override
	public final boolean onTouchEvent (MotionEvent event) {
       	// Returning true consumes every touch, so touches on the widget never reach its parent.
       	return true;
	}


	@Override
	public void setDataColor(int dataColor) {		
		directionText.setTextColor(dataColor); 
        headingText.setTextColor(dataColor); 
        
		updateBackgrounds();

	}


	@Override
	public void setLabelColor(int labelColor) {		
        labelView.setTextColor(labelColor);
	}



}
