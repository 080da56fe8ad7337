/*
 * An immutable record that links a view id to a string resource and to the tag that tells the
 * translator whether to set the view's text or its hint.
 */
package ru.pellatec.indexscreen;

class TranslatableViewData {

    private final int id;

    private final int stringResourse;

    private final String method;

    TranslatableViewData(int id, int stringResourse, String method) {
        this.id = id;
        this.stringResourse = stringResourse;
        this.method = method;
    }

    public int getStringResourse() {
        return stringResourse;
    }

    public int getId() {
        return id;
    }

    public String getMethod() {
        return method;
    }

}
