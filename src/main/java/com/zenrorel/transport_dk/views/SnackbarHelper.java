package com.zenrorel.transport_dk.views;

import android.content.Context;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;

/**
 * Style the snackbar
 */

@SuppressWarnings("MagicNumber")
public class SnackbarHelper {
	public static void styleSnackbar(Snackbar snackbar, Context context) {
		// Set the action button text color
		snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action));
		
		// Set the background and the message text color
		View view = snackbar.getView();
		// getColor(int) is deprecated from API 23 but still resolves the color without a theme.
		view.setBackgroundColor(context.getResources().getColor(R.color.snackbar_background));
		// Looks up the design library's own message id; this cast fails if that view is not a
		// TextView.
		TextView text = (TextView) view.findViewById(R.id.snackbar_text);
		// Text is always white, whatever the background resource is.
		text.setTextColor(Color.WHITE);
	}
}
