/*
 * Feeds list rows from items that each build their own view: getView reuses the recycled row only
 * when the item accepts it, and otherwise the item inflates a fresh one.
 */
package ru.pellatec.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class AbstractArrayAdapter extends ArrayAdapter<AbstractArrayAdapterElement> {

	private LayoutInflater inflater;

	public AbstractArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractArrayAdapterElement element = getItem(position);
		View view;

		if (convertView != null && element.isSuitable(convertView)) {
			view = convertView;
		} else {
			view = element.inflate(inflater);
		}
		// Clearing first wipes any text left by whichever item used a recycled row last.
		element.clear(view);
		element.setup(view);

		return view;
	}

}
