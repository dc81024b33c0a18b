/*
 * Shows battery percent, temperature, voltage, a percent gauge and a charging icon, all read from
 * static fields on CarHome. show() posts message 9871 to updateHandler. updateReadings() copies
 * the current values into the views and does nothing while the panel is not visible. setDataColor
 * tints the texts, the gauge and, through a color matrix, the charge icon, then refreshes the
 * shared backgrounds.
 */
package android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.BatteryPercent;
import android.widget.ImageView;
import android.widget.TextView;

import app.carhome.callbacks.ColorableDisplay;
import app.carhome.callbacks.MessageHandler;

import java.text.DecimalFormat;

import zennevik.carhome.CarHome;
import zennevik.carhome.R;

public class BatteryPanel extends DataWidget implements ColorableDisplay {

    /**
     * Examples: 3.912 prints as 3.91v, 25.3 as 25.3° with the degree sign, and the % pattern
     * multiplies by 100, so 0.85 prints as 85%.
     */
    public static final DecimalFormat VOLTAGE_FORMAT = new DecimalFormat("0.00v");
	public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#00%");
    public static final DecimalFormat TEMP_FORMAT = new DecimalFormat("00.0\u00B0");
    private static final DecimalFormat SPEED_FORMAT = new DecimalFormat("000");
	
	public TextView percentText;
    public TextView voltageText;
    public TextView tempText;

	public ImageView chargeIcon;
    
    public BatteryPercent batteryGauge;
    /**
     * Mirrors the charge icon's visibility as set by the last updateReadings().
     */
    public boolean charging = false;


    public BatteryPanel(Context context, AttributeSet attrs) {
    	
        super(context, attrs);
        Log.d("BatteryPanel", "Constructor ()");
        initViews(context);
        Log.d("BatteryPanel", "Constructor () exit");
    }


    public BatteryPanel(Context context) {
        super(context);
        Log.d("BatteryPanel", "Constructor");
        initViews(context);
        Log.d("BatteryPanel", "Constructor exit");
    }
    
	@Override
	public final void show() {	
	    // Message 9871 asks updateHandler to refresh the readings, and stop() removes it from
	    // the queue.
	    updateHandler.sendEmptyMessage(9871);
	}
	
	@Override
	public final void resume() {
	}
    
    @Override
    public final void stop() {
    	updateHandler.removeMessages(9871);
    }

    public final void initViews(Context context) {
    	
        // Set up battery panel
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.battery_panel, this, true);
        
        percentText = (TextView)findViewById(R.id.batteryPercentText);
        tempText = (TextView)findViewById(R.id.batteryTemp);
        voltageText	 = (TextView)findViewById(R.id.batteryVoltage);
		labelView = (TextView)findViewById(R.id.batteryLabel);
        
		chargeIcon = (ImageView)findViewById(R.id.chargeInd);
		widgetLayout = findViewById(R.id.widgetLayout);

		
        batteryGauge = (BatteryPercent) findViewById(R.id.batteryPercent);

		Drawable chargeDrawable = getResources().getDrawable(R.drawable.charge);

		chargeIcon.setImageDrawable(chargeDrawable);

        
		if (CarHome.alternateTheme) {
			setDataColor(CarHome.alternateDataColor);			
			setLabelColor(CarHome.alternateLabelColor);
		} else {
			setDataColor(CarHome.dataColor);			
			setLabelColor(CarHome.labelColor);
		}

		
    }
    
	public final MessageHandler updateHandler = new MessageHandler(0, this);

    
	public final void updateReadings() {

		// Hidden panels skip the work entirely and keep their last readings.
		if (getVisibility() != View.VISIBLE ) 
			return;
		
		float temp;

		if (CarHome.useCelsius) {
			// batteryTemperature is in tenths of a degree Celsius, so 253 gives 25.3.
			temp = CarHome.batteryTemperature / 10;
		} else {
			// Fahrenheit conversion of the tenths value: a quotient of 25 gives 25 * 1.8 + 32 =
			// 77.0.
			temp = CarHome.batteryTemperature / 10 * 1.8f + 32;
		}
	
		  	percentText.setText(PERCENT_FORMAT.format(CarHome.batteryLevel ));
	    	tempText.setText(TEMP_FORMAT.format(temp));
	    	// The voltage is divided by 1000 as a float, so 3912 becomes 3.912 and prints as
	    	// 3.91v.
	    	voltageText.setText(VOLTAGE_FORMAT.format((float)CarHome.batteryVoltage/1000));
	    	
	    	batteryGauge.setBatteryPercent(CarHome.batteryLevel);

	    	// Any nonzero plug state counts as charging.
	    	if (CarHome.batteryPlugged != 0) {
	    		charging = true;
	    		chargeIcon.setVisibility(View.VISIBLE);
	    	} else {
	    		charging = false;
	    		// INVISIBLE hides the icon but keeps its layout space, so the neighbouring views
	    		// do not shift.
	    		chargeIcon.setVisibility(View.INVISIBLE);
	    	}
	}
	
    @Override
    public final void onDetachedFromWindow() {
		// A null token removes every pending message and callback on the handler, not just message
		// 9871.
		updateHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
	public final void onWindowVisibilityChanged (int visibility) {
    	super.onWindowVisibilityChanged(visibility);
    }
    
	@Override
	public final boolean onTouchEvent (MotionEvent event) {
       	return true;
	}

	@Override
	public void setDataColor(int dataColor) {		
		percentText.setTextColor(dataColor); 
		voltageText.setTextColor(dataColor); 
		tempText.setTextColor(dataColor); 
	
		batteryGauge.setColor(dataColor);
				
		batteryGauge.invalidate();		
		
		// The matrix rows give output R = r/255 * src R, G = g/255 * src R, B = b/255 * src R and
		// alpha = src R + G + B (clamped). A white icon pixel therefore takes the data color at
		// full alpha, and a black pixel becomes transparent.
		int b = Color.blue(dataColor);
		int g = Color.green(dataColor);
		int r = Color.red(dataColor);
		Color.alpha(dataColor);
		
		ColorMatrix matrix = new ColorMatrix();
		float f = 255f;
	    matrix.set(new float[] {
//	    	     R     G     B    A    c
	    	     r/f,  0,    0,   0,   0, 
	    	     g/f,  0,    0,   0,   0, 
	    	     b/f,  0,    0,   0,   0, 
	    	     1,    1,    1,   0,   0});

	    chargeIcon.setColorFilter(new ColorMatrixColorFilter(matrix));

        // Backgrounds are refreshed after every recolor so they match the current theme flags.
        updateBackgrounds();

	}


	@Override
	public void setLabelColor(int labelColor) {		
        labelView.setTextColor(labelColor);
	}

}
