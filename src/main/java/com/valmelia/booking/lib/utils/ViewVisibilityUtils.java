/*
 * Animates views open and closed by driving their layout height with a ValueAnimator, and also
 * switches plain visibility. expand and collapse both go through animate. animate sets the height
 * on each frame before the caller's listener sees it, and hides the view once a collapse reaches
 * zero.
 */
package com.valmelia.booking.lib.utils;

import android.animation.ValueAnimator;
import android.view.View;

public class ViewVisibilityUtils {

    /** Grows the view from nothing to its measured height, telling the listener each step. */
    public static void expand(View view, ValueAnimator.AnimatorUpdateListener listener) {
        // The parent's current width is used exactly and the height is left free, so the measured
        // height is the full content height. The parent must already be laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Setting height 0 before the view becomes visible keeps it from flashing at full size
        // before the first frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        animate(view, 0, view.getMeasuredHeight(), listener);
    }

    /** Shrinks the view to nothing, telling the listener each step, and then hides it. */
    public static void collapse(View view, ValueAnimator.AnimatorUpdateListener listener) {
        animate(view, view.getHeight(), 0, listener);
    }

    private static void animate(View view, int from, int to, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(animation -> {
            // The height ends fixed at the target pixel value, for example 240 after expanding to
            // a measured 240.
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
            // Only a collapse hides the view, and only on its last frame.
            if (to == 0 && animation.getAnimatedFraction() == 1f) {
                view.setVisibility(View.GONE);
            }
        });
        // This listener is added after the height listener, so the caller sees each frame after
        // the height was set.
        animator.addUpdateListener(listener);
        animator.start();
    }

    public static void show(View view) {
        setVisible(view, true);
    }

    public static void hide(View view) {
        setVisible(view, false);
    }

    public static void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no room.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
