/*
 * Checks label placement in a 300 by 100 area. Each pass opens the placer, places boxes, collects
 * the placed ids into a shared set and closes. The placer remembers the previous pass until reset.
 */
package ru.pellatec.jni;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.system.SetOfLong;

@RunWith(AppTestRunner.class)
public class PlacementApiTest {

    private final PlacementApi api = new PlacementApi();
    private final SetOfLong placed = new SetOfLong();

    private void pass(long... ids) {
        api.open();
        for (long id : ids) {
            // 1 and 2 overlap; 3 stands apart; 4 sticks out of the area
            int x = id == 1 ? 10 : id == 2 ? 30 : id == 3 ? 200 : 280;
            // The boxes differ only in x; 4 starts at 280 in an area 300 wide.
            api.place(id, x, 10, 40, 20);
        }
        api.placed(placed);
        api.close();
    }

    @Test
    public void placesLabelsWithoutOverlapKeepingTheLastPassFirst() {
        api.resize(300, 100);
        pass(1, 2, 3, 4);
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 3L)), placed);
        // 1 placed in the last pass goes before 2, though 2 comes first now
        pass(2, 1, 3);
        assertEquals(new HashSet<Long>(Arrays.asList(1L, 3L)), placed);
        // Reset forgets the last pass, so this pass's order decides and 2 now wins over 1.
        api.reset();
        pass(2, 1, 3);
        assertEquals(new HashSet<Long>(Arrays.asList(2L, 3L)), placed);
    }
}
