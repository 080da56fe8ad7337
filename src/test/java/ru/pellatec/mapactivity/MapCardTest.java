/*
 * Drives the map screen through MapScreen with taps, drags and a long press, then checks what the
 * map-object info card shows and how far it is expanded. Each test opens a fresh screen on the
 * same part of the sample town and closes it afterwards, so no screen is shared between tests. The
 * card's expansion is read only after letting the main looper run for a second, so card changes
 * started by a gesture have settled. The long-press test also checks that choosing "from here"
 * makes the pressed point the route start and opens the route search screen.
 */
package ru.pellatec.mapactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController.Expansion;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.RouteConditions;
import ru.pellatec.motorcarroute.RouteSearchActivity;
import ru.pellatec.motorcarroute.SpecifyEndPointFragment;
import ru.pellatec.system.Location;
import ru.pellatec.view.MapView;

@RunWith(AppTestRunner.class)
public class MapCardTest {

    private MapScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = MapScreen.open();
        // Arguments are left, bottom, right, top in absolute town coordinates. Every point the
        // tests below turn into screen coordinates lies inside this envelope, so each tap lands on
        // the drawn map.
        screen.show(2062100, 5199000, 2062600, 5199300);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    @Test
    public void tapOnABuildingShowsItsCardWhichFollowsTheFinger() throws Exception {
        screen.tap(screen.onScreen(2062230, 5199170));
        assertEquals("ul. Harbour, 5\n85340, Sampletown, Harbourside district\n1 organization\n", screen.cardHeader());
        assertEquals(Expansion.MINIMUM, expansion());
        // Samples the rendered frame near the tapped building and checks it is yellow, allowing 8
        // per channel.
        MapScreen.assertColor(0xFFFF00, screen.frame(), screen.onScreen(2062255, 5199145)); // highlighted

        View card = screen.activity.findViewById(R.id.info_card_container);
        // Tapping 20 px below the card's top edge at x 160 hits the card header, which expands it
        // from MINIMUM to MEDIUM.
        screen.tap(new float[] {160, card.getTop() + 20});
        assertEquals(Expansion.MEDIUM, expansion());
        assertEquals("ul. Harbour, 5\nHouse, 3 floors\n85340, Sampletown, Harbourside district\n1 organization\n",
                screen.cardHeader());
        assertTrue(MapScreen.texts(card).contains("Sample Bakery\nfresh bread and pastries\n"));

        // card.getTop() is read again before each drag because the card has moved. Dragging the
        // header up to y 30 expands it fully, and dragging it down to y 460 closes it.
        screen.drag(new float[] {160, card.getTop() + 20}, new float[] {160, 30});
        assertEquals(Expansion.MAXIMUM, expansion());
        screen.drag(new float[] {160, card.getTop() + 20}, new float[] {160, 460});
        assertEquals(Expansion.CONTRACTED, expansion());
    }

    @Test
    public void tapOnAStreetShowsItsCardAndOnEmptyGroundClosesIt() throws Exception {
        screen.tap(screen.onScreen(2062350, 5199100));
        assertEquals("ul. Harbour\nStreet\n", screen.cardHeader());
        assertEquals(Expansion.MINIMUM, expansion());

        // The point 150 units north of the street has no object, so the tap closes the card.
        screen.tap(screen.onScreen(2062350, 5199250));
        assertEquals(Expansion.CONTRACTED, expansion());
    }

    @Test
    public void longPressOffersARouteFromOrToThere() throws Exception {
        RouteConditions conditions = MapView.getRouteManager().getRouteConditions();
        // The conditions come from a static accessor. Resetting them means the start checked below
        // comes only from this long press.
        conditions.reset();
        screen.longPress(screen.onScreen(2062350, 5199250));
        SpecifyEndPointFragment dialog = (SpecifyEndPointFragment)
                screen.activity.getSupportFragmentManager().findFragmentByTag("tag");
        ListView choices = (ListView) dialog.getDialog().findViewById(R.id.route_points_selection);
        assertEquals(screen.activity.getString(R.string.from_here), choices.getAdapter().getItem(0));
        // Item 0 of the dialog is "from here", as asserted just above.
        choices.performItemClick(null, 0, 0);

        EndPoint start = conditions.getStart();
        assertEquals(EndPoint.SpecifyMethod.PICK_ON_MAP, start.getMethod());
        Location location = new Location();
        assertTrue(start.getLocationEPSG3395(location));
        // A tolerance of 3 units allows for rounding when the screen point is mapped back to the
        // town.
        assertEquals(2062350, location.x(), 3);
        assertEquals(5199250, location.y(), 3);
        assertEquals(RouteSearchActivity.class.getName(),
                shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs the main looper for 1000 ms before reading, so the expander reports the state reached
     * after the last gesture.
     */
    private Expansion expansion() {
        MapScreen.idle(1000);
        return screen.activity.getInfoCardBehaviorController().getExpander().getExpansion();
    }
}
