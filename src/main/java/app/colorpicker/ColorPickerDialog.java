/*
 * Builds an HSV color-picker AlertDialog with a hue strip and arrow marker, a saturation/value
 * square and cursor, and old and new color swatches. The constructor splits the initial color into
 * hue, saturation and value, sizes the picker in pixels, places both markers, and attaches
 * PickerTouchListener instances. Those listeners write to the shared hue, saturation, value, hsv
 * and color fields and call moveArrow or moveCursor. Ok sends the current color to the listener
 * through ConfirmClickListener, and Cancel uses a mode-0 DialogClickListener.
 */
package app.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import zennevik.carhome.R;
import zennevik.util.AmbilWarnaKotak;

public final class ColorPickerDialog {

   public final Preference preference;
   public final AmbilWarnaKotak squareView;
   public final View newColorView;
   public final float sizePx;
   public final float[] hsv = new float[3];
   public final ImageView arrow;
   public final AlertDialog dialog;
   public final ImageView cursor;

   public int color;
   public float hue;
   public float value;
   public float saturation;
   public float sizeDp = 240.f;

   public ColorPickerDialog(Context context, int initColor, ColorChangeListener preference) {
      // The listener is cast to Preference, so an argument that is not a Preference throws
      // ClassCastException here.
      this.preference = (Preference) preference;
      color = initColor;
      Color.colorToHSV(initColor, hsv);
      hue = hsv[0];
      saturation = hsv[1];
      value = hsv[2];
      float satuDp = context.getResources().getDimension(R.dimen.ambilwarna_satudp);

      View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
      View hueView = view.findViewById(R.id.ambilwarna_viewHue);
      squareView = (AmbilWarnaKotak) view.findViewById(R.id.ambilwarna_viewKotak);
      arrow = (ImageView) view.findViewById(R.id.ambilwarna_panah);
      View oldColorView = view.findViewById(R.id.ambilwarna_warnaLama);
      newColorView = view.findViewById(R.id.ambilwarna_warnaBaru);
      cursor = (ImageView) view.findViewById(R.id.ambilwarna_keker);
      if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
         sizeDp = 130.f;
      // getDimension returns pixels, so the picker side in pixels scales with the dimension; for
      // example, 240 × 1.5 = 360 px, or 130 × 1.5 = 195 px in landscape.
      sizePx = sizeDp * satuDp;
      Log.d("e", "satudp = " + satuDp + ", ukuranUiPx=" + sizePx);

      // Both markers are placed from the fields set above before any touch can happen, so the
      // dialog opens showing the initial color.
      moveArrow();
      moveCursor();
      squareView.hue = hue;
      squareView.invalidate();
      oldColorView.setBackgroundColor(initColor);
      newColorView.setBackgroundColor(color);
      hueView.setOnTouchListener(new PickerTouchListener(this, 0)); // panah
      squareView.setOnTouchListener(new PickerTouchListener(this, 1)); // kotak

      dialog = new AlertDialog.Builder(context).
            setView(view).
            setPositiveButton("Ok", new ConfirmClickListener(0, this)).
            setNegativeButton("Cancel", new DialogClickListener(this)).
            create();
      dialog.setTitle("Pick Color");
   }

   /**
    * Saturation maps left to right, and value is inverted so full value sits at the top; with
    * sizePx 360, saturation 0.5 and value 0.25 give x 180, y 270, then a 3 px offset.
    */
   public final void moveCursor() {
      float x = saturation;
      float y = 1.f - value;
      x = sizePx * x;
      y = sizePx * y;
      // The cursor's layout params must be AbsoluteLayout params, or this cast fails.
      AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams) cursor.getLayoutParams();
      absParams.x = (int) (x + 3.f);
      absParams.y = (int) (y + 3.f);
      cursor.setLayoutParams(absParams);
   }

   /**
    * Hue runs from the bottom (0) to the top (360); with sizePx 360, hue 90 gives y 270, and a 4
    * px offset is added before the arrow is placed.
    */
   public final void moveArrow() {
      float y = hue;
      y = sizePx - y * sizePx / 360.f;
      // Hue 0 would land on the bottom edge, so it is moved to the top, where hue 360 sits,
      // because both are the same color.
      if (y == sizePx) {
         y = 0.f;
      }
      AbsoluteLayout.LayoutParams absParams = (AbsoluteLayout.LayoutParams) arrow.getLayoutParams();
      absParams.y = (int) (y + 4.f);
      arrow.setLayoutParams(absParams);
   }
}
