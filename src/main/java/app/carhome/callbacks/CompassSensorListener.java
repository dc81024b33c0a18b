/*
 * Turns raw compass sensor events into a smoothed heading on a Compass view and shows it as text.
 * Each event writes its reading into the next slot of the compass's sample array. The heading is
 * then recomputed as the circular mean of all slots. The display text is posted to the UI thread
 * only when the formatted direction string changes.
 */
package app.carhome.callbacks;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.Compass;

import zennevik.carhome.R;

import ui.UiRunnable;

public final class CompassSensorListener implements SensorEventListener {
    public final Compass target;

    public CompassSensorListener(Compass target) {
        this.target = target;
    }

    /**
     * Accuracy changes are ignored; only heading values are used.
     */
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {

        String direction = "";
        // The slot index runs 0, 1, 2, 3 and then wraps (see below), so four slots are written in
        // turn.
        target.headingSamples[target.sampleIndex] = event.values[0];

        int i;
        double sumSin = 0.0;
        double sumCos = 0.0;

        for (i = 0; i < target.headingSamples.length; ++i) {
            sumSin += Math.sin(Math.toRadians(target.headingSamples[i]));
            sumCos += Math.cos(Math.toRadians(target.headingSamples[i]));
        }

        // The mean is taken of the directions, so readings of 359 and 1 give north, not south.
        target.heading = (float) Math.toDegrees(Math.atan2(sumSin, sumCos));
        // atan2 returns values in -180..180. For example, four samples of 270 give atan2(-4, ~0) =
        // -90, which becomes 270 here, keeping the heading in 0..360.
        if (target.heading < 0.0F) {
            target.heading += 360.0F;
        }

        if (target.sampleIndex == 3) {
            target.sampleIndex = 0;
        } else {
            ++target.sampleIndex;
        }
        // With no heading text view, samples and heading are still updated but nothing is shown.
        if (target.headingText != null) {
            if ((target.heading != target.smoothedHeading)) {
                target.smoothedHeading = target.heading;
                direction = Compass.HEADING_FORMAT.format(target.smoothedHeading);
                // Several headings can format to the same string; such changes post nothing, so UI
                // work happens only when the visible text would differ.
                if (!direction.equals(target.lastDirection)) {
                    target.lastDirection = direction;
                    ((Activity) target.getContext()).runOnUiThread(new UiRunnable(this, direction, 3, false));
                    if (target.labelView != null) {
                        target.labelView.setText(R.string.compass);
                    }
                }
            } else {
                return;
            }
        }
    }
}
