/*
 * Handles the buttons of the colour picker dialog, with the action given at construction choosing
 * the behaviour. Action 0 reverts the preview and opens the skin picker, and action 1 reverts and
 * closes. Any other value applies the clicked view's background colour as the new theme colour.
 * That colour is saved to default shared preferences under keys suffixed with the active skin and
 * copied into CarHome's static colour fields. CarHome then repaints through applyColors.
 */
package app.carhome.support;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.ArrayList;

import zennevik.carhome.CarHome;
import zennevik.carhome.ColorPicker;
import zennevik.carhome.carhomeskinpicker.SkinPicker;

public final class ColorPickerClickListener implements View.OnClickListener {
   public final ColorPicker picker;
   /**
    * 0 opens the skin picker, 1 cancels, and any other value applies a swatch.
    */
   public final int action;
   public ColorPickerClickListener(ColorPicker picker, int action) {
      this.action = action;
      this.picker = picker;
   }
   
   public void onClick(View v)
   {
      switch (action)
      {
      case 0:
         // revertColors runs before dismiss in both branches, so the previewed colours are undone
         // first.
         picker.revertColors();
         picker.dismiss();
         Intent intent = new Intent(picker.getActivity(), SkinPicker.class);
         // Started for a result with request code 203.
         picker.getActivity().startActivityForResult(intent, 203);
         break;
      case 1:
         picker.revertColors();
         picker.dismiss();
         break;
      default:
      {
         // The cast requires each swatch view to have a plain ColorDrawable background.
         ColorDrawable sampleColor = (ColorDrawable) v.getBackground();
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CarHome.instanceRef.get());
         SharedPreferences.Editor prefsEditor = prefs.edit();
         if (CarHome.nightMode) {
            // With no night skin the suffix stays empty, so the colours go to the plain night
            // keys.
            String skin = "";
            if (CarHome.nightSkinEnabled) {
               ArrayList skins = SkinPicker.skinList;
               String nightSkin = prefs.getString("nightSkinKey", "");
               // The suffix is the night skin prefix plus the saved skin key, keeping each skin's
               // colours apart.
               skin = new StringBuilder().append(CarHome.nightSkinPrefix).append(nightSkin).toString();
            }
            prefsEditor.putInt(
                  "displayNightColor" + skin,
                  sampleColor.getColor());
   
            prefsEditor.putInt(
                  "labelNightColor" + skin,
                  sampleColor.getColor());
   
            prefsEditor.putInt(
                  "buttonNightColor" + skin,
                  sampleColor.getColor());
   
            prefsEditor.putInt(
                  "dataLabelNightColor" + skin,
                  sampleColor.getColor());
   
            // location colour is the picked colour at half brightness
            int g = (int) (Color.green(sampleColor.getColor()) * .5f);
            // Example: picking #FF8040 gives a location colour of (127, 64, 32), each channel
            // halved and truncated.
            int r = (int) (Color.red(sampleColor.getColor()) * .5f);
            int b = (int) (Color.blue(sampleColor.getColor()) * .5f);
            prefsEditor.putInt(
                  "locationNightColor" + skin,
                  Color.rgb(r, g, b));
            prefsEditor.commit();
            // The statics are set only after commit, and before applyColors reads them below.
            CarHome.displayNightColor = sampleColor.getColor();
            CarHome.buttonNightColor = sampleColor.getColor();
            CarHome.dataLabelNightColor = sampleColor.getColor();
            CarHome.labelNightColor = sampleColor.getColor();
            CarHome.locationNightColor = Color.rgb(r, g, b);
         } else {
            String skin = "";
            if (CarHome.daySkinEnabled) {
               ArrayList skins = SkinPicker.skinList;
               // Falls back to the default day skin key when none is saved.
               String daySkin = prefs.getString("daySkinKey", CarHome.defaultDaySkinKey);
               skin = new StringBuilder().append(CarHome.daySkinPrefix).append(daySkin).toString();
            }
            CarHome.displayColor = sampleColor.getColor();
            CarHome.dataLabelBackgroundColor = sampleColor.getColor();
            CarHome.labelColor = sampleColor.getColor();
            if (!CarHome.daySkinEnabled) {
               // With no day skin, these three bright presets get a data label darkened to 60% of
               // the picked colour; others reuse the label colour.
               if (CarHome.displayColor == Color.parseColor("#00FFFF") ||
                     CarHome.displayColor == Color.parseColor("#00FF00") ||
                     CarHome.displayColor == Color.parseColor("#D6D6D8")) {
                   
                  // Example: #00FFFF gives (0, 153, 153), each channel at 60% and truncated.
                  int g = (int) (Color.green(CarHome.labelColor) * .6f);
                  int r = (int) (Color.red(CarHome.labelColor) * .6f);
                  int b = (int) (Color.blue(CarHome.labelColor) * .6f);
                  CarHome.dataLabelColor = Color.rgb(r,g,b);
                  prefsEditor.putInt(
                        "dataLabelColor" + skin,
                        CarHome.dataLabelColor);
               } else {
                  CarHome.dataLabelColor = CarHome.labelColor;
                  prefsEditor.putInt(
                        "dataLabelColor" + skin,
                        CarHome.dataLabelColor);
               }
            } else {
               CarHome.dataLabelColor = sampleColor.getColor();
               prefsEditor.putInt(
                     "dataLabelColor" + skin,
                     CarHome.dataLabelColor);
            }
            // Day mode also resets the location, button, data background and action-bar colours to
            // fixed values, whatever colour was picked.
            CarHome.locationColor = -9803158;
            CarHome.buttonColor = EditorColors.colorSecondary;
            CarHome.dataBackgroundColor = EditorColors.colorPrimary;
            CarHome.actionBackColor = EditorColors.colorPrimaryDark;
            prefsEditor.putInt(
                  "dataBackgroundColor" + skin,
                  CarHome.dataBackgroundColor);
            prefsEditor.putInt(
                  "locationColor" + skin,
                  -9803158);
            prefsEditor.putInt(
                  "buttonColor" + skin,
                  CarHome.buttonColor);
            prefsEditor.putInt(
                  "dataLabelBackgroundColor" + skin,
                  CarHome.dataLabelBackgroundColor);
            prefsEditor.putInt(
                  "displayColor" + skin,
                  sampleColor.getColor());
            prefsEditor.putInt(
                  "actionBackColor" + skin,
                  CarHome.actionBackColor);
            prefsEditor.putInt(
                  "labelColor" + skin,
                  sampleColor.getColor());
            prefsEditor.commit();
         }
         // Repaints from the static fields set above, then closes the picker.
         CarHome.instanceRef.get().applyColors();
         picker.dismiss();
      }
      }
   }

}
