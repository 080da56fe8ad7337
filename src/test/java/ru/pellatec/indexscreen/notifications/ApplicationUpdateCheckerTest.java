package ru.pellatec.indexscreen.notifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.pellatec.AppTestRunner;
import ru.pellatec.SampleTown;
import ru.pellatec.system.ThreadPool;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class ApplicationUpdateCheckerTest {

    /**
     * A callback that drops its result; the test reads the outcome from the returned future
     * instead.
     */
    private static <T> ThreadPool.AsyncResult<T> nothing() {
        return new ThreadPool.AsyncResult<T>() {
            @Override
            public void completeWith(T result) {
            }
        };
    }

    @After
    public void tearDown() {
        StandInServer.stopRunning();
    }

    private static boolean newer(StandInServer server, String version) throws Exception {
        // Sets the announced version, then blocks on the check's future.
        server.setAppVersion(version);
        return ApplicationUpdateChecker.checkNewVersion(RuntimeEnvironment.getApplication(),
                ApplicationUpdateCheckerTest.<ApplicationUpdateChecker.APK>nothing(), nothing(), null).get().isNewer();
    }

    @Test
    public void theServersVersionIsComparedWithTheAppsOnePartAfterAnother() throws Exception {
        SampleTown.install();
        StandInServer server = StandInServer.start();
        // the app is 1.0
        assertFalse(newer(server, "1.0"));
        // 0.9.9 loses on its first part, 0 against 1.
        assertFalse(newer(server, "0.9.9"));
        assertTrue(newer(server, "1.0.1"));
        // 1.10 wins because 10 is compared as a number against 0, and 1.0.1 wins on its extra
        // part.
        assertTrue(newer(server, "1.10"));
    }
}
