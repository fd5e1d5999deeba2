// Stand-in for miuix's Folme animation library (not served by any registry): ease styles and the
// spring interpolator.
package miuix.animation.utils;

import android.animation.TimeInterpolator;

public final class EaseManager {
    private EaseManager() {
    }

    public static class EaseStyle {
        public final int style;
        public final float[] factors;

        public EaseStyle(int style, float... factors) {
            this.style = style;
            this.factors = factors;
        }
    }

    /** A critically damped spring by damping and response, as an interpolator of 0..1. */
    public static class SpringInterpolator implements TimeInterpolator {
        private float damping = 0.95f;
        private float response = 0.6f;

        public SpringInterpolator setDamping(float damping) {
            this.damping = damping;
            return this;
        }

        public SpringInterpolator setResponse(float response) {
            this.response = response;
            return this;
        }

        @Override
        public float getInterpolation(float input) {
            double omega = 2 * Math.PI / response;
            double t = input * response * 2;
            return (float) (1 - Math.exp(-damping * omega * t) * (1 + (1 - damping) * omega * t));
        }
    }
}
