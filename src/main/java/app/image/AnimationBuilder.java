/*
 * Builds float property animations for Android views and groups them into animator sets that play
 * together or one after another. Every animator-building overload funnels into createAnimator, and
 * every set-building overload funnels into playListWithDuration or playArrayWithDurationAndDelay.
 * Each animator gets a ViewAnimatorListener that forwards callbacks to an optional caller listener
 * and can snap a property group back when the animation ends. The lazily created shared instance
 * keeps the most recently built animator and set in public fields, and the listener also
 * overwrites the set field.
 */
package app.image;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.List;

public class AnimationBuilder {
    public static final String
            ALPHA = "alpha",
            ROTATION = "rotation",
            ROTATION_X = "rotationX",
            ROTATION_Y = "rotationY",
            SCALE_X = "scaleX",
            SCALE_Y = "scaleY",
            TRANSLATE = "translate",
            PROPERTY_X = "X",
            PROPERTY_Y = "Y";
    /**
     * Created on first getInstance call. Every factory alias returns this same object, so its
     * animator and animatorSet fields hold whatever any caller built last.
     */
    public static AnimationBuilder instance;
    /**
     * Replaced by every set-building call and by the end-of-animation restore in
     * ViewAnimatorListener.
     */
    public AnimatorSet animatorSet;
    /**
     * Replaced by every createAnimator call, including the zero-duration animators built during a
     * restore.
     */
    public ObjectAnimator animator;

    public static AnimationBuilder getInstance() {
        if (instance == null) {
            instance = new AnimationBuilder();
        }

        return instance;
    }

    public static AnimationBuilder builder() { return getInstance(); }
    public static AnimationBuilder create() { return getInstance(); }
    public static AnimationBuilder instance() { return getInstance(); }
    public AnimatorSet playTogether(boolean together, ObjectAnimator... a) { return playArray(together, a); }
    public AnimatorSet combine(boolean together, ObjectAnimator... a) { return playArray(together, a); }
    public AnimatorSet animate(boolean together, ObjectAnimator... a) { return playArray(together, a); }
    public AnimatorSet createAnimatorSet(boolean together, ObjectAnimator... a) { return playArray(together, a); }
    public ObjectAnimator objectAnimator(View v, String p, long d, float... values) { return animate(v, p, d, values); }
    /**
     * Animates whatever property p names, which need not be Y.
     */
    public ObjectAnimator translateY(View v, String p, long d, float... values) { return animate(v, p, d, values); }
    public ObjectAnimator animateFloat(View v, String p, long d, float... values) { return animate(v, p, d, values); }
    public ObjectAnimator createSlideAnimation(View v, String p, long d, float... values) { return animate(v, p, d, values); }
    public ObjectAnimator createAnimator(View v, String p, long d, float... values) { return animate(v, p, d, values); }
    public ObjectAnimator animateFloatWithListener(View v, String p, long d, Animator.AnimatorListener l, float... values) { return animateWithListener(v, p, d, l, values); }

    public AnimatorSet playList(boolean together, List<Animator> animators) {
        return playListWithDuration(together, 0, animators);
    }

    /**
     * A duration of 0 or less leaves each child animator with its own duration. A positive value
     * overrides every child, so 200 with children of 100 and 500 makes both run 200 ms.
     */
    public AnimatorSet playListWithDuration(boolean together, long duration, List<Animator> animators) {
        animatorSet = new AnimatorSet();
        if (together) {
            animatorSet.playTogether(animators);
        } else {
            animatorSet.playSequentially(animators);
        }

        if (duration > 0) {
            animatorSet.setDuration(duration);
        }

        return animatorSet;
    }

    public AnimatorSet playArray(boolean together, ObjectAnimator... objectAnimators) {
        return playArrayWithDurationAndDelay(together, 0, false, 0, objectAnimators);
    }

    public AnimatorSet playArrayWithDelay(boolean together, boolean hasDelay, long delay, ObjectAnimator... objectAnimators) {
        return playArrayWithDurationAndDelay(together, 0, hasDelay, delay, objectAnimators);
    }

    /**
     * The start delay is applied only when hasDelay is true, so a delay passed with hasDelay false
     * is ignored.
     */
    public AnimatorSet playArrayWithDurationAndDelay(boolean together, long duration, boolean hasDelay, long delay, ObjectAnimator... objectAnimators) {
        animatorSet = new AnimatorSet();
        if (together) {
            animatorSet.playTogether(objectAnimators);
        } else {
            animatorSet.playSequentially(objectAnimators);
        }

        if (duration > 0) {
            animatorSet.setDuration(duration);
        }

        if (hasDelay) {
            animatorSet.setStartDelay(delay);
        }

        return animatorSet;
    }

    public ObjectAnimator animate(View view, String property, long duration, float... values) {
        // ValueAnimator.REVERSE is passed as the repeat mode but has no effect, because
        // createAnimator applies the mode only when repeatCount is above zero.
        return createAnimator(view, property, duration, false, 0, ValueAnimator.REVERSE, null, values);
    }

    public ObjectAnimator animateFlag(View view, String property, long duration, boolean flag, float... values) {
        return createAnimator(view, property, duration, flag, 0, ValueAnimator.REVERSE, null, values);
    }

    public ObjectAnimator animateWithListenerFlag(View view, String property, long duration, boolean flag, Animator.AnimatorListener animatorListener, float... values) {
        return createAnimator(view, property, duration, flag, 0, ValueAnimator.REVERSE, animatorListener, values);
    }

