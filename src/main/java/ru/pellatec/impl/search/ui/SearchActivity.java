package ru.pellatec.impl.search.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.search.SearchQueriesCompleter;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.impl.search.SearchStoppedException;
import ru.pellatec.impl.search.ui.fragments.SearchResultFragment;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.SpecifyEndPointOnClickListener;
import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.LocationToolKit;
import ru.pellatec.system.SearchTextHolder;
import ru.pellatec.system.SoftKeyboardManager;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.pins.Pin;
import ru.pellatec.view.impl.pins.PinManager;
import ru.pellatec.view.impl.render.RenderControl;

/**
 * The search screen: a search box whose text is searched as it is typed (the search history while
 * it is too short), the results, and the control panel that sorts, filters and puts them on the map.
 */
public class SearchActivity extends CommonActivity implements ControlPanelListener {
    /**
     * Result rows set a route end point instead of opening the found item.
     */
    private static final String SET_CUSTOM_ON_CLICK_LISTENER =
            "ru.pellatec.impl.search.SearchActivity.SET_CUSTOM_ON_CLICK_LISTENER";
    /**
     * Opens the screen on the history and starts the speech recognizer at once.
     */
    private static final String RECOGNIZE_SPEECH =
            "ru.pellatec.impl.search.SearchActivity.RECOGNIZE_SPEECH";
    /**
     * Key of the SearchActivityTemplate extra; without it the screen opens on a default template.
     */
    private static final String BUNDLE_TEMPLATE =
            "ru.pellatec.impl.search.SearchActivity.TEMPLATE";
    /**
     * Matched in onActivityResult; both places must use this constant.
     */
    private static final int SPEECH_RECOGNITION_REQUEST_CODE = 1;
    /**
     * A shorter text shows the search history instead of a search.
     */
    private static final int START_SEARCH_CHARACTERS_COUNT = 3;
    /**
     * The most items that one category of a search holds.
     */
    private static final int QUERY_ITEMS_AMOUNT = 100;

    /**
     * One completer for the screen's lifetime, so stopSearch reaches the search started last,
     * whichever thread runs it.
     */
    private final SearchQueriesCompleter searchQueriesCompleter =
            new SearchQueriesCompleter(DatabaseHelper.instance());
    private EditText searchBoxEditText;
    private SearchBoxTextWatcher searchBoxTextWatcher;
    private SearchingDisplayer searchingDisplayer;

    /**
     * Starts a new search screen on the template; a search screen in route end point mode passes
     * the mode on.
     */
    public static void constructFrom(SearchActivityTemplate template, Activity activity) {
        final Intent intent = new Intent(activity, SearchActivity.class);
        // A search opened from a search in route end point mode stays in that mode.
        if (activity instanceof SearchActivity
                && SET_CUSTOM_ON_CLICK_LISTENER.equals(activity.getIntent().getAction())) {
            intent.setAction(SET_CUSTOM_ON_CLICK_LISTENER);
        }
        intent.putExtra(BUNDLE_TEMPLATE, template);
        activity.startActivity(intent);
    }

    public static void constructForSpeechRecognition(Context context) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.setAction(RECOGNIZE_SPEECH);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // The fragment comes from the layout, so it can be looked up only after setContentView.
        final SearchResultFragment searchResultFragment = (SearchResultFragment)
                getSupportFragmentManager().findFragmentById(R.id.search_result_fragment_in_search_activity);
        // Set before any result is displayed, so every row takes the route end point listener.
        if (SET_CUSTOM_ON_CLICK_LISTENER.equals(getIntent().getAction())) {
            searchResultFragment.setCustomOnClickListenerClass(SpecifyEndPointOnClickListener.class);
        }
        final ControlPanel controlPanel = new ControlPanel(this, findViewById(R.id.control_panel));
        searchingDisplayer = new SearchingDisplayer(new SearchResultDisplayer(searchResultFragment),
                controlPanel);
        controlPanel.addListener(this);

