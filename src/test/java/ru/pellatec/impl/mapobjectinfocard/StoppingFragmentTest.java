/*
 * Taps the Church Square stop on the map and checks that its card lists the two lines serving it.
 * It then chooses the trolleybus and checks the route card. It also checks that the view port
 * takes in the whole route box and that a point on the route is drawn in the expected colour.
 */
package ru.pellatec.impl.mapobjectinfocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.mapactivity.MapScreen;
import ru.pellatec.view.MapView;

@RunWith(AppTestRunner.class)
public class StoppingFragmentTest {

    @Test
    public void listsTheLinesAtAStopAndShowsTheChosenOne() throws Exception {
        MapScreen screen = MapScreen.open();
        try {
            screen.show(2062700, 5198950, 2063200, 5199250);
            screen.tap(screen.onScreen(2062950, 5199070));
            assertEquals("Church Square\nStop\n2 routes\n", screen.cardHeader());
            ViewGroup lines = (ViewGroup) screen.activity.findViewById(R.id.stopping_fragment_in_map_object_info_card)
                    .findViewById(R.id.scroll_view_content);
            // Each line is listed as its type followed by its number; child 1 is the trolleybus 3
            // row tapped next.
            assertEquals("Bus\n7\nTrolleybus\n3\n", MapScreen.texts(lines));

            ((View) lines.getChildAt(1).findViewById(R.id.name).getParent()).performClick();
            MapScreen.idle(2000);
            assertEquals("3, Trolleybus\nChurch Square - Old Town\nOld Town - Church Square\n", screen.cardHeader());
            Rect shown = MapView.getViewPort().getCurrentView().copyToRect();
            assertTrue(shown.contains(new Rect(2062550, 5199070, 2062965, 5200045)));
            MapScreen.assertColor(0x2060E0, screen.frame(), screen.onScreen(2062965, 5199550));
        } finally {
            // Closed even when an assertion fails, so later tests do not find this screen still
            // open.
            screen.close();
        }
    }
}
