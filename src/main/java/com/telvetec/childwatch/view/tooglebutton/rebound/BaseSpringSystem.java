/*
 * Steps every active spring on the main looper about once every 16 ms. Springs register themselves
 * through activate, and the first one added starts the frame loop. Each frame advances every
 * active spring by the elapsed time and drops those that have come to rest. The loop stops posting
 * itself once no spring is active.
 */
package com.telvetec.childwatch.view.tooglebutton.rebound;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its springs on the main thread, one step per frame (about 16 ms), while any of them moves.
 */
public class BaseSpringSystem {

    private static final long FRAME_MS = 16;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Spring> active = new ArrayList<Spring>();
    private long lastFrame;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            // The elapsed time is capped at 64 ms, so a late frame cannot make one large, unstable
            // step.
            double dt = Math.min(now - lastFrame, 4 * FRAME_MS) / 1000.0;
            lastFrame = now;
            // Iterates over a copy so that resting springs can be removed during the loop.
            for (Spring spring : new ArrayList<Spring>(active)) {
                if (!spring.advance(dt)) {
                    active.remove(spring);
                }
            }
            if (!active.isEmpty()) {
                handler.postDelayed(this, FRAME_MS);
            }
        }
    };

    /** A spring with the given stiffness and damping, resting at 0. */
    public Spring createSpring(double tension, double friction) {
        return new Spring(this, tension, friction);
    }

    void activate(Spring spring) {
        // A spring that is already active is not added twice, so it is not stepped twice per
        // frame.
        if (active.contains(spring)) {
            return;
        }
        active.add(spring);
        // Only the first active spring starts the loop. Setting lastFrame one frame back makes the
        // first step about 16 ms long.
        if (active.size() == 1) {
            lastFrame = SystemClock.uptimeMillis() - FRAME_MS;
            handler.postDelayed(frame, FRAME_MS);
        }
    }
}
