/*
 * Immutable contact record holding a dtype, a value, a comment and a phone code. All four are set
 * once in the constructor and returned unchanged by the getters, with no checks for null or blank
 * values.
 */
package ru.pellatec.impl.database;

public class Contact {

    private final String dtype;
    private final String value;
    private final String comment;
    private final String phoneCode;

    public Contact(String dtype, String value, String comment, String phoneCode) {
        this.dtype = dtype;
        this.value = value;
        this.comment = comment;
        this.phoneCode = phoneCode;
    }

    public String getDtype() {
        return dtype;
    }

    public String getComment() {
        return comment;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getValue() {
        return value;
    }
}
