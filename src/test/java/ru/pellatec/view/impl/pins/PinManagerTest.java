/*
 * Robolectric tests of organization pins on the map. The first test goes from a tapped object's
 * card to an organization and from its tag to a SearchActivity, then back to the map, where that
 * tag's pins are drawn. It then checks pin head colours and the card a pin opens. The second test
 * puts two pins at one point so a tap opens PinsOrganizationsActivity, which must replace its list
 * when a later group arrives as a new intent. tearDown closes the MapScreen each test stores.
 */
package ru.pellatec.view.impl.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.mapactivity.MapScreen;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.MapView;

@RunWith(AppTestRunner.class)
public class PinManagerTest {

    private MapScreen screen;

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void pinsOfATagsOrganizationsMarkTheAdvertiserAndOpenTheirOrganization() throws Exception {
        screen = MapScreen.open();
        screen.show(2062100, 5199000, 2062600, 5199300);
        screen.tap(screen.onScreen(2062440, 5199175));
        ListView list = (ListView) screen.activity.findViewById(R.id.search_result_fragment_in_map_object_info_card)
                .findViewById(R.id.found_items_listview);
        // Builds the first item after any header views and clicks it.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        View card = screen.activity.findViewById(R.id.organization_detailed_info);
        MapScreen.waitUntilShown(card.findViewById(R.id.organizations_list));
        // Clicking the tags value starts a SearchActivity for that tag.
        card.findViewById(R.id.organization_view_tags).findViewById(R.id.value).performClick();
        SearchActivity cafes = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        MapScreen.waitUntilShown(cafes.findViewById(R.id.map_button));
        cafes.findViewById(R.id.map_button).performClick();
        // The map button's intent reaches the running map activity as a new intent.
        screen.controller.newIntent(shadowOf(cafes).getNextStartedActivity());

        View cardContainer = screen.activity.findViewById(R.id.info_card_container);
        // Drags the card down to uncover the map.
        screen.drag(new float[] {160, cardContainer.getTop() + 20}, new float[] {160, 460});
        // Clear of the zoom buttons on the right.
        screen.show(2063450, 5199100, 2063950, 5199550);
        // pinHead gives the screen point of the pin's head at that map point.
        float[] bar = screen.pinHead(2063880, 5199495);
        MapScreen.assertColor(0xFFFFFF, screen.frame(), bar);
        screen.tap(bar);
        // The card header lists the name, description and address of the tapped pin's
        // organization.
        assertEquals("Hill Night Bar, late drinks and music\npr. Hill, 3\n", screen.cardHeader());
        MapScreen.waitUntilShown(card.findViewById(R.id.organizations_list));
        MapScreen.idle(1000); // the card opens and the map follows it

        screen.show(2062100, 5199000, 2062600, 5199300);
        // Back on the first window, that object's pin now shows a different colour.
        MapScreen.assertColor(0xE53935, screen.frame(), screen.pinHead(2062440, 5199175));
    }

    @Test
    public void aGroupOfPinsListsItsOrganizations() throws Exception {
        screen = MapScreen.open();
        // Pin 601 supplies the coordinates for the group.
        Pin bakery = Configuration.getPinHash().get(601);
        // Two branches at one point, as a search would put them on the map.
        MapView.getOrganizationsPinManager().removeAll();
        MapView.getOrganizationsPinManager().display("Sample Bakery", Arrays.asList(
                new Pin(bakery.getX(), bakery.getY(), 601), new Pin(bakery.getX(), bakery.getY(), 604)));
        screen.show(2062100, 5199000, 2062600, 5199300);
        screen.tap(screen.pinHead(2062230, 5199170));

        Intent list = shadowOf(screen.activity).getNextStartedActivity();
        ActivityController<PinsOrganizationsActivity> organizations =
                Robolectric.buildActivity(PinsOrganizationsActivity.class, list).setup();
        String shown = shown(organizations.get());
        assertTrue(shown, shown.contains("ul. Harbour, 5") && shown.contains("ul. Market, 4"));

        // Another group, while the list is still open, reaches it as a new intent.
        MapActivity.openOrganizations(Arrays.asList(605L, 606L), screen.activity);
        // Delivered to the already open list activity through its controller.
        organizations.newIntent(shadowOf(screen.activity).getNextStartedActivity());
        shown = shown(organizations.get());
        // The new group must replace the old rows, not add to them.
        assertTrue(shown, shown.contains("Hill Night Bar") && !shown.contains("Sample Bakery"));
    }

    private static String shown(PinsOrganizationsActivity organizations) {
        ListView found = (ListView) organizations.findViewById(R.id.found_items_listview);
        String shown = "";
        // Builds every row through the adapter, not only the ones laid out on screen.
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            shown += MapScreen.texts(found.getAdapter().getView(i, null, found));
        }
        return shown;
    }
}
