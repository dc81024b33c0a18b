package android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The NumberPicker of the speed alarm dialog (speedalarm_dialog, numberPicker1); it is inflated from
 * the layout and takes its range, formatter and long-press speed from SpeedAlarmFragment.
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
