-- Schema of the sample town database (stand-in town data): the tables and columns the app's SQL reads.
-- Numeric columns are INTEGER/REAL because the app binds every argument as text.
CREATE TABLE db_version (version TEXT, left INTEGER, top INTEGER);
CREATE TABLE config (property TEXT, value TEXT);
CREATE TABLE infrastructure (id INTEGER PRIMARY KEY);

CREATE TABLE layer (id INTEGER PRIMARY KEY, primitivetable TEXT);
CREATE TABLE geometries (id INTEGER PRIMARY KEY, layer_id INTEGER, x REAL, y REAL, label TEXT, geometry BLOB);
CREATE VIRTUAL TABLE geometries_rtree_i32 USING rtree_i32(id, minX, maxX, minY, maxY);
CREATE TABLE primitivetype (id INTEGER, locale TEXT, name TEXT);

CREATE TABLE AreaPrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER, name TEXT);
CREATE TABLE BuildingPrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER, name TEXT,
    floor INTEGER);
CREATE TABLE LinePrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER, name TEXT,
    width INTEGER);
CREATE TABLE MarkerPrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER, name TEXT);
CREATE TABLE RoadPrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER, name TEXT,
    width INTEGER);
CREATE TABLE routes_RouteStationPrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER,
    name TEXT);
CREATE TABLE routes_TransportWayPrimitive (id INTEGER PRIMARY KEY, geometry_id INTEGER, infrastructure_id INTEGER, type_id INTEGER,
    name TEXT, fromstation INTEGER, tostation INTEGER);

CREATE TABLE geoobjecttype (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE streettype (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE towntype (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE geoobject (id INTEGER PRIMARY KEY, dtype TEXT NOT NULL, name TEXT, infrastructure_id INTEGER, geometryid INTEGER,
    geoobjecttype_id INTEGER, type_id INTEGER, building_street_id INTEGER, building_number TEXT, building_town_id INTEGER,
    building_district_id INTEGER, floor INTEGER, postindex INTEGER, street_town_id INTEGER, district_town_id INTEGER,
    town_type_id INTEGER, town_region_id INTEGER, region_country_id INTEGER, phonecode TEXT, stationplace_id INTEGER);

CREATE TABLE abstractorganization (id INTEGER PRIMARY KEY, name TEXT, comment TEXT);
CREATE TABLE organization (id INTEGER PRIMARY KEY, abstractorganization_id INTEGER NOT NULL, building_id INTEGER, name TEXT,
    x REAL, y REAL, searchPriority INTEGER, bannerincard TEXT, selectcolor INTEGER);
CREATE TABLE contact (id INTEGER PRIMARY KEY, organization_id INTEGER, dtype TEXT, db_value TEXT, db_comment TEXT);
CREATE TABLE worktimes (id INTEGER PRIMARY KEY, beginwork INTEGER, endwork INTEGER, beginlunch INTEGER, endlunch INTEGER);
CREATE TABLE workday (organization_id INTEGER, daynum INTEGER, worktimes_id INTEGER);
CREATE TABLE tag (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE tag_organization (tags_id INTEGER, organizations_id INTEGER);
CREATE TABLE taggroup (id INTEGER PRIMARY KEY, parent_id INTEGER, name TEXT);
CREATE TABLE taggroup_tag (taggroup_id INTEGER, tags_id INTEGER);

CREATE TABLE stationplace (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE transporttype (id INTEGER PRIMARY KEY, name TEXT, typeKey TEXT, sortPriority INTEGER);
CREATE TABLE transportRoute (id INTEGER PRIMARY KEY, routeNumber TEXT, transportType_id INTEGER);
CREATE TABLE routes_TransportRoutePath (id INTEGER PRIMARY KEY, transportRoute_id INTEGER);
CREATE TABLE routes_TransportWay (id INTEGER PRIMARY KEY, transportRoutePath_id INTEGER, transportWayPrimitive_id INTEGER,
    routeStation_id INTEGER, orderRate INTEGER);
CREATE TABLE routes_edgeinfo (id INTEGER PRIMARY KEY, transport_way_id INTEGER, source_id INTEGER, target_id INTEGER);

CREATE VIRTUAL TABLE organization_fti USING fts4(content, tokenize=unicode61);
CREATE VIRTUAL TABLE address_fti USING fts4(content, tokenize=unicode61);
CREATE VIRTUAL TABLE street_fti USING fts4(name, tokenize=unicode61);
CREATE VIRTUAL TABLE tag_fti USING fts4(name, tokenize=unicode61);
