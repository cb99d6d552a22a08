/*
 * Builds a per-property motion description from an animator resource. fromResource inflates the
 * resource and flattens a top-level AnimatorSet to its direct children. fromAnimators then
 * records, for each ObjectAnimator and keyed by property name, its value holders and a
 * MotionTiming of delay, duration and interpolator. Equality and hashCode use only timings, so
 * specs with equal timings but different values compare equal. Any load or validation failure is
 * logged and returns null.
 */
package motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.SimpleArrayMap;

import com.google.android.material.animation.MotionTiming;

import java.util.ArrayList;

public final class MotionSpec {

    /**
     * Maps property name to MotionTiming; when a property repeats, put replaces the earlier entry,
     * so the last animator wins.
     */
    public final SimpleArrayMap timings = new SimpleArrayMap();
    /**
     * Maps property name to the animator's PropertyValuesHolder array, with the same last-wins
     * rule.
     */
    public final SimpleArrayMap propertyValues = new SimpleArrayMap();

    public static MotionSpec fromResource(Context context, int id) {
        try {
            Animator animator = AnimatorInflater.loadAnimator(context, id);
            if (animator instanceof AnimatorSet) {
                // Only direct children are taken, so a nested AnimatorSet among them fails
                // checkValidAnimator.
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            } else if (animator != null) {
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(animator);
                return fromAnimators(animators);
            } else {
                return null;
            }
        } catch (Exception e) {
            // The IllegalArgumentException from checkValidAnimator also lands here, so callers see
            // null rather than an exception.
            Log.w("MotionSpec", "Can't load animation resource ID #0x" + Integer.toHexString(id), e);
        }
        return null;
    }

    public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
        MotionSpec motionSpec = new MotionSpec();

        for (int i = 0, size = animators.size(); i < size; i++) {
            Animator animator = animators.get(i);
            checkValidAnimator(animator);
            // The cast runs only after checkValidAnimator, which throws first for any other
            // animator type.
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            motionSpec.propertyValues.put(objectAnimator.getPropertyName(), objectAnimator.getValues());
            String propertyName = objectAnimator.getPropertyName();
            long startDelay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            TimeInterpolator interpolator = objectAnimator.getInterpolator();
            // Platform interpolators are swapped for the shared instances; others are kept
            if (interpolator instanceof AccelerateDecelerateInterpolator || interpolator == null) {
                interpolator = InterpolatorMath.accelerateDecelerate;
            } else if (interpolator instanceof AccelerateInterpolator) {
                interpolator = InterpolatorMath.accelerate;
            } else if (interpolator instanceof DecelerateInterpolator) {
                interpolator = InterpolatorMath.decelerate;
            }
            MotionTiming timing = new MotionTiming(startDelay, duration, interpolator);
            motionSpec.timings.put(propertyName, timing);
        }

        return motionSpec;
    }

    private static void checkValidAnimator(Animator animator) {
        if (!(animator instanceof ObjectAnimator)) {
            throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MotionSpec)) {
            return false;
        }
        MotionSpec that = (MotionSpec) o;
        // propertyValues play no part in equality.
        return timings.equals(that.timings);
    }

    @Override
    public int hashCode() {
        return timings.hashCode();
    }

    @Override
    public String toString() {
        // The identity hash in hex tells instances apart even when equals reports them equal.
        return "\n" + MotionSpec.class.getName() + "{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " timings: " + timings +
                "}\n";
    }
}
