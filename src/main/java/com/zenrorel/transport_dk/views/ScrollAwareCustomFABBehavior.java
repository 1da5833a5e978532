/*
 * Keeps a FloatingActionMenu clear of snackbars inside a CoordinatorLayout. The layout registers
 * any snackbar as a dependency of the menu. Whenever a snackbar moves or resizes, the menu's
 * translationY is set to the largest upward shift needed by any overlapping snackbar.
 */
package com.zenrorel.transport_dk.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.github.clans.fab.FloatingActionMenu;

import java.util.List;

/**
 * A custom floating action button behavior implementation
 * that moves the menu up above a shown snackbar.
 */

public class ScrollAwareCustomFABBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
	private static final Interpolator interpolator = new FastOutSlowInInterpolator();
	private boolean animating = false;
	
	/**
	 * The (Context, AttributeSet) constructor lets a layout attribute name this behavior, and the
	 * layout then creates it by reflection.
	 */
	public ScrollAwareCustomFABBehavior(Context context, AttributeSet attrs) {
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
		return dependency instanceof Snackbar.SnackbarLayout;
	}

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionMenu child, View dependency) {
		float translationY = getSnackbarOffset(parent, child);
		child.setTranslationY(translationY);
		// Returning false reports that layout size and position were not changed; only translation
		// was set.
		return false;
	}

	private float getSnackbarOffset(CoordinatorLayout parent, final FloatingActionMenu child) {
		List<View> dependencies = parent.getDependencies(child);

		float snackbarOffset = 0.f;
		final int size = dependencies.size();

		for (int i = 0; i < size; i++) {
			final View view = dependencies.get(i);
			if (view instanceof Snackbar.SnackbarLayout && parent.doViewsOverlap(child, view)) {
				// Each offset is zero or negative, so min keeps the largest upward shift. For
				// example, a 48 px snackbar at translationY 0 gives -48, and one slid fully down
				// at translationY 48 gives 0.
				snackbarOffset = Math.min(snackbarOffset, ViewCompat.getTranslationY(view) - view.getHeight());
			}
		}

		return snackbarOffset;
	}

}
