/*
 * Reacts to edits in the search box. It shows the clear button only while the box holds text. It
 * runs the search or the history action depending on how the text length compares with a
 * threshold. ignoreNextTextChange sets a one-shot flag that lets the next change update the clear
 * button without running either action.
 */
package ru.pellatec.impl.search.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

final class SearchBoxTextWatcher implements TextWatcher {
    private final Runnable requireSearchRunnable;
    private final Runnable requireSearchHistoryRunnable;
    private final EditText searchBoxEditText;
    private final View clearButton;
    /**
     * Minimum text length at which a search runs instead of history. For example, with 3, "ab"
     * shows history and "abc" starts a search.
     */
    private final int startSearchCharactersCount;
    private boolean shouldIgnoreNextTextChange;

    public SearchBoxTextWatcher(EditText searchBoxEditText, View clearButton,
                                Runnable requireSearchRunnable,
                                Runnable requireSearchHistoryRunnable,
                                int startSearchCharactersCount) {
        this.searchBoxEditText = searchBoxEditText;
        this.clearButton = clearButton;
        this.requireSearchRunnable = requireSearchRunnable;
        this.requireSearchHistoryRunnable = requireSearchHistoryRunnable;
        this.startSearchCharactersCount = startSearchCharactersCount;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length is read from the edit text itself rather than from the callback's sequence.
        // Clear-button visibility is updated even when the change is being ignored.
        if (searchBoxEditText.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        if (!shouldIgnoreNextTextChange) {
            if (searchBoxEditText.getText().length() > 0) {
                final boolean enoughCharactersToStartSearch =
                        searchBoxEditText.getText().length() >= startSearchCharactersCount;
                if (enoughCharactersToStartSearch) {
                    requireSearchRunnable.run();
                } else {
                    requireSearchHistoryRunnable.run();
                }
            } else {
                requireSearchHistoryRunnable.run();
                clearButton.setVisibility(View.GONE);
            }
        }
        // Cleared after every change, ignored or not, so one ignoreNextTextChange call skips
        // exactly one callback.
        shouldIgnoreNextTextChange = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void ignoreNextTextChange() {
        shouldIgnoreNextTextChange = true;
    }
}
