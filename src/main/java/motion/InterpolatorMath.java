/*
 * Shared interpolator instances plus linear interpolation helpers. MotionSpec swaps platform
 * interpolators for three of these fields.
 */
package motion;

import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public abstract class InterpolatorMath {
    public static final FastOutLinearInInterpolator accelerate = new FastOutLinearInInterpolator();
    public static final FastOutSlowInInterpolator accelerateDecelerate = new FastOutSlowInInterpolator();
    public static final LinearOutSlowInInterpolator decelerate = new LinearOutSlowInInterpolator();
    public static final LinearInterpolator linear = new LinearInterpolator();

    public static float lerp(float a, float b, float t) {
        // t outside 0..1 extrapolates: lerp(10, 20, 1.5) = 25.
        return a + t * (b - a);
    }

    public static float lerpClamped(float a, float b, float cStart, float cEnd, float cValue) {
        // When cStart equals cEnd, one of these two checks always fires, so the division below
        // never divides by zero.
        if (cValue <= cStart) {
            return a;
        }
        if (cValue >= cEnd) {
            return b;
        }

        // Maps cValue from cStart..cEnd onto 0..1. With a = 0, b = 100 and range 2..6, a cValue of
        // 3 gives t = 0.25 and a result of 25.
        final float t = (cValue - cStart) / (cEnd - cStart);
        return lerp(a, b, t);
    }

    public static int lerpInt(int a, int b, float t) {
        // Only the offset is rounded, and Math.round rounds halves up: lerpInt(0, 10, 0.25) = 0 +
        // round(2.5) = 3.
        return a + Math.round(t * (b - a));
    }
}
