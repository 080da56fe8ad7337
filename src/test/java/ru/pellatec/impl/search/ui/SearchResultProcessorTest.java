/*
 * Checks how the search result processor orders the organizations of one category. A fixed result
 * holds three items: one far away, one with no location and one near. Each check runs the
 * processor with no filters and reads back the item ids in order.
 */
package ru.pellatec.impl.search.ui;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.OrganizationsSortType;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.system.Location;

@RunWith(AppTestRunner.class)
public class SearchResultProcessorTest {

    private static final SearchResult FOUND = new SearchResult(new FoundCategory(FoundCategory.Type.ORGANIZATION,
            FoundCategory.NO_NAME, FoundCategory.NO_ICON, Arrays.asList(
                    new FoundItem(1, "far", 0, null, null, new Location(900, 0), false),
                    new FoundItem(2, "nowhere", 0, null, null, null, false),
                    new FoundItem(3, "near", 0, null, null, new Location(0, 100), false))));

    @Test
    public void sortsByDistanceFromTheUserWithUnplacedOrganizationsLast() {
        // From the user at (0, 0), item 3 at (0, 100) is nearer than item 1 at (900, 0), and item
        // 2, which has no location, goes last.
        assertEquals(Arrays.asList(3L, 1L, 2L), ids(OrganizationsSortType.DISTANCE, new Location(0, 0)));
        // Without a user location, and under relevance sorting below, the input order 1, 2, 3 is
        // kept.
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(OrganizationsSortType.DISTANCE, null));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(OrganizationsSortType.RELEVANCE, new Location(0, 0)));
    }

    private static List<Long> ids(OrganizationsSortType sortType, Location user) {
        return new SearchResultProcessor().process(FOUND, EnumSet.noneOf(OrganizationsFilter.class), sortType, user)
                .getPrimaryFoundCategory().getFoundItemsIds();
    }
}
