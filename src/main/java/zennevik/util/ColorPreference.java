/*
 * Stores one colour and shows it in a swatch. A tap opens a ColorPickerDialog seeded with the
 * current colour. The dialog reports back through onColorChanged, whose applyColor paints the
 * swatch, snaps near-pure green to pure green, clears the skin-specific key for this setting and
 * persists the colour. The paint field holds the colour between binds.
 */
package zennevik.util;

import android.graphics.Paint;
import android.preference.Preference;
import android.view.View;
import android.widget.LinearLayout;

import app.colorpicker.ColorChangeListener;
import app.colorpicker.ColorPickerDialog;

import zennevik.carhome.CarHome;
import zennevik.carhome.PowerPreferences;
import zennevik.carhome.R;

public class ColorPreference extends Preference implements ColorChangeListener {
	public final Paint paint = new Paint();
	/**
	 * Null until the first bind, so applyColor skips the swatch until then.
	 */
	public LinearLayout swatchView = null;

	public ColorPreference(PowerPreferences powerPreferences, int color) {
		super(powerPreferences);
		paint.setColor(color);
		setLayoutResource(R.layout.color_preference);
	}

	@Override
	public final void onColorChanged(int color) {
		applyColor(color);
	}

	public final void applyColor(int color) {
		paint.setColor(color);
		if(swatchView != null) {
			swatchView.setBackgroundColor(color);
		}
		
		String hex = Integer.toHexString(color);
		// Reads red, green and blue from the hex text after the two alpha digits. For 0xFF10FF20
		// this gives r=16, g=255 and b=32, which meets the green test below, so the colour is
		// saved as 0xFF00FF00 while the swatch keeps the original.
		String redString = hex.substring(2, 4);
		String greenString = hex.substring(4, 6);
		String blueString = hex.substring(6, 8);
		int r = Integer.parseInt(redString, 16);
		int g = Integer.parseInt(greenString, 16);
		int b = Integer.parseInt(blueString, 16);
		if(g>=255&&r<120&&b<120) {
			// colors close to pure green are stored as pure green
			color = 0xFF00FF00;
		}
		
		// The colour set here replaces the one a swatch stored for the current skin.
		getEditor().remove(getKey() + CarHome.skinSuffix(getSharedPreferences(), getKey().contains("Night"))).commit();
		persistInt(color);
		getWidgetLayoutResource();
	}

	@Override
	public final void onBindView(View view) {
		swatchView = (LinearLayout) view.findViewById(R.id.colorFrame);
		swatchView.setBackgroundColor(paint.getColor());
		super.onBindView(view);
	}

	@Override
	public final void onClick() {
		ColorPickerDialog ambilWarnaDialog = new ColorPickerDialog(getContext(), paint.getColor(), this);
		ambilWarnaDialog.dialog.show();
		super.onClick();
	}

	@Override
	public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		paint.setColor(getPersistedInt(paint.getColor()));
	}

}
