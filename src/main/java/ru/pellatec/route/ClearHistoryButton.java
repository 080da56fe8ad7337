/*
 * Provides the history list row that clears the history. inflate builds a Button in code with
 * list-row layout params. setup sets the label and a click handler that only calls
 * RouteSearchHistory.clear; clear blanks the label.
 */
package ru.pellatec.route;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapterElement;
import ru.pellatec.motorcarroute.RouteSearchActivity;
import ru.pellatec.motorcarroute.RouteSearchHistory;

/**
 * Last row of the route search history: a button that deletes the whole history. The activity
 * rebuilds its list itself, as a RouteSearchHistory listener.
 */
public class ClearHistoryButton implements AbstractArrayAdapterElement {

    private final RouteSearchActivity activity;

    public ClearHistoryButton(RouteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isSuitable(View view) {
        // The exact class is compared, so views of a Button subclass are not reused for this row;
        // only a view made by inflate matches.
        return view.getClass() == Button.class;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        // The button is built with the activity as its context, and the given inflater is not
        // used.
        Button button = new Button(activity);
        button.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    public void setup(View view) {
        Button button = (Button) view;
        button.setText(R.string.clear_history);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteSearchHistory.clear();
            }
        });
    }

    /**
     * Only the text is blanked; the click handler set by setup stays until setup runs again.
     */
    @Override
    public void clear(View view) {
        ((Button) view).setText("");
    }
}
