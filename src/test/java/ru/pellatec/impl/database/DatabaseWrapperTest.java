/*
 * Checks how typed text becomes a full-text query phrase. Words are joined with " & " and given a
 * trailing * for prefix matching, except a short first word such as "old".
 */
package ru.pellatec.impl.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DatabaseWrapperTest {

    @Test
    public void buildsThePhraseOfAllWordsWithPrefixesButAShortFirstWord() {
        assertEquals("bakery*", DatabaseWrapper.buildSphinxPhrase("bakery"));
        assertEquals("old & town* & hotel*", DatabaseWrapper.buildSphinxPhrase("old town hotel"));
        // Brackets together with what they hold, quotes and punctuation are dropped, so "sea view"
        // is not searched at all.
        assertEquals("harbour* & cafe*", DatabaseWrapper.buildSphinxPhrase(" harbour (sea view) \"cafe\"!"));
    }

    @Test
    public void joinsAHouseNumberAndItsLetterInAnAddress() {
        // The separate letter "a" is joined to the house number before it, giving one "5a*" term.
        assertEquals("harbour* & 5a*", DatabaseWrapper.buildAddressSphinxPhrase("harbour 5 a"));
        assertEquals("harbour* & 5*", DatabaseWrapper.buildAddressSphinxPhrase("harbour 5"));
    }
}