    public ObjectAnimator animateRepeatNoListener(View view, String property, long duration, boolean flag, int repeatCount, int repeatMode, float... values) {
        return createAnimator(view, property, duration, flag, repeatCount, repeatMode, null, values);
    }

    public ObjectAnimator animateWithListener(View view, String property, long duration, Animator.AnimatorListener animatorListener, float... values) {
        return createAnimator(view, property, duration, false, 0, ValueAnimator.REVERSE, animatorListener, values);
    }

    /**
     * With repeatCount 2, duration 300 and values 0f, 1f in REVERSE mode, the view runs 0 to 1, 1
     * to 0, then 0 to 1, for 900 ms in all.
     */
    public ObjectAnimator animateRepeatWithListener(View view, String property, long duration, int repeatCount, int repeatMode, Animator.AnimatorListener animatorListener, float... values) {
        return createAnimator(view, property, duration, false, repeatCount, repeatMode, animatorListener, values);
    }

    private ObjectAnimator createAnimator(View view, String property, long duration, boolean currentStateToAnchor, int repeatCount, int repeatMode, Animator.AnimatorListener animatorListener, float... values) {
        // If values holds a single float, ObjectAnimator starts from the property's current value.
        // The chained setDuration returns the same animator, so it can be stored directly.
        animator = ObjectAnimator.ofFloat(view, property, values).setDuration(duration);

        if (repeatCount > 0) {
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(repeatMode);
        }

        if (animatorListener != null) {
            // With the anchor flag set, a listener constructor that records the view's current X
            // and Y is chosen, so the restore step has a position to return to.
            if (currentStateToAnchor) {
                animator.addListener(new ViewAnimatorListener(view, property, true, animatorListener));
            } else {
                animator.addListener(new ViewAnimatorListener(view, property, animatorListener));
            }
        } else {
            if (currentStateToAnchor) {
                animator.addListener(new ViewAnimatorListener(view, property, true));
            } else {
                animator.addListener(new ViewAnimatorListener(view, property));
            }
        }

        // Replaces ValueAnimator's default accelerate-decelerate timing with constant speed.
        animator.setInterpolator(new LinearInterpolator());

        return animator;
    }

    /**
     * Declared as an inner class rather than a static one, so it can reach the builder's
     * playArray, animate and animatorSet while restoring.
     */
    public class ViewAnimatorListener implements Animator.AnimatorListener {
        public View view;
        public String propertyName;
        public Animator.AnimatorListener wrappedListener;
        /**
         * Set only by the constructors taking a boolean, which createAnimator uses when
         * currentStateToAnchor is true.
         */
        public boolean restoreOnEnd;
        public float startX;
        public float startY;

        public ViewAnimatorListener(View view, String propertyName) {
            this.view = view;
            this.propertyName = propertyName;
        }

        public ViewAnimatorListener(View view, String propertyName, Animator.AnimatorListener animatorListener) {
            this.view = view;
            this.propertyName = propertyName;
            this.wrappedListener = animatorListener;
        }

        public ViewAnimatorListener(View view, String propertyName, boolean restoreOnEnd) {
            this.view = view;
            this.propertyName = propertyName;
            this.restoreOnEnd = restoreOnEnd;
            // The position is captured when the listener is built inside createAnimator, not when
            // the animation starts. If the view moves between building and starting, the restore
            // returns it to the build-time position.
            startX = view.getX();
            startY = view.getY();
        }

        public ViewAnimatorListener(View view, String propertyName, boolean restoreOnEnd, Animator.AnimatorListener animatorListener) {
            this.view = view;
            this.propertyName = propertyName;
            this.restoreOnEnd = restoreOnEnd;
            this.wrappedListener = animatorListener;
            startX = view.getX();
            startY = view.getY();
        }

        @Override
        public void onAnimationStart(Animator animator) {
            if (wrappedListener != null)
                wrappedListener.onAnimationStart(animator);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The caller's listener is notified before the restore, so it sees the property values
            // the animation finished with.
            if (wrappedListener != null)
                wrappedListener.onAnimationEnd(animator);

            // Snap the animated property group back once the animation has ended
            if (restoreOnEnd) {
                // Any one property in a group resets the whole group. ALPHA, ROTATION and any
                // other property name are never restored.
                if (propertyName.equals(PROPERTY_X) || propertyName.equals(PROPERTY_Y) || propertyName.equals(TRANSLATE)) {
                    // Zero-duration animators with equal start and end values jump the view
                    // straight to the captured position. They are built through animate, which
                    // passes false for the anchor flag, so their own listeners never trigger
                    // another restore.
                    animatorSet = playArray(true, animate(view, PROPERTY_X, 0, startX, startX), animate(view, PROPERTY_Y, 0, startY, startY));
                    animatorSet.start();
                } else if (propertyName.equals(ROTATION_X) || propertyName.equals(ROTATION_Y)) {
                    // Both rotation axes go back to 0 degrees, whatever their values were before
                    // the animation.
                    animatorSet = playArray(true, animate(view, ROTATION_X, 0, 0, 0), animate(view, ROTATION_Y, 0, 0, 0));
                    animatorSet.start();
                } else if (propertyName.equals(SCALE_X) || propertyName.equals(SCALE_Y)) {
                    // Scale returns to 1 on both axes, not to any scale the view had before the
                    // animation.
                    animatorSet = playArray(true, animate(view, SCALE_X, 0, 1, 1), animate(view, SCALE_Y, 0, 1, 1));
                    animatorSet.start();
                }
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (wrappedListener != null)
                wrappedListener.onAnimationCancel(animator);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            if (wrappedListener != null)
                wrappedListener.onAnimationRepeat(animator);
        }
    }
}
