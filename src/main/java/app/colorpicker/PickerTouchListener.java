/*
 * Handles touches on the color picker's two areas: mode 0 serves the hue strip, and any other mode
 * serves the saturation/value square. On down, move or up, it clamps the touch position to the
 * picker's pixel size and converts it into HSV fields on the shared ColorPickerDialog. It then
 * rebuilds color with Color.HSVToColor, moves the matching marker and repaints the new-color
 * swatch. Returning true consumes the event, so later move events for the gesture arrive. Any
 * other action returns false.
 */
package app.colorpicker;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import zennevik.util.AmbilWarnaKotak;

public final class PickerTouchListener implements View.OnTouchListener {

   public final int mode;
   public final ColorPickerDialog picker;

   public PickerTouchListener(ColorPickerDialog picker, int mode) {
      this.mode = mode;
      this.picker = picker;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {

      switch (mode) {
      case 0:
         if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
               || event.getAction() == MotionEvent.ACTION_UP) {

            float y = event.getY();
            if (y < 0.f)
               y = 0.f;
            // The lowest point is held just above the bottom edge; with sizePx 360 and y 90, hue =
            // 360 − 1 × 90 = 270.
            if (y > picker.sizePx)
               y = picker.sizePx - 0.001f;
            picker.hue = 360.f - 360.f / picker.sizePx * y;
            // The top edge (y 0) gives 360, which is folded to 0, so hue stays in [0, 360).
            if (picker.hue == 360.f)
               picker.hue = 0.f;

            // Saturation and value are reused unchanged, so a hue drag keeps the cursor where it
            // is.
            picker.hsv[0] = picker.hue;
            picker.hsv[1] = picker.saturation;
            picker.hsv[2] = picker.value;
            picker.color = Color.HSVToColor(picker.hsv);

            // update view
            picker.squareView.hue = picker.hue;
            // The square is redrawn for the new hue, while its cursor keeps its position.
            picker.squareView.invalidate();
            picker.moveArrow();
            picker.newColorView.setBackgroundColor(picker.color);
            return true;
         }
         return false;
      default:
         if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN
               || event.getAction() == MotionEvent.ACTION_UP) {

            float x = event.getX();
            float y = event.getY();
            if (x < 0.f)
               x = 0.f;
            if (x > picker.sizePx)
               x = picker.sizePx;
            if (y < 0.f)
               y = 0.f;
            if (y > picker.sizePx)
               y = picker.sizePx;

            // x and y are scaled to 0–1, and value is inverted; with sizePx 360, x 90 and y 270
            // give saturation 0.25 and value 0.25.
            picker.saturation = 1.f / picker.sizePx * x;
            picker.value = 1.f - 1.f / picker.sizePx * y;

            // Hue comes from the last hue-strip touch, so only saturation and value change here.
            picker.hsv[0] = picker.hue;
            picker.hsv[1] = picker.saturation;
            picker.hsv[2] = picker.value;
            picker.color = Color.HSVToColor(picker.hsv);

            // update view
            picker.moveCursor();
            picker.newColorView.setBackgroundColor(picker.color);
            return true;
         }
         return false;
      }
   }
}
