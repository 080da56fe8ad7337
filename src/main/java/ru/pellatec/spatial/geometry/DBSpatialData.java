/*
 * Immutable holder for the label position, label text, type byte and path of one database
 * geometry, read only through its getters.
 */
package ru.pellatec.spatial.geometry;

import ru.pellatec.stream.Path;

public final class DBSpatialData {

    private final Float labelPositionX;
    private final Float labelPositionY;
    private final String labelString;
    private final byte type;
    private final Path path;

    /**
     * The shape argument is stored as path; any of the label values may be null.
     */
    public DBSpatialData(Float labelPositionX, Float labelPositionY, String labelString, byte type, Path shape) {
        super();
        this.labelPositionX = labelPositionX;
        this.labelPositionY = labelPositionY;
        this.labelString = labelString;
        this.type = type;
        this.path = shape;
    }


    public Float getLabelPositionX() {
        return labelPositionX;
    }

    public Float getLabelPositionY() {
        return labelPositionY;
    }

    public String getLabelString() {
        return labelString;
    }

    public byte getType() {
        return type;
    }

    public Path getPath() {
        return path;
    }

}
