/*
 * Shows a titled list dialog with one row per OrganizationsSortType constant, in declaration
 * order, each labelled with that constant's toString, and passes the tapped constant to the
 * Listener registered through setListener.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.search.OrganizationsSortType;

public final class OrganizationsSortDialogFragment extends DialogFragment {

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final OrganizationsSortType[] sortTypes = OrganizationsSortType.values();
		String[] strOfSort = new String[sortTypes.length];
		// Labels are built in the same order as sortTypes, so the row index the dialog reports
		// maps straight back to the matching constant.
		for (int i=0; i < sortTypes.length; i++){
			strOfSort[i] = sortTypes[i].toString();
		}
		return buildDialog(sortTypes, strOfSort);
    }

    private AlertDialog buildDialog(final OrganizationsSortType[] sortTypes, final String[] strOfSort) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title string is read through the application-wide context from Mobile4geo, while the
        // builder itself uses the hosting activity.
        final Context applicationContext = Mobile4geo.getAppContext();
        builder.setTitle(applicationContext.getString(R.string.sort))
                .setItems(strOfSort, new DialogInterface.OnClickListener() { @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    // With no listener registered, a tap selects nothing and has no other
	                    // effect here.
	                    if (listener != null) {
	                        listener.onSortTypeChosen(sortTypes[which]);
	                    }
	                }});
		return builder.create();
	}

	/**
	 * Receives the sort type whose row the user tapped in the dialog.
	 */
	public interface Listener {

        void onSortTypeChosen(OrganizationsSortType sortType);
	}
}
