/*
 * Fills a BinGeometry from the byte record that NativeLoader.spatialData returns for a pair of
 * join values. The record is read strictly in order: label x and y, label text, geometry width,
 * then a short flag that says whether a typed path follows. The read order here must match the
 * order in which the native side writes the fields.
 */
package ru.pellatec.spatial.geometry;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import ru.pellatec.jni.NativeLoader;
import ru.pellatec.stream.BinaryDataStream;
import ru.pellatec.stream.Path;
import ru.pellatec.stream.PathWithType;

public class SpatialDataBuilder
{

    private SpatialDataBuilder() {}

    public static void invokeBuildSpatialData(BinGeometry geometry, int join1, int join2)
    {
        try
        {
            // The join values are passed straight to native code, and the returned bytes are
            // wrapped in an in-memory stream for sequential reads.
            byte[] bytes = NativeLoader.spatialData(join1,join2);
            BinaryDataStream binaryDataStream = new BinaryDataStream(new ByteArrayInputStream(bytes));
            geometry.setLabelPositionX(binaryDataStream.readFloat());
            geometry.setLabelPositionY(binaryDataStream.readFloat());
            // readUTF already maps the text "null" to null, and decodeLabelString also maps "$" to
            // null, so either marker clears the label.
            geometry.setLabelString(decodeLabelString(binaryDataStream.readUTF()));
            geometry.setGeometryWidth(binaryDataStream.readFloat());

            // A positive short means a type code and coordinates follow; zero or negative leaves
            // the geometry type and path unchanged.
            if (binaryDataStream.rawReadShort() > 0)
            {
                PathWithType pathWithType = binaryDataStream.readJTSGeometryWithType();
                Path path = pathWithType.getPath();

                geometry.setGeometryType(pathWithType.getType());
                geometry.setPath(path);
            }

            binaryDataStream.close();
        }
        catch (IOException e)
        {
            // On IOException the geometry keeps whichever fields were set before the failing read.
            e.printStackTrace();
        }
    }

    /**
     * A label stored as a $ sign is restored as null
     */
    private static String decodeLabelString(String str)
    {
        return "$".equals(str) ? null : str;
    }

    public static void reset() { }

}
