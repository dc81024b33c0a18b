/*
 * Draws a square saturation-and-value panel for one hue. A vertical white-to-black gradient is
 * multiplied with a horizontal white-to-hue gradient, so the top-left is white, the top-right is
 * the pure hue and the bottom edge is black. The side length is fixed at construction from the
 * orientation and a dimension resource.
 */
package zennevik.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import zennevik.carhome.R;

public class AmbilWarnaKotak extends View
{

  public final float[] hsv = new float[3];
  public       float  sizeFactor;
  public final float  size;
  public       Paint  paint;

  public LinearGradient shadeGradient;
  public LinearGradient hueGradient;

  /**
   * Hue in degrees, as HSVToColor reads it; the panel picks up a new value on its next draw.
   */
  public float hue;

  public AmbilWarnaKotak(Context context)
  {
    this(context, null);
  }

  public AmbilWarnaKotak(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public AmbilWarnaKotak(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    sizeFactor = 240f;
    // Landscape shrinks the factor from 240 to 130; with a dimension of 2 pixels, size is 480 in
    // portrait and 260 in landscape.
    if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) sizeFactor = 130f;
    size = sizeFactor * context.getResources().getDimension(R.dimen.ambilwarna_satudp);
  }

  @Override
  public final void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // The paint and the vertical shade gradient depend only on size, so they are made once, on the
    // first draw; the hue gradient is rebuilt on every draw.
    if (paint == null)
    {
      paint = new Paint();
      // init shader
      shadeGradient = new LinearGradient(0, 0, 0, size, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);
    }
    hsv[2] = 1f;
    hsv[1] = 1f;
    hsv[0] = hue;
    int hueColor = Color.HSVToColor(hsv);
    hueGradient = new LinearGradient(0, 0, size, 0, 0xFFFFFFFF, hueColor, Shader.TileMode.CLAMP);
    ComposeShader shader = new ComposeShader(shadeGradient, hueGradient, PorterDuff.Mode.MULTIPLY);
    paint.setShader(shader);
    canvas.drawRect(0, 0, size, size, paint);

  }



}
