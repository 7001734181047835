/*
 * Changes a View's visibility at once and then plays a short view animation over it, so shows,
 * hides, slides and rotations look animated. Hide helpers act only on a VISIBLE view and set it
 * GONE before animating; show helpers return early if the view is already VISIBLE, so repeated
 * calls do not replay the animation. Translation values are fractions of the view's own size,
 * where 1 means one full width or height. Overloads with fewer arguments call the fullest variant
 * with default values.
 */
package com.melveren.utillibrary;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class ViewAnimUtil {
    /**
     * Shared by every helper; no method takes a custom duration.
     */
    public static final int DEFAULT_ANIM_DURATION = 280;


    public static void hideViewWithTranslationByX(View view) {
        if (view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.GONE);
            // Moves from its own place to one full width to the left (x from 0 to -1).
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(DEFAULT_ANIM_DURATION);
            view.startAnimation(animation);
        }
    }

    public static void hideViewWithTranslationByY(View view, boolean toBottom) {
        if (view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.GONE);
            // toBottom true slides it down by its own height (y 0 to 1); false slides it up (0 to
            // -1).
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toBottom ? 1 : -1);
            animation.setDuration(DEFAULT_ANIM_DURATION);
            view.startAnimation(animation);
        }
    }

    public static void showViewWithTranslationByX(View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        // Enters from one width to the right, ending at its own place (x 1 to 0).
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DEFAULT_ANIM_DURATION);
        view.startAnimation(animation);
    }

    public static void showViewWithTranslationByY(View view, boolean fromBottom) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        // fromBottom true starts one height below its place, false one height above.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromBottom ? 1 : -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(DEFAULT_ANIM_DURATION);
        view.startAnimation(animation);
    }


    public static void showViewWithAlpha(View view) {
        showViewWithAlpha(view, 1f);
    }

    public static void showViewWithAlpha(View view, float toAlpha) {
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0, toAlpha);
        animation.setDuration(DEFAULT_ANIM_DURATION);
        // Keeps the end alpha after the animation; for example, toAlpha 0.5 leaves the view drawn
        // half transparent.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void hideViewWithAlpha(View view) {
        hideViewWithAlpha(view, null);
    }

    public static void hideViewWithAlpha(View view, Animation.AnimationListener listener) {
        // A null listener is passed through when none is given.
        hideViewWithAlpha(view, listener, 1f);
    }

    public static void hideViewWithAlpha(View view, float fromAlpha) {
        hideViewWithAlpha(view, null, fromAlpha);
    }

    public static void hideViewWithAlpha(View view, Animation.AnimationListener listener, float fromAlpha) {
        if (view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.GONE);
            AlphaAnimation animation = new AlphaAnimation(fromAlpha, 0f);
            animation.setAnimationListener(listener);
            animation.setDuration(DEFAULT_ANIM_DURATION);
            // The view is already GONE, so the fade is not held after it ends.
            animation.setFillAfter(false);
            view.startAnimation(animation);
        }
    }

    public static void oldViewTransitionToTarget(View fromView, View toView) {
        oldViewTransitionToTarget(fromView, toView, true);
    }

    public static void oldViewTransitionToTarget(View fromView, View toView, boolean fromRight) {
        // Acts only when fromView is showing and toView is hidden; in any other state neither view
        // changes.
        if (fromView.getVisibility() == View.GONE || fromView.getVisibility() == View.INVISIBLE || toView.getVisibility() == View.VISIBLE)
            return;
        toView.setVisibility(View.VISIBLE);
        fromView.setVisibility(View.GONE);

        // With fromRight true, the old view leaves to the left (0 to -1) while the new one enters
        // from the right (1 to 0), so both move in the same direction; false mirrors this.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, fromRight ? -1F : 1F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DEFAULT_ANIM_DURATION);
        fromView.startAnimation(animation);

        TranslateAnimation forwardAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromRight ? 1F : -1F, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        forwardAnim.setDuration(DEFAULT_ANIM_DURATION);
        toView.startAnimation(forwardAnim);
    }

    public static void rotateView(View view, int fromDegrees, int toDegrees) {
        RotateAnimation rotateAnim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(DEFAULT_ANIM_DURATION);
        // Keeps the end angle on screen, but a view animation leaves the view's real rotation
        // property unchanged.
        rotateAnim.setFillAfter(true);
        view.startAnimation(rotateAnim);
    }

}
