/*
 * Carries the start-up state for the search screen between components: the query text, whether the
 * soft keyboard should open at the next update, and an optional prepared search result. The three
 * shorter constructors all delegate to the full one. The full constructor turns a null text into
 * an empty string, so getSearchText never returns null. Instances are flattened into a Parcel, and
 * CREATOR rebuilds them by reading the fields back in the order they were written.
 */
package ru.pellatec.impl.search.ui;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pellatec.impl.search.SearchResult;

public final class SearchActivityTemplate implements Parcelable {
    private final String searchText;
    private final boolean showKeyboardAtNextUpdate;
    private final SearchResult searchResult;

    @SuppressWarnings("BooleanParameter")
    public SearchActivityTemplate(boolean showKeyboardAtNextUpdate) {
        this(null, showKeyboardAtNextUpdate, null);
    }

    @SuppressWarnings("BooleanParameter")
    public SearchActivityTemplate(String searchText, boolean showKeyboardAtNextUpdate) {
        this(searchText, showKeyboardAtNextUpdate, null);
    }

    @SuppressWarnings("BooleanParameter")
    public SearchActivityTemplate(boolean showKeyboardAtNextUpdate, SearchResult searchResult) {
        this(null, showKeyboardAtNextUpdate, searchResult);
    }

    @SuppressWarnings("BooleanParameter")
    public SearchActivityTemplate(String searchText,
                                  boolean showKeyboardAtNextUpdate,
                                  SearchResult searchResult) {
        if (searchText != null) {
            this.searchText = searchText;
        } else {
            this.searchText = "";
        }
        this.showKeyboardAtNextUpdate = showKeyboardAtNextUpdate;
        this.searchResult = searchResult;

    }

    public String getSearchText() {
        return searchText;
    }

    @SuppressWarnings("BooleanParameter")
    public boolean shouldShowKeyboardAtNextUpdate() {
        return showKeyboardAtNextUpdate;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchText);
        // The boolean is written as a single byte, 1 for true and 0 for false, and
        // createFromParcel treats any non-zero byte as true.
        dest.writeByte((byte) (showKeyboardAtNextUpdate ? 1 : 0));
        dest.writeValue(searchResult);
    }

    public static final Creator<SearchActivityTemplate>
            CREATOR = new Creator<SearchActivityTemplate>() {
        @Override
        public SearchActivityTemplate createFromParcel(Parcel source) {
            // Fields are read in exactly the write order of string, byte, value. Changing the
            // order on only one side would misread every field after the change.
            return new SearchActivityTemplate(source.readString(), source.readByte() != 0,
                    (SearchResult) source.readValue(null));
        }

        @Override
        public SearchActivityTemplate[] newArray(int size) {
            return new SearchActivityTemplate[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
