/*
 * Puts a single centered line of text into a list that holds AbstractArrayAdapterElement items,
 * next to other element types. inflate builds the TextView in code, setup writes the text and
 * clear blanks it. isSuitable accepts a recycled view only if it is exactly a TextView.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapterElement;

/**
 * Сей класс используется для того, чтобы помещать в ListView TextView с каким-то текстом внутри, работая при этом с ним, как с элементом AbstractArrayAdapter.
 */
public class TextAbstractArrayAdapterElement implements AbstractArrayAdapterElement {
    private final Context appContext;
    private final int routeSearchActivityListHeaderPaddings;

    private final String text;

    public TextAbstractArrayAdapterElement(String text) {
        this.appContext = Mobile4geo.getAppContext();

        this.text = text;
        // getDimension returns pixels as a float; the cast truncates it, so for example 12.75
        // becomes 12.
        this.routeSearchActivityListHeaderPaddings = (int) appContext.getResources().getDimension(R.dimen.route_search_activity_list_header_paddings);
    }

    @Override
    public boolean isSuitable(View view) {
        // The check uses exact class equality, so subclasses of TextView and the rows of other
        // elements are never reused here.
        return view.getClass() == TextView.class;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        TextView orderMessage = new TextView(appContext);
        orderMessage.setTextColor(Color.BLACK);
        orderMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        orderMessage.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // AbsListView layout params are what a ListView expects for its rows. The row spans the
        // full width and is as tall as its text plus padding.
        orderMessage.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        orderMessage.setPadding(0, routeSearchActivityListHeaderPaddings, 0, routeSearchActivityListHeaderPaddings);

        return orderMessage;
    }

    @Override
    public void setup(View view) {
        ((TextView) view).setText(text);
    }

    /**
     * The view is cast without a check, so it must be one that passed isSuitable or came from
     * inflate.
     */
    @Override
    public void clear(View view) {
        ((TextView) view).setText("");
    }
}
