/*
 * Draws the values in the public history list as a line covering the last 60 seconds, with the
 * newest time at the right edge and value 0 at the bottom. Callers add TimedValue entries to
 * history. Each onDraw reads the list from head to tail and builds a path of quadratic segments.
 * It then removes entries older than 61 seconds from the tail and strokes the path in the theme
 * colour.
 */
package android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import app.carhome.callbacks.TimedValue;

import java.util.Iterator;
import java.util.LinkedList;

import zennevik.carhome.CarHome;

public class LineGraph extends View {
    public final LinkedList<TimedValue> history = new LinkedList<TimedValue>();

    /**
     * Vertical scale: each value unit is canvasHeight / 100 whole pixels, so values above 100 are
     * drawn above the top edge.
     */
    public final int yDivisions = 100;


    public LineGraph(Context context) {
        super(context);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGraph(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int canvasHeight=canvas.getHeight();
        int canvasWidth=canvas.getWidth();

        // Calculate how much height and width we have for each data value
        int RateInterval = canvasHeight / yDivisions;
        // Whole pixels per second of age. On a 1280-pixel-wide canvas this is 21, so a point 60 s
        // old lands at x = 1280 - 60*21 = 20.
        int TimeInterval = canvasWidth / 60;

        long now=System.currentTimeMillis();

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(CarHome.themeColor);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        textPaint.setTextSize(175.0F);

        Path path = new Path();
        Iterator<TimedValue> iter=history.iterator();
        TimedValue point1;
        TimedValue point2;
        if(iter.hasNext()) {
            point1 = iter.next();
            long pointTime1 = point1.timestampMillis;
            // The first point starts the path only if it is under a minute old; otherwise the path
            // starts at its default origin.
            if(pointTime1>(now-(60000))) {
                // Example on a 1000x500 canvas: TimeInterval is 16 and RateInterval is 5. A point
                // 15 s old with value 40 maps to x = 1000 - 15*16 = 760 and y = 500 - 40*5 = 300.
                path.moveTo(canvasWidth - (((now - pointTime1) / 1000)*TimeInterval),
                        canvasHeight - (point1.value * RateInterval));
            }

            // Each pass takes two entries: the first is the quadratic control point and the second
            // is the end point. The segment is added only when the end point is under a minute
            // old.
            while ( iter.hasNext()) {
                point1= iter.next();
                if(iter.hasNext()) {
                    point2 = iter.next();
                    long pointTime2 = point2.timestampMillis;
                    if (pointTime2 > (now - 60000)) {
                        long tX1 = point1.timestampMillis;
                        int tY1 = point1.value;
                        // Ages are truncated to whole seconds, so points within the same second
                        // share an x.
                        tX1 = (now - tX1) / 1000;
                        long tX2 = point2.timestampMillis;
                        int tY2 = point2.value;
                        tX2 = (now - tX2) / 1000;
                        float y1 = canvasHeight - (tY1 * RateInterval);
                        float y2 = canvasHeight - (tY2 * RateInterval);
                        Log.d("Graph","Point Value: "+tY1);
                        Log.d("Graph","Y Cords "+y1+", "+y2);
                        long x1 =  canvasWidth - (tX1 * TimeInterval);
                        long x2 = canvasWidth - (tX2 * TimeInterval);
                        Log.d("Graph","X Cords "+x1+"X2 "+x2);
                        path.quadTo(x1, y1,x2, y2);
                    }
                }
            }
            boolean slimLinkedList = true;
            // Removes entries from the tail while the last one is more than 61 seconds old, which
            // keeps the list bounded. The loop stops at the first entry that is recent enough.
            while ( slimLinkedList && history.size() > 0 ) {
                if ( (System.currentTimeMillis() - history.getLast().timestampMillis) > (61000) )
                    history.removeLast();
                else
                    slimLinkedList = false;
            }

            // SCREEN blending at alpha 200 lightens what lies under the stroke instead of covering
            // it.
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            textPaint.setAlpha(200);
            textPaint.setStrokeWidth(6);
            canvas.drawPath(path, textPaint);
        }
        super.onDraw(canvas);
    }

}
