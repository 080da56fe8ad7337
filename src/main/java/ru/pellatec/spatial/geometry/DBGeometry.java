/*
 * Stands for one geometry row in the database and loads each attribute lazily on first request,
 * caching it in a field. setTo rebinds the object to another geometry and layer and clears every
 * cache, so one instance can be reused. The primitive table, derived from the geometry id, feeds
 * the geoobject and width queries, while label, type and path all come from one spatial data
 * query.
 */
package ru.pellatec.spatial.geometry;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.DBInfo;
import ru.pellatec.impl.queries.DBSpatialDataQuery;
import ru.pellatec.impl.queries.GeometryWidthByGeometryIdQuery;
import ru.pellatec.impl.queries.GeoobjectIdByGeometryIdAndPrimitiveTableQuery;
import ru.pellatec.stream.Path;
import ru.pellatec.system.GeometryToolkit;

public final class DBGeometry extends AbstractGeometry {
    private long layerId;
    private long geometryId;
    private String primitiveTable;
    private Long geoobjectId;
    private Float width;
    private DBSpatialData spatialData;

    /**
     * Cached values are copied too, so the copy skips queries the source already ran.
     */
    public DBGeometry(final DBGeometry other) {
        geometryId = other.geometryId;
        layerId = other.layerId;
        primitiveTable = other.primitiveTable;
        geoobjectId = other.geoobjectId;
        width = other.width;
        spatialData = other.spatialData;
    }

    DBGeometry() {

    }

    /**
     * Clearing the caches keeps values of the previous geometry from leaking into the new one.
     */
    public void setTo(final long geometryId, final long layerId) {
        this.geometryId = geometryId;
        this.layerId = layerId;
        primitiveTable = null;
        geoobjectId = null;
        width = null;
        spatialData = null;
    }

    @Override
    public long getLayerId() {
        return layerId;
    }

    @Override
    public long getId() {
        return geometryId;
    }

    @Override
    public long getGeoobjectId() {
        if (geoobjectId == null) {
            final GeoobjectIdByGeometryIdAndPrimitiveTableQuery query = new GeoobjectIdByGeometryIdAndPrimitiveTableQuery(geometryId, getPrimitiveTable());
            geoobjectId = DatabaseHelper.executeOne(query, Long.class);
            // A missing row is stored as 0, so the query is not repeated.
            if (geoobjectId == null) {
                geoobjectId = 0l;
            }
        }
        return geoobjectId;
    }

    private String getPrimitiveTable() {
        if (primitiveTable == null) {
            // Computed from the id alone, once per bound geometry.
            primitiveTable = GeometryToolkit.getPrimitiveTableFor(geometryId);
        }
        return primitiveTable;
    }


    @Override
    public float getWidth() {
        if (width == null) {
            final String primitiveTable = getPrimitiveTable();
            // Tables without a width column skip the query and get the default width.
            if (DBInfo.hasWidth(primitiveTable)) {
                final GeometryWidthByGeometryIdQuery geometryWidthQuery = new GeometryWidthByGeometryIdQuery(geometryId, primitiveTable);
                final Long left = DatabaseHelper.executeOne(geometryWidthQuery, Long.class);
                if (left != null) {
                    // The width comes back as a Long, so 3 becomes 3.0f.
                    width = left.floatValue();
                }
            }
            if (width == null) {
                width = DEFAULT_WIDTH;
            }
        }

        return width;
    }

    /**
     * A null result is not cached, so a geometry without spatial data runs the query again on
     * every call.
     */
    private DBSpatialData getSpatialData() {
        if (spatialData == null) {
            spatialData = DatabaseHelper.executeOne(new DBSpatialDataQuery(geometryId));
        }

        return spatialData;
    }

    @Override
    public Float getLabelPositionX() {
        // Without spatial data (the query gives null for a null blob) there is no label and type 0.
        final DBSpatialData geometry = getSpatialData();
        return geometry != null ? geometry.getLabelPositionX() : null;
    }

    @Override
    public Float getLabelPositionY() {
        final DBSpatialData geometry = getSpatialData();
        return geometry != null ? geometry.getLabelPositionY() : null;
    }

    @Override
    public String getLabelString() {
        final DBSpatialData geometry = getSpatialData();
        return geometry != null ? geometry.getLabelString() : null;
    }

    @Override
    public byte getType() {
        final DBSpatialData geometry = getSpatialData();
        return geometry != null ? geometry.getType() : 0;
    }


    @Override
    public Path getPath() {
        final DBSpatialData geometry = getSpatialData();
        return geometry != null ? geometry.getPath() : null;
    }
}
