/*
 * Callback receiving the clicked view together with the search query tied to the click.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.view.View;

import ru.pellatec.impl.history.SearchQuery;

public abstract class OnSearchQueryClickListener {
    public abstract void onClick(View view, SearchQuery searchQuery);
}
