/*
 * A cursor with no rows: moveToNext reports false at once and close does nothing. Primitive
 * getters give zero or false, and object getters give null. The constructor is package-private, so
 * code outside the package reaches this class through the shared EMPTY_CURSOR constant.
 */
package ru.pellatec.jni;

public class EmptyCursor implements CommonCursor {
    EmptyCursor() {}

    @Override
    public boolean moveToNext() {
        return false;
    }

    @Override
    public void close() {

    }

    @Override
    public byte[] getBlob(int index) { return null; }

    @Override
    public long getLong(int index) {
        return 0;
    }

    @Override
    public Long getLongObject(int index) {
        return null;
    }

    @Override
    public float getFloat(int index) {
        return 0;
    }

    @Override
    public Float getFloatObject(int index) {
        return null;
    }

    @Override
    public String getString(int index) {
        return null;
    }

    @Override
    public String getStringWithoutNullProtection(int index) {
        return null;
    }

    @Override
    public int getInt(int index) {
        return 0;
    }

    @Override
    public Integer getIntObject(int column) {
        return null;
    }

    @Override
    public boolean isNull(int index) {
        return false;
    }

}
