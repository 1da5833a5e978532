/*
 * Hides a FloatingActionButton when a vertical nested scroll leaves downward movement unconsumed,
 * and shows it again when upward movement is left. onStartNestedScroll opts in to vertical scrolls
 * so that onNestedScroll is called, and onNestedScroll picks hide or show from the sign of the
 * unconsumed dy. The animating flag is shared between onNestedScroll and the hide listeners so a
 * hide is not restarted while one runs. From API 14 the view property animator scales and fades
 * the button; below that, the fab_out and fab_in animation resources play over 200 ms.
 */
package com.zenrorel.transport_dk.views;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.zenrorel.transport_dk.R;

/**
 * Hides/shows the floating action button when scrolling up and down.
 */
@SuppressWarnings("MagicNumber")
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();
    private boolean animating = false;

    /**
     * The (Context, AttributeSet) constructor lets a layout attribute name this behavior, and the
     * layout then creates it by reflection.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                                       View directTargetChild, View target, int nestedScrollAxes) {
        // Accepting vertical scrolls is what makes the coordinator deliver onNestedScroll; other
        // axes fall back to the superclass decision.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // dyUnconsumed is the movement the scrolling view could not use itself; a positive value
        // means downward.
        if (dyUnconsumed > 0 && !animating && child.getVisibility() == View.VISIBLE) {
            // User scrolled down and the FAB is currently visible -> hide the FAB
            hide(child);
        } else if (dyUnconsumed < 0 && child.getVisibility() != View.VISIBLE) {
            // User scrolled up and the FAB is currently not visible -> show the FAB
            show(child);
        }
    }

    private void hide(final FloatingActionButton child) {
        // withLayer draws the button through a hardware layer while the scale and alpha animate to
        // zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ViewCompat.animate(child)
                .scaleX(0.0F)
                .scaleY(0.0F)
                .alpha(0.0F)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        // A cancelled hide clears the flag but leaves the button VISIBLE, so the
                        // next downward scroll can hide it again.
                        animating = false;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                        // Visibility changes only at the end, so until then onNestedScroll still
                        // sees VISIBLE and only the animating flag blocks a repeat hide.
                        view.setVisibility(View.INVISIBLE);
                    }

                })
                .start();
        } else {
            Animation anim = AnimationUtils.loadAnimation(child.getContext(), R.anim.fab_out);
            anim.setInterpolator(interpolator);
            // The 200 ms set here overrides any duration in the resource.
            anim.setDuration(200);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // INVISIBLE is set only after the animation finishes. Until then the visibility
                    // check still passes, and the animating flag blocks a second hide.
                    child.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // startAnimation changes only drawing; the real visibility changes in onAnimationEnd.
            child.startAnimation(anim);
        }
    }

    private void show(FloatingActionButton child) {
        // Visibility is set before animating so the scale and fade back to 1 are drawn.
        child.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // setListener(null) clears the hide listener from the view's animator, so a show
            // started during a hide does not end with the button set INVISIBLE.
            ViewCompat.animate(child)
                .scaleX(1.0F)
                .scaleY(1.0F)
                .alpha(1.0F)
                .setInterpolator(interpolator)
                .withLayer()
                .setListener(null)
                .start();
        } else {
            // This path has no listener, so the animating flag is left untouched.
            Animation anim = AnimationUtils.loadAnimation(child.getContext(), R.anim.fab_in);
            anim.setDuration(200);
            anim.setInterpolator(interpolator);
            child.startAnimation(anim);
        }
    }
}
