/*
 * Reads big-endian primitives, strings and geometry from an InputStream via DataInputStream. The
 * boxed read methods turn NullConverter sentinels back into null, while the raw methods return
 * values as stored. Geometry is encoded as a short type code followed by a short point count and
 * float x/y pairs. That encoding is decoded into a PointPath or an AndroidPath. Every read
 * consumes bytes, so callers must read fields in the exact order they were written.
 */
package ru.pellatec.stream;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryDataStream
{
    private final DataInputStream inStream;

    public BinaryDataStream(InputStream in)
    {
        if(in == null) throw new IllegalArgumentException("Input stream must be valid (not null)");
        inStream = new DataInputStream(in);
    }

    public void close() throws IOException
    {
        inStream.close();
    }

    /**
     * Integer.MIN_VALUE in the stream comes back as null.
     */
    public Integer readInt() throws IOException
    {
        return NullConverter.restoreInteger(inStream.readInt());
    }

    public Long readLong() throws IOException
    {
        return NullConverter.restoreLong(inStream.readLong());
    }

    public Double readDouble() throws IOException
    {
        return NullConverter.restoreDouble(inStream.readDouble());
    }

    /**
     * Float.MIN_VALUE, the smallest positive float, comes back as null.
     */
    public Float readFloat() throws IOException
    {
        return NullConverter.restoreFloat(inStream.readFloat());
    }

    /**
     * The raw methods skip the null mapping, so a sentinel is returned as a plain number.
     */
    public short rawReadShort() throws IOException
    {
        return inStream.readShort();
    }

    public int rawReadInt() throws IOException
    {
        return inStream.readInt();
    }

    public void skipInt() throws IOException
    {
        // Skips the four bytes of an int without decoding them.
        inStream.skip(Integer.SIZE / 8);
    }

    public void skipLong() throws IOException
    {
        inStream.skip(Long.SIZE / 8);
    }

    public long rawReadLong() throws IOException
    {
        return inStream.readLong();
    }

    public double rawReadDouble() throws IOException
    {
        return inStream.readDouble();
    }

    public float rawReadFloat() throws IOException
    {
        return inStream.readFloat();
    }

    /**
     * The exact text "null" comes back as null.
     */
    public String readUTF() throws IOException
    {
        return NullConverter.restoreString(inStream.readUTF());
    }

    public boolean readBoolean() throws IOException
    {
        return inStream.readBoolean();
    }

    public void skipBoolean() throws IOException
    {
        inStream.skip(Byte.SIZE / 8);
    }

    /**
     * The size goes through the null mapping but the elements do not. For example, a size of 3
     * followed by 7, 8 and 9 yields {7, 8, 9}, while a sentinel size yields null.
     */
    public int[] readIntArray() throws IOException
    {
        Integer arraySize = readInt();
        int[] array;
        if (arraySize == null)
            array = null;
        else
        {
            array = new int[arraySize];
            for (int i = 0; i < arraySize; i++)
            {
                array[i] = rawReadInt();
            }
        }
        return array;
    }

    public byte getType() throws IOException
    {
        // The type code is stored as a short and narrowed to a byte.
        return (byte)rawReadShort();
    }


    public PathWithType readJTSGeometryWithType() throws IOException
    {
        // The type code is read first because it decides which reader consumes the following
        // bytes.
        byte geometryType = (byte)rawReadShort();
        Path geometry = readJTSGeometryByType(geometryType);

        return new PathWithType(geometry,geometryType);
    }

    public Path readJTSGeometry() throws IOException
    {
        byte geometryType = (byte)rawReadShort();
        return readJTSGeometryByType(geometryType);
    }

    private Path readJTSGeometryByType(byte geometryType) throws IOException
    {
        // Codes 0, 2 and 3 build a point, a line string and a polygon. Code 4 and any other code
        // throw IllegalStateException.
        switch (geometryType)
        {
            case 0: // point
                return readPoint();
            case 3: // polygon
                return readPolygon();
            case 2: // line string
                return readLineString();
            case 4: // geometry collection
                throw new IllegalStateException("Geometry collections not supported");
            default:
                throw new IllegalStateException("Unknow geometry type");
        }
    }

    private Path readPoint() throws IOException
    {
        float x = rawReadFloat();
        float y = rawReadFloat();
        return new PointPath(x,y);
    }

    /**
     * Reads the same coordinate layout as a line string, then closes the contour back to its first
     * point.
     */
    Path readPolygon() throws IOException
    {
        AndroidPath path = new AndroidPath();
        readCoordinatesArrayToPath(path);
        path.close();
        return path;
    }

    Path readLineString() throws IOException
    {
        AndroidPath path = new AndroidPath();
        readCoordinatesArrayToPath(path);
        return path;
    }

    private void readCoordinatesArrayToPath(AndroidPath path) throws IOException
    {
        // The stored count is of points, so it is doubled to get a float count. For example, 3
        // points give 6 floats, 4 reserved points, one moveTo and lineTo calls at i = 2 and i = 4.
        int floatsNumber = rawReadShort() * 2;
        path.incReserve(floatsNumber/2 + 1);
        // Java evaluates arguments left to right, so x is read before y.
        path.moveTo(rawReadFloat(), rawReadFloat());
        for (int i = 2; i < floatsNumber; i+=2)
            path.lineTo(rawReadFloat(), rawReadFloat());
    }

    public void read(byte[] dat) throws IOException
    {
        // Fills the whole array, or throws EOFException if the stream ends first.
        inStream.readFully(dat);
    }

    public void skip(int i) throws IOException
    {
        // Skips up to i bytes and does not check how many were actually skipped.
        inStream.skip(i);
    }

    public void skipShort() throws IOException
    {
        inStream.skip(Short.SIZE / 8);
    }

}
