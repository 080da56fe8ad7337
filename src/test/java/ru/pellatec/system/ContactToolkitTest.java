/*
 * Checks that ContactToolkit's formatters return a stored landline number with a hyphen and a
 * stored mobile number with a leading plus just as they are stored.
 */
package ru.pellatec.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.pellatec.AppTestRunner;
import ru.pellatec.impl.database.Contact;

@RunWith(AppTestRunner.class)
public class ContactToolkitTest {

    @Test
    public void aNumberWrittenWithSeparatorsIsShownAsStored() {
        assertEquals("12-3456", ContactToolkit.formatPSTNPhone(new Contact("PSTNPhoneContact", "12-3456", null, null)));
        assertEquals("+7916123456", ContactToolkit.formatMobilePhone(new Contact("MobilePhoneContact", "+7916123456", null, null)));
    }
}
