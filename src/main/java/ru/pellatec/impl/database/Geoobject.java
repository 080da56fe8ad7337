/*
 * Mutable bean for a geoobject, filled through setters. It holds a dtype, type, street and
 * building parts, floor, post index, name, address, geometry and ids. The copy constructor copies
 * every field and builds a new Geometry from the source's. Two getters turn blank strings into
 * null, so callers need to test only for null. The id is written with setGeoobjectId and read back
 * through getId.
 */
package ru.pellatec.impl.database;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.spatial.geometry.Geometry;

public class Geoobject {

    /**
     * Known dtype strings, meant to be compared with getDtype.
     */
    public static final String DTYPE_BUILDING = "Building";
    public static final String DTYPE_STREET = "Street";
    public static final String DTYPE_STOPPING = "RouteStation";
    public static final String DTYPE_DISTRICT = "District";

    private String dtype;
    /**
     * A geometry id, kept apart from the geoobject id in geoobjectId.
     */
    private long geometryId;
    private int geoobjectTypeId;
    private String geoobjectTypeName;
    /**
     * Street id, with the field name spelled as it stands.
     */
    private long geobjectStreetId;
    private String buildingNumber;
    private String buildingStreetName;
    private String buildingStreetTypeName;
    private int floor;
    private int postIndex;
    private String streetTypeName;
    private String geoobjectName;
    private String address;
    /**
     * The setter stores whatever reference it is given, without copying it.
     */
    private Geometry geometry;
    private long geoobjectId;

    /**
     * Every field is copied across, but the geometry is rebuilt through the Geometry copy
     * constructor instead of sharing the source's reference.
     */
    public Geoobject(Geoobject object) {
        this.dtype = object.dtype;
        this.geometryId = object.geometryId;
        this.geoobjectTypeId = object.geoobjectTypeId;
        this.geoobjectTypeName = object.geoobjectTypeName;
        this.geobjectStreetId = object.geobjectStreetId;
        this.buildingNumber = object.buildingNumber;
        this.buildingStreetName = object.buildingStreetName;
        this.buildingStreetTypeName = object.buildingStreetTypeName;
        this.floor = object.floor;
        this.postIndex = object.postIndex;
        this.streetTypeName = object.streetTypeName;
        this.geoobjectName = object.geoobjectName;
        this.address = object.address;
        this.geometry = new Geometry(object.geometry);
        this.geoobjectId = object.geoobjectId;
    }

    /**
     * Leaves numbers at zero and references null until the setters run, so getGeometry may return
     * null.
     */
    public Geoobject() {
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public long getGeometryId() {
        return geometryId;
    }

    public void setGeometryId(long geometryId) {
        this.geometryId = geometryId;
    }

    public int getGeoobjectTypeId() {
        return geoobjectTypeId;
    }

    public void setGeoobjectTypeId(int geoobjectTypeId) {
        this.geoobjectTypeId = geoobjectTypeId;
    }

    public String getGeoobjectTypeName() {
        // A blank stored name, such as "  ", is returned as null.
        return StringUtils.isBlank(geoobjectTypeName) ? null: geoobjectTypeName;
    }

    public void setGeoobjectTypeName(String geoobjectTypeName) {
        this.geoobjectTypeName = geoobjectTypeName;
    }

    public long getGeobjectStreetId() {
        return geobjectStreetId;
    }

    public void setGeobjectStreetId(long geobjectStreetId) {
        this.geobjectStreetId = geobjectStreetId;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public String getBuildingStreetName() {
        return buildingStreetName;
    }

    public void setBuildingStreetName(String buildingStreetName) {
        this.buildingStreetName = buildingStreetName;
    }

    public String getBuildingStreetTypeName() {
        return buildingStreetTypeName;
    }

    public void setBuildingStreetTypeName(String buildingStreetTypeName) {
        this.buildingStreetTypeName = buildingStreetTypeName;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getPostIndex() {
        return postIndex;
    }

    public void setPostIndex(int postIndex) {
        this.postIndex = postIndex;
    }

    public String getStreetTypeName() {
        return streetTypeName;
    }

    public void setStreetTypeName(String streetTypeName) {
        this.streetTypeName = streetTypeName;
    }

    public String getGeoobjectName() {
        return geoobjectName;
    }

    public void setGeoobjectName(String geoobjectName) {
        this.geoobjectName = geoobjectName;
    }

    public String getAddress() {
        // Same blank-to-null rule as the type name, so an empty address reads as null.
        return StringUtils.isBlank(address) ? null : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeoobjectId(long geoobjectId) {
        this.geoobjectId = geoobjectId;
    }

    /**
     * Returns geoobjectId, not geometryId, even though the setter carries the longer name.
     */
    public long getId() {
        return geoobjectId;
    }
}
