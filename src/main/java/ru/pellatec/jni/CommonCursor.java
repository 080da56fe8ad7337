/*
 * Defines the row-by-row reading interface shared by the native-backed cursor and the empty
 * cursor, with primitive getters and boxed variants that return null for a null column.
 */
package ru.pellatec.jni;

public interface CommonCursor {
    public static final EmptyCursor EMPTY_CURSOR = new EmptyCursor();
    public boolean moveToNext();
    public void close();
    public byte[] getBlob(int index);

    public long getLong(int index);
    public Long getLongObject(int index);

    public float getFloat(int index);
    public Float getFloatObject(int index);

    public String getString(int index);
    public String getStringWithoutNullProtection(int index);

    public int getInt(int index);
    public Integer getIntObject(int index);

    public boolean isNull(int index);
}
