package zennevik.mediacontroller;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Feeds the AudioVisualizer (message 1111123): captures the output mix, FFT for bar mode and the
 * waveform for the other modes, then redraws and schedules the next capture.
 */
public final class VisualizerHandler extends Handler {

    private final AudioVisualizer view;
    private Visualizer visualizer;

    public VisualizerHandler(AudioVisualizer view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1111123) {
            return;
        }
        try {
            // Needs RECORD_AUDIO; without it the capture stops here
            if (visualizer == null) {
                // Session 0 is the output mix. Created once and kept until a capture fails.
                visualizer = new Visualizer(0);
                // setCaptureSize is only allowed while disabled, hence before setEnabled.
                visualizer.setCaptureSize(128);
                visualizer.setEnabled(true);
            }
            // A fresh array each time, so the view never holds a buffer being refilled.
            byte[] bytes = new byte[visualizer.getCaptureSize()];
            if (view.drawMode == 2) {
                visualizer.getFft(bytes);
            } else {
                visualizer.getWaveForm(bytes);
            }
            view.waveform = bytes;
            view.updateCount++;
            view.invalidate();
            // Scheduled only on success; after a failure the loop stops until a new 1111123
            // message creates a fresh visualizer.
            sendEmptyMessageDelayed(1111123, 50);
        } catch (RuntimeException e) {
            Log.e("visualizer", "Visualizer capture failed", e);
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        }
    }
}
