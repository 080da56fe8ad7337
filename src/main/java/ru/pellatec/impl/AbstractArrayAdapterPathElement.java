/*
 * Base for list items drawn with the public transport path layout; clear and setup both look up
 * the two text views again on the row they receive, so the protected fields point at that row, and
 * clear blanks both texts.
 */
package ru.pellatec.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pellatec.R;

public abstract class AbstractArrayAdapterPathElement implements
		AbstractArrayAdapterElement {

	protected TextView pathTime;
	protected TextView moveType;

	public View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.public_transport_path, null, false);
	}

	public void clear(View view) {
		refreshViewReferences(view);

		pathTime.setText("");
		moveType.setText("");
	}

	protected void refreshViewReferences(View view) {
		pathTime = (TextView) view.findViewById(R.id.path_time);
		moveType = (TextView) view.findViewById(R.id.move_type);
	}

	public void setup(View view) {
		refreshViewReferences(view);
	}

}
