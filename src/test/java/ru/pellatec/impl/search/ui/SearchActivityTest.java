/*
 * Drives SearchActivity on the sample town from each screen that opens it: the index screen, the
 * directory, the map, speech input and the route chooser. Robolectric records starts instead of
 * running them, so started rebuilds each SearchActivity from the last intent its opener started.
 * Results are shown some time after the text is set, so type and waitForResult poll the main
 * looper until the list gets a new adapter. rows, ids and names read only FoundItem rows, which
 * leaves out the category header.
 */
package ru.pellatec.impl.search.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.pellatec.Actions;
import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.SampleTown;
import ru.pellatec.TagGroupActivity;
import ru.pellatec.impl.history.SearchHistory;
import ru.pellatec.impl.history.SearchQuery;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.RouteSearchActivity;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.MapView;

@RunWith(AppTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        SampleTown.load();
        SearchHistory.setContext(RuntimeEnvironment.getApplication());
        // Clears the history shared across tests, so the only past queries are those a test adds
        // itself.
        SearchHistory.clear();
    }

    @Test
    public void searchesTheTypedTextByCategory() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.search_box_edittext).performClick();
        SearchActivity search = started(index);

        type(search, "bakery");
        // Ids are compared in the order the list shows them.
        assertEquals(Arrays.asList(601L, 604L), ids(search));
        type(search, "harbour");
        assertEquals(Arrays.asList(602L), ids(search));
        // For "harbour", the category header counts one street and two addresses, besides
        // organization 602 listed as a row.
        assertEquals(Arrays.asList(search.getString(R.string.found_in_streets) + " 1",
                search.getString(R.string.found_in_addresses) + " 2"), categories(search));

        search.findViewById(R.id.clear_button).performClick();
        assertEquals("", box(search).getText().toString());
        assertTrue(rows(search).isEmpty());
    }

    @Test
    public void listsPastQueriesAndSearchesOneOnATap() throws Exception {
        // Added before the screen opens, so the empty box lists it as a past query.
        SearchHistory.addSearchQuery(new SearchQuery("harbour"));
        TagGroupActivity directory = Robolectric.buildActivity(TagGroupActivity.class).setup().get();
        shadowOf(directory).clickMenuItem(R.id.search);
        SearchActivity search = started(directory);
        assertEquals(Arrays.asList("harbour"), names(search));
        type(search, "ha");
        // "ha" is a prefix of the saved query, which stays listed.
        assertEquals(Arrays.asList("harbour"), names(search));

        tap(search, 0);
        // Tapping a past query starts a fresh SearchActivity for it; passing null to waitForResult
        // lets any adapter count as the result.
        SearchActivity again = started(search);
        waitForResult(again, null);
        assertEquals("harbour", box(again).getText().toString());
        // Searching the query again finds organization 602, as typing it did.
        assertEquals(Arrays.asList(602L), ids(again));
    }

    @Test
    public void opensAFoundOrganizationStreetOrTag() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(MapActivity.INTENT_SHOW_LAST_POSITION)).setup().get();
        map.findViewById(R.id.map_search_edittext).performClick();
        SearchActivity search = started(map);

        type(search, "harbour");
        tap(search, 0);
        Intent shown = shadowOf(search).getNextStartedActivity();
        assertEquals(MapActivity.INTENT_SHOW_ORGANIZATION, shown.getAction());
        // The organization intent is built into a new MapActivity, which must show the cafe's name
        // once the looper is idle.
        map = Robolectric.buildActivity(MapActivity.class, shown).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(map, "Harbour Cafe"));

        ((ViewGroup) list(search).getAdapter().getView(0, null, list(search))).getChildAt(0).performClick();
        SearchActivity streets = started(search);
        tap(streets, 0);
        assertEquals(MapActivity.class.getName(),
                shadowOf(streets).getNextStartedActivity().getComponent().getClassName());
        // map is now the MapActivity built for the organization, and its search box holds the
        // chosen street's label.
        assertEquals("ul. Harbour (g. Sampletown)",
                ((EditText) map.findViewById(R.id.map_search_edittext)).getText().toString());

        // The first search screen is reused: its box is retyped and the tag row is tapped.
        type(search, "bakeries");
        tap(search, 0);
        SearchActivity tag = started(search);
        assertEquals("Bakeries", box(tag).getText().toString());
        assertEquals(Arrays.asList(601L), ids(tag));
    }

    @Test
    public void aStreetOrAnAddressIsFoundAgainByItsLabelFromTheMapsSearchBoxOrTheHistory() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(MapActivity.INTENT_SHOW_LAST_POSITION)).setup().get();
        map.findViewById(R.id.map_search_edittext).performClick();
        SearchActivity search = started(map);
        type(search, "castle");
        tap(search, 0);
        map.findViewById(R.id.map_search_edittext).performClick();
        // Reopening search from the map's box, which now holds the street's label, finds just that
        // street again.
        SearchActivity again = started(map);
        waitForResult(again, null);
        assertEquals(Arrays.asList("ul. Castle (g. Sampletown)"), names(again));

        type(search, "church 1");
        tap(search, 0);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.search_box_edittext).performClick();
        SearchActivity history = started(index);
        List<String> labels = names(history);
        // The history lists the newest query first.
        assertEquals(Arrays.asList("ul. Church, 1 (g. Sampletown)", "ul. Castle (g. Sampletown)"), labels);
        for (int row = 0; row < labels.size(); row++) {
            tap(history, row);
            SearchActivity fromHistory = started(history);
            waitForResult(fromHistory, null);
            // Each label searched again from the history finds exactly the item it names.
            assertEquals(Arrays.asList(labels.get(row)), names(fromHistory));
        }
    }

    @Test
    public void sortsAndFiltersTheOrganizationsAndPutsThemOnTheMap() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Places the user at organization 604's map point, converted to latitude and longitude for
        // the simulated GPS fix.
        double[] at604 = EPSGConverter.epsg3395To4326(2063250, 5199920);
        Location user = new Location(LocationManager.GPS_PROVIDER);
        user.setLatitude(at604[0]);
        user.setLongitude(at604[1]);
        user.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(user);

        MapActivity map = Robolectric.buildActivity(MapActivity.class,
                new Intent(MapActivity.INTENT_SHOW_LAST_POSITION)).setup().get();
        map.findViewById(R.id.map_search_edittext).performClick();
        SearchActivity search = started(map);
        type(search, "bakery");
        assertEquals(Arrays.asList(601L, 604L), ids(search));

        search.findViewById(R.id.sort_button).performClick();
        ShadowLooper.idleMainLooper();
        // Item 1 of the sort dialog puts 604, where the user stands, before 601.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(604L, 601L), ids(search));

        search.findViewById(R.id.filters_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> offered = Arrays.asList(shadowOf(filters).getItems());
        assertTrue(offered.contains(OrganizationsFilter.HasWebSite.toString()));
        // Choosing the works-at filter opens a time picker; with 7:30 set and both dialogs
        // confirmed, only 604 is left.
        shadowOf(filters).clickOnItem(offered.indexOf(OrganizationsFilter.WorksAt.toString()));
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(604L), ids(search));

        search.findViewById(R.id.map_button).performClick();
        assertEquals(MapActivity.INTENT_SHOW_LAST_POSITION, shadowOf(search).getNextStartedActivity().getAction());
        // Both centre coordinates equal 604's point, which is the only organization left and also
        // where the user stands.
        assertEquals(2063250, MapView.getViewPort().getCurrentView().centerX());
        assertEquals(5199920, MapView.getViewPort().getCurrentView().centerY());
    }

    @Test
    public void directoryListsTagGroupsAndATagsOrganizations() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.directory_layout).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        TagGroupActivity directory = Robolectric.buildActivity(TagGroupActivity.class, intent).setup().get();
        ListView tree = (ListView) directory.findViewById(R.id.main_view);
        assertEquals("[Food and drink, Services]", items(tree));

        // Clicking positions 0 and then 1 expands Food and drink and then its Cafes and bakeries
        // group. The Bakeries item, now at position 2, opens a search of that tag.
        tree.performItemClick(null, 0, 0);
        tree.performItemClick(null, 1, 1);
        assertEquals("[Food and drink, Cafes and bakeries, Bakeries, Cafes, Nightlife, Services]", items(tree));
        tree.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(601L), ids(started(directory)));
    }

    @Test
    public void searchesWhatTheSpeechRecognizerHeard() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.speech_button).performClick();
        SearchActivity search = started(index);
        // The screen opened by the speech button starts the recognizer for a result straight away.
        Intent recognize = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());

        ListAdapter before = list(search).getAdapter();
        shadowOf(search).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("apteka", "after"))));
        waitForResult(search, before);
        assertEquals(Arrays.asList(603L), ids(search));
    }

    @Test
    public void setsRouteEndsFromFoundItems() throws Exception {
        // Route ends are kept by the shared route manager, so they are reset before this test
        // checks them.
        MapView.getRouteManager().getRouteConditions().reset();
        RouteSearchActivity route = Robolectric.buildActivity(RouteSearchActivity.class).setup().get();

        route.findViewById(R.id.start_point_button).performClick();
        SearchActivity search = searchFromChooser(route);
        type(search, "harbour 5");
        tap(search, 0);
        assertEquals(501L, MapView.getRouteManager().getRouteConditions().getStart().getFoundItemId());
        // Picking an address for the start sets it and starts no other screen.
        assertNull(shadowOf(search).getNextStartedActivity());

        route.findViewById(R.id.finish_point_button).performClick();
        search = searchFromChooser(route);
        type(search, "bakeries");
        tap(search, 0);
        SearchActivity tag = started(search);
        waitForResult(tag, null);
        // The tag search's first organization becomes the finish, and the route search action is
        // then started.
        tap(tag, 0);
        assertEquals(601L, MapView.getRouteManager().getRouteConditions().getFinish().getFoundItemId());
        assertEquals(Actions.RUN_FIND_ROUTE_ASYNC_TASK, shadowOf(tag).getNextStartedActivity().getAction());
    }

    // helpers

    static SearchActivity searchFromChooser(RouteSearchActivity route) {
        // Idles so the selection dialog opened by the button is shown; its item 2 leads to search.
        ShadowLooper.idleMainLooper();
        ListView methods = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_selection_methods);
        methods.performItemClick(null, 2, 2);
        return started(route);
    }

    static String items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf keeps a null item readable as "null".
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items.toString();
    }

    static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Searches the whole window for views whose text contains the given text, ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static SearchActivity started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the last start was a SearchActivity; its intent then builds and sets up a
        // real one.
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    static EditText box(SearchActivity search) {
        return (EditText) search.findViewById(R.id.search_box_edittext);
    }

    static ListView list(SearchActivity search) {
        return (ListView) search.findViewById(R.id.found_items_listview);
    }

    /** Types the text and waits until the screen shows a new result. */
    static void type(SearchActivity search, String text) throws InterruptedException {
        // Keeps the adapter from before typing, so that a replaced adapter marks the new result.
        ListAdapter before = list(search).getAdapter();
        box(search).setText(text);
        waitForResult(search, before);
    }

    static void waitForResult(SearchActivity search, ListAdapter before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The do-while loop idles the looper at least once before checking, then polls every 10 ms
        // for up to 10 seconds.
        do {
            ShadowLooper.idleMainLooper();
            // Compared by identity: only a new adapter counts, not changes inside the same one.
            if (list(search).getAdapter() != before) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no result shown");
    }

    static List<FoundItem> rows(SearchActivity search) {
        ListAdapter adapter = list(search).getAdapter();
        List<FoundItem> rows = new ArrayList<FoundItem>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header rows and any other items are skipped, keeping only FoundItem rows.
            if (adapter.getItem(i) instanceof FoundItem) {
                rows.add((FoundItem) adapter.getItem(i));
            }
        }
        return rows;
    }

    static List<Long> ids(SearchActivity search) {
        List<Long> ids = new ArrayList<Long>();
        for (FoundItem row : rows(search)) {
            ids.add(row.getId());
        }
        return ids;
    }

    static List<String> names(SearchActivity search) {
        List<String> names = new ArrayList<String>();
        for (FoundItem row : rows(search)) {
            names.add(row.getName());
        }
        return names;
    }

    /** The category titles above the rows, with their counts. */
    static List<String> categories(SearchActivity search) {
        // The category header is the list's first view; each of its children holds one category's
        // title and count.
        ViewGroup header = (ViewGroup) list(search).getAdapter().getView(0, null, list(search));
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < header.getChildCount(); i++) {
            titles.add(((TextView) header.getChildAt(i).findViewById(R.id.text)).getText() + " "
                    + ((TextView) header.getChildAt(i).findViewById(R.id.count)).getText());
        }
        return titles;
    }

    /** Taps the row-th found item. */
    static void tap(SearchActivity search, int row) {
        ListView list = list(search);
        // Skips the header views, so row 0 is the first row after them.
        int position = list.getHeaderViewsCount() + row;
        list.getAdapter().getView(position, null, list).performClick();
    }
}
