/*
 * A cursor over a native query result that holds only an id and forwards each call to the static
 * natives in Database, so every read shares that class lock. Each boxed getter first asks isNull
 * and returns null for a null column; otherwise it boxes the primitive read. A non-null boxed
 * value therefore costs two native calls.
 */
package ru.pellatec.jni;

public class NativeCursor implements CommonCursor {
    /**
     * Id handed out by the native query; it stays fixed for the cursor's lifetime and is sent with
     * every call.
     */
    private final int nativeId;

    public NativeCursor(int nativeId) {
        this.nativeId = nativeId;
    }

    public boolean moveToNext() {
        return Database.moveToNext( nativeId );
    }

    public void close() {
        Database.close( nativeId );
    }

    public long getLong(int index) {
        return Database.getLong( nativeId, index );
    }

    public float getFloat(int index) {
        return Database.getFloat( nativeId, index );
    }

    public String getString(int index) {
        return Database.getString( nativeId, index );
    }

    public int getInt(int index) {
        return Database.getInt( nativeId, index );
    }

    @Override
    public byte[] getBlob(int index) {
        return Database.getBlob( nativeId, index );
    }

    @Override
    public boolean isNull(int index) {
        return Database.isNull( nativeId, index );
    }

    public Long getLongObject(int column) {
        if (isNull( column )) {
            return null;
        }
        return getLong( column );
    }

    public Float getFloatObject(int column) {
        if (isNull( column )) {
            return null;
        }
        return getFloat( column );
    }

    public String getStringWithoutNullProtection(int column) {
        if (isNull( column )) {
            return null;
        }
        return getString( column );
    }

    public Integer getIntObject(int column) {
        if (isNull( column )) {
            return null;
        }
        return getInt( column );
    }
}
