package ru.pellatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.Configuration;
import standin.StandInServer;

/** The single-town build (package ru.pellatec.sampletown, townId 1000): run by the pom's single-town execution. */
@RunWith(AppTestRunner.class)
public class SingleTownStartTest {

    private final Start app = new Start();

    @Before
    public void setUp() {
        // Clears the chosen town, so the town checked afterwards can only be the one this launch
        // installed.
        Configuration.resetTown();
    }

    @After
    public void tearDown() {
        app.close();
        // Runs after every test, including the one that never starts the server.
        StandInServer.stopRunning();
    }

    @Test
    public void installsItsTownOnTheSplashScreenAndOpensTheMap() throws Exception {
        StandInServer.start();
        assertEquals("ru.pellatec.sampletown", RuntimeEnvironment.getApplication().getPackageName());

        Activity screen = app.launch();

        assertTrue(screen.toString(), screen instanceof MapActivity);
        assertEquals(1000, Configuration.getChosenTown().getTownId());
        assertEquals("2", Configuration.getChosenTown().getVersion());
    }

    @Test
    public void showsTheConnectionErrorOnTheSplashScreen() throws Exception {
        // No server is started here, unlike the test above, so the launch is expected to stop on
        // the splash screen.
        Activity screen = app.launch();

        assertTrue(screen instanceof LoadingActivity);
        assertEquals(screen.getString(R.string.connection_error_has_occured),
                ((TextView) screen.findViewById(R.id.splash_message)).getText().toString());
    }
}
