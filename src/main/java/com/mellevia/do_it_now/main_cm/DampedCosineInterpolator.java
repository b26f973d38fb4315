package com.mellevia.do_it_now.main_cm;

import android.view.animation.Interpolator;

/**
 * Computes 1 - e^(-t/decay) * cos(frequency * t), a spring that overshoots 1 and settles back
 * toward it.
 */
class DampedCosineInterpolator implements Interpolator {

    private double decay = 1.0;
    private double frequency = 4.0;

    public DampedCosineInterpolator(double decay, double frequency) {
        this.decay = decay;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // With decay 0.2 and frequency 10, t=0 gives 0, t=0.3 gives about 1.22, and t=1 gives
        // about 1.0.
        return (float) (-1.0
                * Math.pow(Math.E, -input / this.decay)
                * Math.cos(this.frequency * input) + 1);
    }
}
