package com.telvetec.childwatch.view.tooglebutton.rebound;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A damped spring pulling its current value towards its end value; its BaseSpringSystem advances
 * it frame by frame and it tells its SpringListeners as it moves and comes to rest.
 */
public class Spring {

    /**
     * This one threshold applies to both speed and distance, in the spring's value units. For the
     * 0..1 toggle that means 0.5%.
     */
    private static final double REST = 0.005;
    private final BaseSpringSystem system;
    private final CopyOnWriteArrayList<SpringListener> listeners = new CopyOnWriteArrayList<SpringListener>();
    private final double tension;
    private final double friction;
    private double value;
    private double velocity;
    private double endValue;
    private boolean moving;

    Spring(BaseSpringSystem system, double tension, double friction) {
        this.system = system;
        this.tension = tension;
        this.friction = friction;
    }

    public Spring addListener(SpringListener listener) {
        listeners.add(listener);
        return this;
    }

    public double getCurrentValue() {
        return value;
    }

    /** Jumps to value and rests there, without animating. */
    public Spring setCurrentValue(double value) {
        // Only update is announced. If the spring was moving, its next step finds it at rest and
        // it leaves the system.
        this.value = value;
        endValue = value;
        velocity = 0;
        for (SpringListener listener : listeners) {
            listener.onSpringUpdate(this);
        }
        return this;
    }

    /** Starts moving towards value. */
    public Spring setEndValue(double value) {
        // Setting the same target again while resting does nothing.
        if (value == endValue && isAtRest()) {
            return this;
        }
        endValue = value;
        for (SpringListener listener : listeners) {
            listener.onSpringEndStateChange(this);
        }
        system.activate(this);
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(velocity) < REST && Math.abs(endValue - value) < REST;
    }

    /** One step of dt seconds; false once the spring rests. */
    boolean advance(double dt) {
        if (!moving) {
            // The moving flag makes onSpringActivate fire once per run, not on every step.
            moving = true;
            for (SpringListener listener : listeners) {
                listener.onSpringActivate(this);
            }
        }
        // Velocity is updated first and the new velocity moves the value (unit mass). Going from 0
        // towards 1 with dt = 0.016, velocity becomes 3.2 and value becomes 0.0512.
        velocity += (tension * (endValue - value) - friction * velocity) * dt;
        value += velocity * dt;
        boolean rest = isAtRest();
        if (rest) {
            // Snapping to the end value leaves the spring exactly at its target.
            value = endValue;
            velocity = 0;
        }
        for (SpringListener listener : listeners) {
            listener.onSpringUpdate(this);
        }
        if (rest) {
            moving = false;
            for (SpringListener listener : listeners) {
                listener.onSpringAtRest(this);
            }
        }
        return !rest;
    }
}
