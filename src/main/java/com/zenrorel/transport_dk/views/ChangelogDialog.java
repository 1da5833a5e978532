package com.zenrorel.transport_dk.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class ChangelogDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Inflated with a null parent because the dialog, not a layout root, hosts this view.
		ChangeLogRecyclerView changeLogRecyclerView = (ChangeLogRecyclerView) ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131427368, null);
		
		// The button listener only dismisses; nothing else happens when the dialog closes.
		return new AlertDialog.Builder(getActivity(), 2131755015)
				       .setTitle(2131689536)
				       .setView(changeLogRecyclerView)
				       .setPositiveButton(2131689604, (dialog, which) -> dialog.dismiss())
				       .create();
	}
}
