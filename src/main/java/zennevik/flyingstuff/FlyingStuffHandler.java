package zennevik.flyingstuff;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.carhome.support.DispatchRunnable;

/**
 * Ticks the animated background: each 191919 message moves the particles and rays up by their
 * speed and sideways by their drift, restarts those that left the view below the bottom edge,
 * posts a redraw and schedules the next tick.
 */
public final class FlyingStuffHandler extends Handler {

    public static final int tickMessage = 191919;
    public static final int tickDelay = 50;
    public final FlyingStuff view;

    public FlyingStuffHandler(Looper looper, FlyingStuff view) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != tickMessage) {
            return;
        }
        // Until the first draw has sized the view there is nothing to move yet.
        if (this.view.particles != null) {
            for (int i = 0; i < this.view.particles.length; i++) {
                int[] particle = this.view.particles[i];
                // Index 0 is x, 1 is y, 2 the size, 3 the upward speed and 4 the sideways drift; y
                // grows downward, so subtracting moves up.
                particle[1] -= particle[3];
                particle[0] += particle[4];
                // Restarted once its bottom edge (y + size) is above the top, or it has left
                // either side.
                if (particle[1] + particle[2] < 0 || particle[0] > this.view.viewWidth || particle[0] + particle[2] < 0) {
                    this.view.initParticle(i, false);
                }
            }
            for (int i = 0; i < this.view.rays.length; i++) {
                int[] ray = this.view.rays[i];
                ray[1] -= ray[3];
                ray[0] += ray[4];
                // Rays restart only past the top or the right edge, never the left one.
                if (ray[1] + ray[2] < 0 || ray[0] > this.view.viewWidth) {
                    this.view.initRay(i, false);
                }
            }
        }
        post(new DispatchRunnable(3, this.view));
        // Each tick schedules the next, about 20 per second, so one tickMessage keeps the loop
        // going until the messages are removed.
        sendEmptyMessageDelayed(tickMessage, tickDelay);
    }
}
