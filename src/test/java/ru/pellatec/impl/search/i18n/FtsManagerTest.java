/*
 * Builds an FtsManager from the raw fts resource and a database stub. It then checks which
 * full-text strategies the manager gives for several locales and element types. The strategies
 * helper writes each strategy as a table:argument entry, and the entries are joined with commas.
 */
package ru.pellatec.impl.search.i18n;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.pellatec.AppTestRunner;
import ru.pellatec.R;
import ru.pellatec.impl.database.NativeDatabase;

@RunWith(AppTestRunner.class)
public class FtsManagerTest {

    /** A town database that has every table but tag_fti. */
    private static final NativeDatabase NO_TAG_TABLE = new NativeDatabase() {
        @Override
        public boolean isTableExisting(String tableName) {
            // Only tag_fti reports as missing, so only the tag element can be affected by a
            // missing table.
            return !"tag_fti".equals(tableName);
        }
    };

    @Test
    public void givesTheLocalesStrategiesElseTheLanguagesElseRussian() {
        FtsManager manager = new FtsManager(RuntimeEnvironment.getApplication().getResources(), R.raw.fts,
                NO_TAG_TABLE);

        assertEquals("organization_fti:,organization_fti:lat2cyr",
                strategies(manager, new Locale("en", "US"), FtsElement.Type.ORGANIZATION));
        assertEquals("street_fti:,street_fti:lat2cyr",
                strategies(manager, new Locale("en", "GB"), FtsElement.Type.STREET));
        assertEquals("address_fti:,address_fti:lat2cyr,address_fti:cyr2lat",
                strategies(manager, new Locale("de", "DE"), FtsElement.Type.ADDRESS));
        // The TAG element, whose table the stub reports missing, comes back with no strategies,
        // and the joined text is empty.
        assertEquals("", strategies(manager, new Locale("ru", "RU"), FtsElement.Type.TAG));
    }

    private static String strategies(FtsManager manager, Locale locale, FtsElement.Type type) {
        FtsElement element = manager.getFtsLocaleData(locale).getElement(type);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getStrategiesCount(); i++) {
            // A strategy with an empty transliterator argument shows as "table:", as the first
            // strategy of each element above does.
            text.append(i > 0 ? "," : "").append(element.getStrategy(i).getFtsTableName()).append(':')
                    .append(element.getStrategy(i).getTranslitiratorArgument());
        }
        return text.toString();
    }
}
