/*
 * Shows altitude and rate of climb, taken from the barometric pressure sensor when the device has
 * one and otherwise left to location updates. show() picks the source. With a sensor, readings
 * arrive in onSensorChanged on the worker thread's looper, are converted to feet or meters and
 * passed to addAltitudeSample, which smooths them in two ring buffers and posts text changes to
 * the UI thread through TextSetter. Without one, the widget joins the location handler's listener
 * list and forwards each fix to the UI thread as a UiRunnable. stop() and onDetachedFromWindow
 * both detach from the location handler and the sensor.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import app.carhome.callbacks.ColorableDisplay;
import app.carhome.callbacks.TextSetter;

import java.text.DecimalFormat;

import app.carhome.support.OnLocationUpdateListener;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

import ui.UiRunnable;

public class Altimeter extends DataWidget implements OnLocationUpdateListener, ColorableDisplay, SensorEventListener {
	/**
	 * Mean of altitudeHistory in whole feet or meters, recomputed on every sample.
	 */
	public long smoothedAltitude;
	/**
	 * Mean of climbHistory, forced to 0 when it lies between -1 and 1; the unit is altitude units
	 * per minute divided by ten.
	 */
	public long climbRate;

	/**
	 * The 000 pattern pads to at least three digits, so 0 prints as 000 and 42 as 042.
	 */
	public static final DecimalFormat ALTITUDE_FORMAT = new DecimalFormat("000");

	public SensorManager sensorManager;
	public Sensor pressureSensor;

	public TextView altitudeText;
	public TextView rateText;

	/**
	 * Ring buffer of 15 altitude samples that is averaged into
	 * smoothedAltitude.
	 */
	public final double altitudeHistory[] = new double[15];
	/**
	 * Slot the next sample overwrites; it wraps from 14 back to 0.
	 */
	public int historyIndex = 0;

	/**
	 * Last values posted to the screen, compared before posting so an unchanged value causes no UI
	 * work.
	 */
	public long lastDisplayedAltitude = 0;
	public long lastDisplayedClimbRate = 0;

	/**
	 * Ring of 20 climb-rate samples averaged into climbRate; unwritten slots stay 0, so with only
	 * one sample of 40 written the average is 40 / 20 = 2.
	 */
	public final long climbHistory[] = new long[20];
	public int climbHistoryIndex = 0;

	/* XML constructor */
	public Altimeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d("Altimeter", "Constructor ()");
		initViews(context);
		Log.d("Altimeter", "Constructor () exit");
	}

	public Altimeter(Context context) {
		super(context);
		Log.d("Altimeter", "Constructor");
		initViews(context);
		Log.d("Altimeter", "Constructor exit");
	}
	
	@Override
	public final void show() {
		// getDefaultSensor returns null on a device without a pressure sensor, which selects the
		// location branch below.
		pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		
		if ((pressureSensor == null) && (CarHome.instanceRef != null)) {
			/* No pressure sensor - use GPS location	*/								
  			altitudeText.setText(ALTITUDE_FORMAT.format(0));
  			rateText.setText("000");

  			CarHome.instanceRef.get().locationHandler.listeners.add(this);
			
		} else {
			pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			Log.d("Altimeter", "Pressure Sensor Power Consumption: " + Float.toString(pressureSensor.getPower()));
			// Sensor events are delivered on the worker thread's looper, so addAltitudeSample runs
			// off the UI thread and must post every text change through runOnUiThread.
			Handler pressureHandler = new Handler(CarHome.getInstance().workerThread.getLooper());

			sensorManager.registerListener(this, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL, pressureHandler );
			
		}
	}
	
	@Override
	public final void resume() {
		
	}
	
	/**
	 * stop() detaches both the location listener and the sensor listener.
	 */
	@Override
	public final void stop() {
		CarHome appContext = CarHome.getInstance();
		if (appContext != null) {
			appContext.locationHandler.removeListener(this);
		}
      	if (sensorManager != null) { 
      		sensorManager.unregisterListener(this);
      	}
    }

	/**
	 * Smoothed altitude and timestamp of the previous sample that reached the full-history branch;
	 * the climb-rate step is skipped while lastAltitude is 0.
	 */
	public long lastAltitude	= 0;
	public long lastSampleTime = 0;


	/**
	 * Inflates the layout into this view, finds the children and applies theme colors; show()
	 * depends on the sensorManager and text views set here.
	 */
	public final void initViews(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.altimeter, this, true);

		altitudeText = (TextView)	findViewById(R.id.altitude);
		rateText	= (TextView)	findViewById(R.id.rateOfClimb);
		labelView = (TextView)	findViewById(R.id.altimeterLabel);
		widgetLayout = findViewById(R.id.widgetLayout);
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		
		if (CarHome.alternateTheme) {
			setDataColor(CarHome.alternateDataColor);			
			setLabelColor(CarHome.alternateLabelColor);
		} else {
			setDataColor(CarHome.dataColor);			
			setLabelColor(CarHome.labelColor);
		}
	}

	/**
	 * timeStamp is in milliseconds and altitude is already converted to feet or meters.
	 */
	public final void addAltitudeSample(long timeStamp, double altitude) {
		// The new sample is stored before summing, so the average includes it.
		altitudeHistory[historyIndex] = altitude;
		
		boolean fullHistory = true;
		
		double total = 0;
		// All 15 slots are summed, and slots not yet written contribute 0.
		for ( int i = 0; i < altitudeHistory.length; i++ ) {
			total += altitudeHistory[i];
			fullHistory = (altitudeHistory[i] != 0);
		}
		
		// The cast applies to total before the division, so a sum of 1507.9 becomes 1507 / 15 =
		// 100.
		smoothedAltitude = (long)total/altitudeHistory.length;
		
		// Wrap the ring index: after slot 14 the next sample goes to slot 0.
		if ( historyIndex == (altitudeHistory.length - 1) ) {
			historyIndex = 0;
		} else  {
			++historyIndex;
		}
		
		if ( fullHistory ) {
	    	if (lastDisplayedAltitude != smoothedAltitude) {
	    		lastDisplayedAltitude = smoothedAltitude;
	    		// In this branch TextSetter gets index 0 with the smoothed value; the other branch
	    		// passes index 1 with the raw value and the climb rate uses index 2.
	    		final String formatted = CarHome.altitudeFormat.format(smoothedAltitude);
	    		((Activity) getContext()).runOnUiThread(new TextSetter(Altimeter.this, formatted, 0));
	    	}
	    	
	    	// A rate needs a previous base altitude.
	    	if (lastAltitude != 0) {
	    		
	    		// Elapsed milliseconds between the two samples used for the rate.
	    		long sampleTime = timeStamp - lastSampleTime; 

	    		
	    		// For a rise of 5 over 1000 ms: 5 * 60000 / 1000 / 10 = 30, that is, 300 units per
	    		// minute reported as 30.
	    		long sampleClimbRate =  (long) ((smoothedAltitude - lastAltitude) * 60000.0 / sampleTime / 10.0); 
	    		climbHistory[climbHistoryIndex] = sampleClimbRate;
	    		
	    		total = 0;
	    		for ( int i = 0; i < climbHistory.length; i++ ) {
	    			total += climbHistory[i];
	    		}
	    		// The same cast order applies: ring values summing to 61 give 61 / 20 = 3.
	    		climbRate = (long)total/climbHistory.length;
	    		
	    		if (climbHistoryIndex == climbHistory.length -1 ) {
	    			climbHistoryIndex = 0;
	    		} else {
		    		++climbHistoryIndex;	    			
	    		}
	    		
	    	}    	
	    	// The base moves on every full-history sample, whether or not a rate was computed this
	    	// time.
	    	lastAltitude = smoothedAltitude; 
	    	lastSampleTime = timeStamp;
	    	

		} else {
    		// Shows the unsmoothed reading with TextSetter index 1.
    		final String formatted = CarHome.altitudeFormat.format(altitude);
			((Activity) getContext()).runOnUiThread(new TextSetter(Altimeter.this, formatted, 1));
		}
		
	   	// Dead zone: a climbRate of 1, 0 or -1 is shown as 0, while 2 and -2 pass through.
	   	if ( climbRate < 2 && climbRate > -2) {
	   		climbRate = 0;
		}
		if (lastDisplayedClimbRate != climbRate)	{
			lastDisplayedClimbRate = climbRate;
			String climbRateStr = CarHome.climbRateFormat.format(climbRate);
			((Activity) getContext()).runOnUiThread(new TextSetter(Altimeter.this, climbRateStr, 2));
		}
	}


	// ----------- Sensor handling -----------------------------------------------
	@Override
	public final void onWindowVisibilityChanged (int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	public final void onDetachedFromWindow () {
		CarHome appContext = CarHome.getInstance();
		if (appContext != null && appContext.locationHandler !=null) {
			CarHome.instanceRef.get().locationHandler.removeListener(this);
		}

		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onDetachedFromWindow();

	}

	@Override
	public final void onLocationChanged(Location loc) {
		(	(Activity) getContext()).runOnUiThread( new UiRunnable(this, loc, 2, false) );
	}


	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
        // For TYPE_PRESSURE, values[0] is the pressure in hPa.
        final double currentPressure = event.values[0];
        final double correction = WeatherPanel.correction;
        // A positive WeatherPanel.correction is used as the sea-level reference; otherwise the
        // standard atmosphere of 1013.25 hPa is used.
        final double pressureRef = correction > 0 ? correction : SensorManager.PRESSURE_STANDARD_ATMOSPHERE;

        final double expr = 1.0 - Math.pow((currentPressure/pressureRef), 0.190284);
        // Barometric formula in feet: pressure equal to the reference gives 0 ft, and 0.9 of the
        // reference gives 145366.45 * (1 - 0.9^0.190284) ≈ 2885 ft, or about 879 m after the
        // 0.3048 factor.
        double altitude = 145366.45 * expr;
                
        if (CarHome.useMeters) {
        	altitude *= 0.3048;
        }
        
		// SensorEvent timestamps are in nanoseconds, and dividing by 1,000,000 gives the
		// milliseconds that addAltitudeSample expects.
		addAltitudeSample(event.timestamp / 1000000L,altitude);

	}

	@Override
	public final boolean onTouchEvent (MotionEvent event) {
       	// Returning true consumes every touch, so touches on the widget never reach its parent.
       	return true;
	}


	@Override
	public void setDataColor(int dataColor) {		
		altitudeText.setTextColor(dataColor); 
        rateText.setTextColor(dataColor);
        updateBackgrounds();

	}

	@Override
	public void setLabelColor(int labelColor) {		
        labelView.setTextColor(labelColor);
	}


}
