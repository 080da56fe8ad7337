package ru.pellatec.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.mapactivity.MapScreen;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class OrganizationViewDataTest {

    /**
     * Set by openBakery, which each test calls first, and closed in tearDown.
     */
    private MapScreen screen;

    @After
    public void tearDown() {
        screen.close();
        StandInServer.stopRunning();
    }

    @Test
    public void showsTheOrganizationOfATappedBuilding() throws Exception {
        StandInServer.start();
        View card = openBakery();
        // The header holds two lines, each ending in a newline: the organization's name line and
        // the address of the tapped building.
        assertEquals("Sample Bakery, fresh bread and pastries\nul. Harbour, 5\n", screen.cardHeader());
        String shown = MapScreen.texts(card);
        assertTrue(shown, shown.contains("+382 (31) 12-34-56\nreception\nbakery.example\ninfo@bakery.example\n"));
        assertTrue(shown, shown.contains("Fri\n08:00 — 20:00\n13:00 — 14:00\nSat\n08:00 — 20:00\n13:00 — 14:00\nSun\nDay off\n"));
        assertTrue(shown, shown.contains("Bakeries\n"));

        // Today's day is marked.
        ViewGroup week = (ViewGroup) card.findViewById(R.id.organization_view_work);
        // Maps Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) to a Monday-first row
        // index. Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6, matching the week
        // listed with Sun last.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(R.drawable.current_bg, shadowOf(week.getChildAt(today).findViewById(R.id.dayLabel).getBackground())
                .getCreatedFromResId());

        View summary = card.findViewById(R.id.summaryInfo);
        // The summary holding the site link is only shown once the organization-info service
        // answers, so the test waits for it before reading the link.
        MapScreen.waitUntilShown(summary);
        TextView link = (TextView) card.findViewById(R.id.organization_info_element_link);
        assertEquals("Sample Bakery", link.getText().toString());
        link.performClick();
        assertEquals("http://bakery.example", browsed().getDataString());
    }

    @Test
    public void handsContactsToOtherAppsAndAsksToCall() throws Exception {
        View card = openBakery();
        card.findViewById(R.id.call).performClick();
        // Tapping call without the permission only asks for CALL_PHONE; the request code is reused
        // below to answer that request.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // an interrupted dialog answers with empty arrays: no call is made, the dialog is the last start
        screen.activity.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen.activity).getNextStartedActivity().getAction());
        // With the permission granted in the shadow application, answering the same request with
        // PERMISSION_GRANTED lets the call go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The shown number +382 (31) 12-34-56 is dialled with its spaces, brackets and dashes
        // dropped.
        assertEquals("tel:+38231123456", call.getDataString());

        card.findViewById(R.id.web).performClick();
        assertEquals("http://bakery.example", browsed().getDataString());
        card.findViewById(R.id.mail).performClick();
        // The mail goes out through a chooser, so the ACTION_SEND intent is taken from the
        // chooser's EXTRA_INTENT.
        Intent mail = shadowOf(screen.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@bakery.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The organization-info service is unreachable: the card goes without its links.
        assertEquals(View.GONE, card.findViewById(R.id.summaryInfo).getVisibility());
    }

    @Test
    public void leadsToATagsOrganizationsABranchAndTheWholeBuilding() throws Exception {
        View card = openBakery();
        card.findViewById(R.id.organization_view_tags).findViewById(R.id.value).performClick();
        // The tag click starts a SearchActivity; building it from the started intent shows which
        // text it searches.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        assertEquals("Bakeries", ((TextView) search.findViewById(R.id.search_box_edittext)).getText().toString());

        card.findViewById(R.id.organization_branches).performClick();
        AlertDialog branches = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ul. Market, 4", branches.getListView().getAdapter().getItem(0).toString());
        // Choosing the first listed branch moves the card to the bakery's other address.
        shadowOf(branches).clickOnItem(0);
        MapScreen.idle(1000);
        assertEquals("Sample Bakery, fresh bread and pastries\nul. Market, 4\n", screen.cardHeader());

        card.findViewById(R.id.organizations_list).performClick();
        Intent building = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(MapActivity.INTENT_SHOW_ALL_ORGANIZATIONS, building.getAction());
        assertEquals(504, building.getLongExtra(MapActivity.BUILDING_ID, 0));
        // Feeding the intent back to the running map shows building 504's card, which lists one
        // organization.
        screen.controller.newIntent(building);
        MapScreen.idle(1000);
        assertEquals("ul. Market, 4\nHouse, 5 floors\n85341, Sampletown, Old Town district\n1 organization\n",
                screen.cardHeader());
    }

    /** Taps building 5 and the organization its card lists; returns the organization's card. */
    private View openBakery() throws Exception {
        screen = MapScreen.open();
        // Frames a map area around the bakery's building, so the point tapped next is on screen.
        screen.show(2062100, 5199000, 2062600, 5199300);
        screen.tap(screen.onScreen(2062230, 5199170));
        // the building's photo is looked up in the background, and its card drawn again once that is done
        ViewGroup photo = (ViewGroup) screen.activity.findViewById(R.id.map_object_info_card_photo_layout);
        long end = System.currentTimeMillis() + 10000;
        // The loop ends when the progress bar is replaced or after ten seconds. A timeout is not
        // reported here, so a slow lookup only surfaces as a later failure.
        while (photo.getChildAt(0) instanceof ProgressBar && System.currentTimeMillis() < end) {
            MapScreen.idle(100);
            Thread.sleep(50);
        }
        MapScreen.idle(100); // a drawing asked for together with the last one
        ListView list = (ListView) screen.activity.findViewById(R.id.search_result_fragment_in_map_object_info_card)
                .findViewById(R.id.found_items_listview);
        // The first position after the list's header views is the first organization; getView
        // builds that row, and clicking it opens the detailed card.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        View card = screen.activity.findViewById(R.id.organization_detailed_info);
        // organizations_list being shown is taken as the sign that the card has been filled in.
        MapScreen.waitUntilShown(card.findViewById(R.id.organizations_list));
        return card;
    }

    private Intent browsed() {
        Intent chooser = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap an ACTION_VIEW intent; that inner intent is returned so callers
        // can check the address it opens.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }
}
