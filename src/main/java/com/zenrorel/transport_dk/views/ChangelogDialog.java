/*
 * Builds a themed alert dialog whose body is a changelog list inflated from a layout, with a title
 * and one OK button that dismisses it.
 */
package com.zenrorel.transport_dk.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.zenrorel.transport_dk.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class ChangelogDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The layout's root must be a ChangeLogRecyclerView or this cast throws; it is inflated
		// without a parent because the AlertDialog takes it as its content view.
		ChangeLogRecyclerView changeLogRecyclerView = (ChangeLogRecyclerView) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_changelog, null);
		
		return new AlertDialog.Builder(getActivity(), R.style.AppTheme_ChangelogDialog)
				       .setTitle(R.string.changelog_title)
				       .setView(changeLogRecyclerView)
				       .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
				       .create();
	}
}
