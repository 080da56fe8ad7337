package ru.pellatec.indexscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.SampleTown;
import ru.pellatec.Start;
import standin.StandInServer;

@RunWith(AppTestRunner.class)
public class ManualUpdateActivityTest {

    private final Start app = new Start();

    @After
    public void tearDown() {
        app.close();
        StandInServer.stopRunning();
    }

    /**
     * Runs the main looper about every 20 ms until the time has passed, so results posted from
     * download threads get handled; with 0 it runs nothing.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsTheGuideCancelsADownloadThenDownloadsTheAppAndOpensItsInstaller() throws Exception {
        SampleTown.load();
        app.launch();
        // opened as the home screen's offer of a newer app opens it
        app.start(new Intent(RuntimeEnvironment.getApplication(), ManualUpdateActivity.class));
        ManualUpdateActivity screen = (ManualUpdateActivity) app.front();
        // The English guide page is loaded from the app's assets.
        assertEquals("file:///android_asset/update/update_guide_en.html",
                shadowOf((WebView) screen.findViewById(R.id.update_guide)).getLastLoadedUrl());

        // a server that holds the download back until the user has pressed Cancel
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
        slow.createContext("/android/ru.pellatec.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only a GET waits; other requests get headers with length -1, which means no
                // body.
                boolean get = exchange.getRequestMethod().equals("GET");
                if (get) {
                    asked.countDown();
                    try {
                        // Holds the response up to ten seconds, until the test has pressed Cancel.
                        cancelled.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                exchange.sendResponseHeaders(200, get ? 100000 : -1);
                exchange.getResponseBody().write(new byte[get ? 100000 : 0]);
                exchange.close();
            }
        });
        slow.start();
        try {
            screen.findViewById(R.id.button_download).performClick();
            // Waits for the download request to reach the server, then runs the looper so the
            // progress layout shows.
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            ShadowLooper.idleMainLooper();
            assertTrue(screen.findViewById(R.id.progress_layout).isShown());
            ((ViewGroup) screen.findViewById(R.id.progress_layout)).getChildAt(2).performClick();
            // Releasing the handler only after the click lets the cancel take effect while the
            // response is still pending.
            cancelled.countDown();
            idle(500);
        } finally {
            slow.stop(0);
        }
        assertTrue(screen.findViewById(R.id.button_download).isShown());
        assertTrue(!screen.findViewById(R.id.progress_layout).isShown());
        // After the cancel the download button is back and no installer was started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        StandInServer.start();
        screen.findViewById(R.id.button_download).performClick();
        // Polls at least ten seconds in all, until the screen finishes after handing the file on.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            idle(20);
        }

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ru.pellatec.apk"), apk);
        // The saved file must match byte for byte the package file app.ap_ in the working
        // directory.
        assertArrayEquals(Files.readAllBytes(new File("app.ap_").toPath()), Files.readAllBytes(apk.toPath()));
    }
}