        searchBoxEditText = (EditText) findViewById(R.id.search_box_edittext);
        final View clearButton = findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBoxEditText.setText("");
            }
        });
        // The watcher runs the first runnable for a text of at least START_SEARCH_CHARACTERS_COUNT
        // characters, and the second one for a shorter text.
        searchBoxTextWatcher = new SearchBoxTextWatcher(searchBoxEditText, clearButton,
                new Runnable() {
                    @Override
                    public void run() {
                        search(searchBoxEditText.getText().toString());
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        displayHistory();
                    }
                },
                START_SEARCH_CHARACTERS_COUNT);
        // Added before openWith, whose setText must reach the watcher to start the search or show
        // the history.
        searchBoxEditText.addTextChangedListener(searchBoxTextWatcher);

        // The history stays shown until the recognizer answers, and also when it fails or is
        // cancelled.
        if (RECOGNIZE_SPEECH.equals(getIntent().getAction())) {
            displayHistory();
            startSpeechRecognition();
        } else {
            final SearchActivityTemplate template = getIntent().getParcelableExtra(BUNDLE_TEMPLATE);
            openWith(template != null ? template : new SearchActivityTemplate(true));
        }
    }

    /**
     * A ready result is shown under its text without searching the text again; otherwise setting
     * the text starts its search, or shows the history.
     */
    private void openWith(SearchActivityTemplate template) {
        final SearchResult searchResult = template.getSearchResult();
        if (searchResult != null) {
            // Must come before setText: the change it skips is the one setText makes, and a search
            // started by it would replace the ready result.
            searchBoxTextWatcher.ignoreNextTextChange();
        }
        searchBoxEditText.setText(template.getSearchText());
        // Cursor at the end, so typing adds to the text.
        searchBoxEditText.setSelection(searchBoxEditText.length());
        if (searchResult != null) {
            display(searchResult);
        }
        if (template.shouldShowKeyboardAtNextUpdate()) {
            searchBoxEditText.requestFocus();
            SoftKeyboardManager.show(this);
        }
    }

    private void displayHistory() {
        display(new SearchResultHistoryCreator().create());
    }

    private void display(SearchResult searchResult) {
        searchingDisplayer.display(searchResult, null, LocationToolKit.getUserLocation());
    }

    /**
     * Runs on the pool; a search still running is stopped, and a result whose text is no longer in
     * the box is dropped.
     */
    private void search(final String text) {
        // Stopped on the UI thread before the new task is queued; the stopped search ends in
        // SearchStoppedException.
        searchQueriesCompleter.stopSearch();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a pool thread, so a long search does not block typing.
                    final SearchResult searchResult = searchQueriesCompleter.search(text,
                            QUERY_ITEMS_AMOUNT, Configuration.getFtsManager());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The text check also drops a result that ended before stopSearch
                            // reached it; the box is read on the UI thread only.
                            if (text.equals(searchBoxEditText.getText().toString())) {
                                display(searchResult);
                            }
                        }
                    });
                } catch (SearchStoppedException e) {
                    // A search of a newer text has taken its place.
                }
            }
        });
    }

    private void startSpeechRecognition() {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            // ActivityNotFoundException means no installed app takes the recognizer intent; a
            // toast tells the user, and the screen stays on the history.
            startActivityForResult(intent, SPEECH_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.speech_recognition_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The best match of the recognizer goes into the search box, which searches it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recognition, or one with no data or no matches, leaves the box and the
        // history as they are.
        if (requestCode == SPEECH_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK
                && data != null) {
            final ArrayList<String> matches =
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (matches != null && !matches.isEmpty()) {
                searchBoxEditText.setText(matches.get(0));
                searchBoxEditText.setSelection(searchBoxEditText.length());
            }
        }
    }

    /**
     * The map's search box shows the text last left here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause, not only on destroy, so the text is kept whenever the screen
        // leaves the front.
        SearchTextHolder.setLastSearchQuery(searchBoxEditText.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still running ends in SearchStoppedException and posts nothing to the closed
        // screen.
        searchQueriesCompleter.stopSearch();
    }

    /**
     * The organizations shown, as filtered and sorted, replace the pins on the map, and the map
     * opens on them.
     */
    @Override
    public void onMapButtonPressed() {
        final SearchResult displayedSearchResult = searchingDisplayer.getDisplayedSearchResult();
        final List<Pin> pins = new ArrayList<Pin>();
        Rect envelope = null;
        for (Long organizationId : displayedSearchResult.getPrimaryFoundCategory().getFoundItemsIds()) {
            final Pin pin = Configuration.getPinHash().get(organizationId);
            // Organizations without a pin in the hash are left off the map and out of the
            // envelope.
            if (pin == null) {
                continue;
            }
            // A new pin, so that grouping on the map does not change the pins of the hash.
            pins.add(new Pin(pin.getX(), pin.getY(), organizationId));
            if (envelope == null) {
                // The envelope starts as the first pin's point and grows to take in each further
                // pin: pins at (10, 20) and (30, 60) give left 10, top 20, right 30, bottom 60.
                envelope = new Rect(pin.getX(), pin.getY(), pin.getX(), pin.getY());
            } else {
                envelope.union(pin.getX(), pin.getY());
            }
        }
        final PinManager pinManager = MapView.getOrganizationsPinManager();
        // The earlier pins go first, so only this search's organizations stay on the map.
        pinManager.removeAll();
        pinManager.display(searchBoxEditText.getText().toString(), pins);
        // With no pins the viewport stays where it was, though the old pins are removed.
        if (envelope != null) {
            // Twice the pins' envelope, so no pin lies on the edge of the screen.
            RectToolkit.scale(envelope, 2.0);
            MapView.getViewPort().showEnvelope(envelope);
        }
        // Redraws the map, so the new pins and viewport show.
        RenderControl.invalidate();

        final Intent intent = new Intent(this, MapActivity.class);
        // An existing map screen is brought to the front and takes the intent in onNewIntent
        // instead of a new instance being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The same string as MapActivity.INTENT_SHOW_LAST_POSITION; the two must stay equal.
        intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
        startActivity(intent);
    }

    @Override
    public void onDisplayOptionsChanged() {
    }

    @Override
    public void onFilterButtonEnablingChanged(boolean enabled) {
    }
}
