package ru.pellatec;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;

/**
 * The sample town that stubs/town builds into target/town, put into the app's towns folder for a test.
 */
public final class SampleTown {

    public static final long ID = 1000;
    public static final String FOLDER = "sampletown";
    /** Surefire runs in target/. */
    public static final File BUILT = new File("town");

    private SampleTown() {}

    /** Points the app at a towns folder holding the installed sample town; returns that folder. */
    public static File install() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Configuration.init(context);
        File towns = new File(context.getFilesDir(), "towns");
        Configuration.setTownsFolder(towns);
        File town = new File(towns, FOLDER);
        // The town counts as installed once its town.bin exists. Otherwise the built copy under
        // target/town is copied in, replacing files already there.
        if (!new File(town, "town.bin").exists()) {
            towns.mkdirs();
            copy(new File(BUILT, "towns/" + FOLDER).toPath(), town.toPath());
        }
        return towns;
    }

    /** Installs the sample town and loads it as the chosen town, waiting until it is loaded. */
    public static TownDescriptor load() throws IOException {
        File towns = install();
        Configuration.resetTown();
        TownDescriptor town = Configuration.searchForTown(towns, FOLDER);
        assertTrue(Configuration.loadTownQuietly(RuntimeEnvironment.getApplication(), town));
        waitUntilLoaded();
        return town;
    }

    public static void waitUntilLoaded() {
        // Waits at most 30 seconds and then returns without failing. A caller that goes on after
        // that sees a town still loading.
        long end = System.currentTimeMillis() + 30000;
        while (Configuration.isLoading() && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper between checks. The last run after the loop
            // handles whatever was posted as loading ended.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void copy(Path from, Path to) throws IOException {
        // Files.walk yields a folder before its contents, so each folder is created before the
        // files inside it are copied.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Iterator<Path> i = paths.iterator(); i.hasNext();) {
                Path path = i.next();
                // Resolving the relative part as a string keeps this working when the two paths
                // belong to different file systems.
                Files.copy(path, to.resolve(from.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
