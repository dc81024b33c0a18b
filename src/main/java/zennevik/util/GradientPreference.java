/*
 * Works like a colour preference but shows the chosen colour as a top-to-bottom fade into black. A
 * tap opens a ColorPickerDialog seeded from the paint. Its onColorChanged result redraws the
 * swatch gradient, snaps near-pure green to pure green, clears the skin-specific key for this
 * setting and persists the colour. The paint keeps the colour that onBindView uses to rebuild the
 * gradient.
 */
package zennevik.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.view.View;
import android.widget.LinearLayout;

import app.colorpicker.ColorChangeListener;
import app.colorpicker.ColorPickerDialog;

import zennevik.carhome.CarHome;
import zennevik.carhome.PowerPreferences;
import zennevik.carhome.R;

public class GradientPreference extends Preference implements ColorChangeListener {
	public final Paint paint = new Paint();
	public LinearLayout swatchView = null;

	public GradientPreference(PowerPreferences powerPreferences, int color) {
		super(powerPreferences);
		paint.setColor(color);
		setLayoutResource(R.layout.color_preference);
	}

	@Override
	public final void onColorChanged(int color) {
		applyGradient(color);
	}

	public final void applyGradient(int color) {
		paint.setColor(color);
		// Only the top stop is the picked colour; the bottom stop is black.
		GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { color, Color.BLACK });
		sd.setShape(GradientDrawable.RECTANGLE);

		// The swatch exists only after a bind; before that, only the paint and the stored value
		// change.
		if(swatchView != null) {
			// noinspection deprecation
			swatchView.setBackgroundDrawable(sd);
		}

		String hex = Integer.toHexString(color);
		// Slices after the two alpha digits: 0xFF30FF60 gives r=48, g=255 and b=96, which passes
		// the test, so 0xFF00FF00 is persisted while the swatch keeps the original gradient.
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

	@SuppressWarnings("deprecation")
	@Override
	public final void onBindView(View view) {
		swatchView = (LinearLayout) view.findViewById(R.id.colorFrame);
		GradientDrawable sd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { paint.getColor(), Color.BLACK });
		sd.setShape(GradientDrawable.RECTANGLE);

		swatchView.setBackgroundDrawable(sd);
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
			// Loads the stored colour, keeping the constructor's colour when nothing is stored.
			paint.setColor(getPersistedInt(paint.getColor()));
	}

}
