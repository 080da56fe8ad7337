/*
 * Static entry points into the native database library, which is loaded when the class first
 * initializes. rawQuery returns a cursor whose reads all come back here through the package-level
 * natives, keyed by the integer id the query produced. Every native is either synchronized itself
 * or called only from a synchronized wrapper, so every native call runs under the class lock.
 */
package ru.pellatec.jni;

public class Database {
    static {
        System.loadLibrary( "database" );
    }

    public static synchronized CommonCursor rawQuery(String sql,
                                                     String[] args) {
        // The native query yields only an integer id; the new cursor keeps it and passes it back
        // into the natives below for every read.
        return new NativeCursor(_rawQuery( sql, args ));
    }

    public static synchronized boolean connect(String basePath, long serialNumber) {
        return _connect( basePath, serialNumber );
    }

    /**
     * Package-private so NativeCursor can call them; each takes the cursor id and, for the
     * getters, a column index.
     */
    static synchronized native boolean  moveToNext(int id);
    static synchronized native void     close(int id);
    static synchronized native long     getLong(int id, int column);
    static synchronized native float    getFloat(int id, int column);
    static synchronized native int      getInt(int id, int column);
    static synchronized native String   getString(int id, int column);
    static synchronized native byte[]   getBlob(int id, int column);
    static synchronized native boolean  isNull(int id, int column);
    private static synchronized native int  _rawQuery(String sql,
                                                      String[] args);
    private native static boolean _connect(String basePath, long serialNumber);
    private native static void _disconnect();

    public synchronized static void disconnect() {
        _disconnect();
    }
}
