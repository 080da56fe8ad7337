/*
 * Checks two database lookups on the sample town, which is installed and loaded before every test.
 * One is a box query on the stop index; the other is a full-text search whose first strategy finds
 * nothing.
 */
package ru.pellatec.impl.database;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.SampleTown;
import ru.pellatec.impl.search.SearchQueriesCompleter;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.rtree.DBRtree;
import ru.pellatec.system.Configuration;

@RunWith(AppTestRunner.class)
public class DatabaseHelperTest {

    @Before
    public void load() throws Exception {
        SampleTown.load();
    }

    /**
     * The expected list has a single id, so a stop lying on the box's boundary does not count as
     * inside.
     */
    @Test
    public void findsStopsInABox() {
        // Harbour Gate (3001) lies inside; Church Square (3002) only touches the right edge
        assertEquals(Collections.singletonList(3001L), DBRtree.query(32768, 2062100, 5199000, 2062950, 5199100));
    }

    @Test
    public void latinPhraseFindsACyrillicNameByTheNextStrategy() throws Exception {
        // "as typed" finds nothing, "lat2cyr" finds "Аптека Здоровье"
        SearchResult apteka = new SearchQueriesCompleter(DatabaseHelper.instance()).search("Apteka", 10,
                Configuration.getFtsManager());
        assertEquals(Collections.singletonList(603L), apteka.getPrimaryFoundCategory().getFoundItemsIds());
    }
}
