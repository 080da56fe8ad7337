package ru.pellatec.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.SampleTown;
import ru.pellatec.impl.TownDescriptor;

@RunWith(AppTestRunner.class)
public class ConfigurationTest {

    @Test
    public void loadsTheSampleTown() throws Exception {
        TownDescriptor town = SampleTown.load();
        assertEquals(town, Configuration.getChosenTown());
        assertNotNull(Configuration.getFtsManager());
        assertTrue(Configuration.getMap() != null);
    }
}
