/*
 * Checks that launching a new install, with no town chosen, ends on TownsActivity, and that its
 * list shows the town StandInServer serves.
 */
package ru.pellatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.system.Configuration;
import ru.pellatec.towns.ui.TownsActivity;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void theLauncherStartOfANewInstallReachesTheServersTowns() throws Exception {
        // Clearing the stored town makes this launch behave as a first start.
        Configuration.resetTown();
        StandInServer server = StandInServer.start();
        Start app = new Start();
        try {
            Activity screen = app.launch();

            assertTrue(screen.toString(), screen instanceof TownsActivity);
            ListView list = (ListView) screen.findViewById(R.id.townsList);
            // The check reads the name view of the list's row at index 1.
            assertEquals("sampletown", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so no app or server is left running for the next
            // test.
            app.close();
            server.stop();
        }
    }
}
