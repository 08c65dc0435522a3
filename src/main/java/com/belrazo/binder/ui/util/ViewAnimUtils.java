package com.belrazo.binder.ui.util;

import android.animation.Animator;
import android.view.View;

public class ViewAnimUtils {

    /**
     * Whatever visibility is passed, this listener sets GONE when an animation ends. It is
     * attached only when visibility is GONE and translationY is non-zero.
     */
    public static void animateVisibility(View target, int translationY, int visibility) {
        animateVisibility(target, translationY, visibility,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    public static void animateVisibility(View target, int translationY, int visibility, Animator.AnimatorListener listener) {
        if (target != null) {
            // Only GONE is tested. Any other value, including INVISIBLE, shows the view.
            if (visibility == View.GONE) {
                // With no offset there is nothing to animate, so the view is hidden at once.
                if (translationY == 0) {
                    target.setVisibility(View.GONE);
                } else {
                    target.animate()
                            .translationY(translationY)
                            .setDuration(400);

                    // the listener hides the view once the animation ends
                    target.animate().setListener(listener);
                }
            } else {
                target.animate()
                        .translationY(translationY)
                        .setDuration(400);

                // clear gone listener to prevent making view invisible
                target.animate().setListener(null);

                // Shown before the 400 ms slide finishes, so the movement is visible.
                target.setVisibility(View.VISIBLE);
            }
        }
    }
}
