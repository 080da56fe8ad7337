/*
 * Checks that loading the sample town goes through Configuration as a whole: it becomes the chosen
 * town, town listeners hear of it once, the database yields the country phone code, and building
 * geometry is found through styled layers. The second test points Configuration at a copy of the
 * town folder whose db file is replaced first by text and then by an empty file, and expects each
 * to count as corrupted. The towns folder is set by a static call, so that test installs the
 * sample town once more at its end.
 */
package ru.pellatec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.pellatec.AppTestRunner;
import ru.pellatec.SampleTown;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.impl.style.StyledLayer;

@RunWith(AppTestRunner.class)
public class ConfigurationTest {

    @Test
    public void loadsTheSampleTown() throws Exception {
        final AtomicInteger told = new AtomicInteger();
        // The listener is added before the load so its notice is not missed; counting calls lets
        // the assertion below show the geometry was reported exactly once.
        Configuration.addTownListener(new TownListener() {
            @Override
            public void onTownGeometryLoaded() {
                told.incrementAndGet();
            }
        });
        TownDescriptor town = SampleTown.load();
        assertEquals(town, Configuration.getChosenTown());
        assertEquals(1, told.get());
        // the database: the country's code through town, region and country rows
        assertEquals("+382", Configuration.getChosenTownCountryPhoneCode());
        // styled layers of the buildings (layer 1) hold the geometry: building 5 on Harbour is geometry 101
        List<StyledLayer> buildings = Configuration.getMap().getLayerStyles(1);
        assertFalse(buildings.isEmpty());
        // The query rectangle is 40 units square in absolute map units (2062210..2062250 by
        // 5199150..5199190), and exactly one row of the layer must fall inside it.
        List<Long> rows = buildings.get(0).query(new Rect(2062210, 5199150, 2062250, 5199190));
        assertEquals(1, rows.size());
        assertEquals(101, buildings.get(0).getGeometryIdBy(rows.get(0)));
    }

    @Test
    public void townWithBrokenDatabaseCountsAsCorrupted() throws Exception {
        File towns = SampleTown.install();
        // The installed copy passes first, so the later true results come from the broken db
        // alone.
        assertFalse(Configuration.getInstance().isTownDatabaseCorrupted(SampleTown.ID));

        // A second towns folder in the app cache gets the same town folder with only town.bin
        // copied, so the town is still found while its database is whatever the test writes.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken");
        File town = new File(broken, SampleTown.FOLDER);
        town.mkdirs();
        Files.copy(new File(towns, SampleTown.FOLDER + "/town.bin").toPath(), new File(town, "town.bin").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // From here Configuration looks for towns in the broken folder.
        Configuration.setTownsFolder(broken);
        File db = new File(town, "db");
        // not a database: connect fails
        Files.write(db.toPath(), "not a database, just text".getBytes("UTF-8"));
        assertTrue(Configuration.getInstance().isTownDatabaseCorrupted(SampleTown.ID));
        // an empty database: no db_version table
        Files.write(db.toPath(), new byte[0]);
        assertTrue(Configuration.getInstance().isTownDatabaseCorrupted(SampleTown.ID));
        // Installs the sample town again after the broken folder was in use.
        SampleTown.install();
    }
}
