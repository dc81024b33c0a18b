/*
 * Draws audio bytes held in waveform in one of three modes chosen by drawMode: 0 plots sample
 * points, 1 joins neighbouring samples with lines, and 2 reads the bytes as pairs and draws one
 * vertical bar per pair whose height follows its power in decibels. init starts with no data, so
 * nothing is drawn until waveform is assigned. startVisualizerHandler replaces any
 * VisualizerHandler and queues message 1111123 for one second later; stopVisualizerHandler, also
 * called on detach, clears it. The paint takes CarHome's day or night skin colour with an alpha
 * per mode.
 */
package zennevik.mediacontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import zennevik.carhome.CarHome;

public class AudioVisualizer extends View {

    /**
     * init sets this to null, so the 128-byte array is only the value before construction
     * finishes.
     */
    public byte[] waveform = new byte[128];
    public final Rect bounds = new Rect();
    public float[] points;
    public Paint paint = new Paint();
    /**
     * Static, so it is shared by every instance; init sets it to true.
     */
    public static boolean visualizerActive;
    public int drawMode = 2;
    /**
     * Largest pair power seen in mode 2; a new maximum is logged.
     */
    public float maxMagnitude = 0;
    public float minMagnitude = 0;
    public int updateCount = 0;
    public VisualizerHandler handler = null;

    public AudioVisualizer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    public AudioVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioVisualizer(Context context) {
        super(context);
        init();
    }

    public final void init() {
        waveform = null;

        paint.setAntiAlias(true);
        updatePaintColor();
        // getWidth() is 0 during construction, so the stroke starts at 0 width until onSizeChanged
        // sets it in mode 2.
        float px = (getWidth()/ 32);
        paint.setStrokeWidth(px);
        // updatePaintColor has just set alpha 50 for mode 2; this sets 60 until updatePaintColor
        // runs again.
        paint.setAlpha(60);
        drawMode = 2;
        visualizerActive = true;
    }


    public final void startVisualizerHandler(){
        Log.d("visualizer", "Start Visualizer Handler");
        // Any earlier handler is cleared first, so only one tick chain runs.
        if(this.handler !=null)
        {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        this.handler = new VisualizerHandler(this);
        if (this.handler.hasMessages(1111123))
        {
            return;
        }

        // A false result means the message could not be queued, and that is only logged.
        if (!this.handler.sendEmptyMessageDelayed(1111123, 1000))
        {
            Log.d("visualizer", "Start Visualizer Handler FAILED");
        };
    }

    public final void stopVisualizerHandler(){
        Log.d("visualizer", "Stop Visualizer Handler");
        if(this.handler !=null)
        {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
    }


    public final void updatePaintColor(){
        if(CarHome.nightMode){
            paint.setColor(CarHome.nightSkinColor);
        }else{
            paint.setColor(CarHome.skinColor);
        }
        // Mode 0 uses alpha 75, mode 1 uses 60 and mode 2 uses 50; any other mode keeps the alpha
        // of the colour just set.
        if(drawMode ==0){
            paint.setAlpha(75);
        }else{
            if(drawMode == 1) {
                paint.setAlpha(60);
            }else{
                if(drawMode == 2){
                    paint.setAlpha(50);
                }
            }
        }


    }



    @Override
    public final void onDetachedFromWindow(){
        //Stop the handler
        stopVisualizerHandler();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(w > 0)
        {
            // Bars are a 32nd of the view width with integer division, e.g. a 400-pixel view gives
            // 12.
            if(drawMode== 2 ) {
                float px = (getWidth() / 32);
                paint.setStrokeWidth(px);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(this.waveform != null) {

            // Four floats are needed per segment, so 128 samples need 512; the array is
            // reallocated only when it is too short.
            if(points == null || points.length < this.waveform.length * 4) {
                points = new float[(this.waveform.length * 4)];
            }
            final int width = getWidth();
            final int height = getHeight();
            bounds.set(0,0,width,height);

            if (drawMode == 0) {
                for (int i = 0; i < this.waveform.length - 1; i++) {
                    // Samples are spread evenly, e.g. 128 samples across 635 pixels put sample i
                    // at x = 5*i.
                    points[i * 4] = bounds.width() * i / (this.waveform.length - 1);
                    // Each byte is scaled by 1.15, shifted by 128 and cast back to byte, which
                    // wraps; with height 200, sample 0 becomes -128 and lands at y = 100 +
                    // 100*(-128)/128 = 0.
                    points[i * 4 + 1] = (bounds.height() / 2) + (bounds.height() / 2) * ((byte) (this.waveform[i] * 1.15 + 128)) / 128;
                    points[i * 4 + 2] = bounds.width() * (i + 1) / (this.waveform.length - 1);
                    points[i * 4 + 3] = (bounds.height() / 2) + (bounds.height() / 2) * ((byte) (this.waveform[i + 1] * 1.15 + 128)) / 128;
                }
                canvas.drawPoints(points, paint);
            }else{
                if (drawMode == 1) {
                    for (int i = 0; i < this.waveform.length - 1; i++) {
                        points[i * 4] = bounds.width() * i / (this.waveform.length - 1);
                        points[i * 4 + 1] = (bounds.height() / 2) + (bounds.height() / 2) * ((byte) (this.waveform[i] * 1.15 + 128)) / 128;
                        points[i * 4 + 2] = bounds.width() * (i + 1) / (this.waveform.length - 1);
                        points[i * 4 + 3] = (bounds.height() / 2) + (bounds.height() / 2) * ((byte) (this.waveform[i + 1] * 1.15 + 128)) / 128;
                    }
                    // Same coordinates as mode 0, but joined into line segments.
                    canvas.drawLines(points, paint);
                } else {

                    int y;
                    if (drawMode == 2) {
                        // Bytes 2i and 2i+1 are read as the real and imaginary parts of one bin;
                        // 128 bytes give (128-1)/2 = 63 bars.
                        for (int i = 0; i < (this.waveform.length - 1) / 2; i++) {
                            byte rfk = waveform[2 * i];
                            byte ifk = waveform[2 * i + 1] ;

                            float magnitude = (rfk * rfk + ifk * ifk);
                            // Power in decibels, truncated: a pair of 3 and 4 gives 25, so
                            // 10*log10(25) = 13.97 becomes 13; a zero pair gives negative
                            // infinity, which the int cast turns into Integer.MIN_VALUE.
                            final int dbValue = ((int)(10*Math.log10(magnitude)));

                            // Bar x is width * i / 63 for 128 bytes, spreading the bars across the
                            // view.
                            int x = bounds.width() * i / ((this.waveform.length - 1)/2);
                            // Bars rise from the bottom and 45 dB reaches the top, e.g. 13 dB in a
                            // 450-pixel view gives y = 450 - 130 = 320.
                            y = bounds.height() - (bounds.height() * dbValue / 45);
                            if(magnitude > maxMagnitude) {
                                maxMagnitude = magnitude;
                                Log.d("test", "Mag: "+maxMagnitude);
                            }
                            if(magnitude < minMagnitude) {
                                minMagnitude = magnitude;
                                Log.d("test", "Min Mag: "+minMagnitude);
                            }
                            canvas.drawLine(x, bounds.height() , x, y, paint);


                        }
                    }
                }
            }
        }

    }
}
