/*
 * Callback that receives the confirmed picker color; ColorPickerDialog also requires implementers
 * to be Preferences.
 */
package app.colorpicker;

public interface ColorChangeListener {

   void onColorChanged(int color);
}
