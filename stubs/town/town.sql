-- Directory rows of the sample town "Sampletown" (stand-in town data; made up). MakeTown.java writes the
-- rows that carry coordinates: db_version, geometries, their R-tree, the primitives, infrastructure and
-- the transit ways. Its conventions used here: a geoobject's infrastructure_id is 9000 + its id, and
-- its geometry id is 101.. (buildings), 201.. (streets), 301.. (districts), 3001.. (stops).
INSERT INTO layer VALUES (1, 'buildingprimitive'), (2, 'roadprimitive'), (3, 'areaprimitive'),
    (32768, 'routes_RouteStationPrimitive'), (65536, 'routes_TransportWayPrimitive');
INSERT INTO primitivetype VALUES (1, 'ru-RU', 'House'), (2, 'ru-RU', 'Street'), (3, 'ru-RU', 'Stop'),
    (4, 'ru-RU', 'Transit way'), (5, 'ru-RU', 'District');
INSERT INTO geoobjecttype VALUES (1, 'House'), (2, 'Street'), (3, 'Stop'), (4, 'District');
INSERT INTO streettype VALUES (1, 'ul'), (2, 'pr');
INSERT INTO towntype VALUES (1, 'g');

INSERT INTO geoobject (id, dtype, name, phonecode) VALUES (9000, 'Country', 'Montenegro', '+382');
INSERT INTO geoobject (id, dtype, name, region_country_id) VALUES (9100, 'Region', 'Coast', 9000);
INSERT INTO geoobject (id, dtype, name, town_type_id, town_region_id, phonecode)
    VALUES (1000, 'Town', 'Sampletown', 1, 9100, '31');
INSERT INTO geoobject (id, dtype, name, infrastructure_id, geometryid, geoobjecttype_id, district_town_id) VALUES
    (520, 'District', 'Old Town', 9520, 301, 4, 1000),
    (521, 'District', 'Harbourside', 9521, 302, 4, 1000);
INSERT INTO geoobject (id, dtype, name, infrastructure_id, geometryid, geoobjecttype_id, type_id, street_town_id) VALUES
    (511, 'Street', 'Harbour', 9511, 201, 2, 1, 1000),
    (512, 'Street', 'Market', 9512, 202, 2, 1, 1000),
    (513, 'Street', 'Church', 9513, 203, 2, 1, 1000),
    (514, 'Street', 'Hill', 9514, 204, 2, 2, 1000),
    (515, 'Street', 'Castle', 9515, 205, 2, 1, 1000);
INSERT INTO geoobject (id, dtype, infrastructure_id, geometryid, geoobjecttype_id, building_street_id, building_number,
        building_town_id, building_district_id, floor, postindex) VALUES
    (501, 'Building', 9501, 101, 1, 511, '5', 1000, 521, 3, 85340),
    (502, 'Building', 9502, 102, 1, 511, '7', 1000, 521, 2, 85340),
    (503, 'Building', 9503, 103, 1, 512, '2', 1000, 520, 4, 85341),
    (504, 'Building', 9504, 104, 1, 512, '4', 1000, 520, 5, 85341),
    (505, 'Building', 9505, 105, 1, 513, '1', 1000, 520, 1, 85341),
    (506, 'Building', 9506, 106, 1, 514, '3', 1000, NULL, 2, 85342);
INSERT INTO stationplace VALUES (801, 'Harbour Gate'), (802, 'Church Square'), (803, 'Hill End'), (804, 'Market Hall'),
    (805, 'Old Town');
INSERT INTO geoobject (id, dtype, name, infrastructure_id, geometryid, geoobjecttype_id, stationplace_id) VALUES
    (701, 'RouteStation', 'Harbour Gate', 9701, 3001, 3, 801),
    (702, 'RouteStation', 'Church Square', 9702, 3002, 3, 802),
    (703, 'RouteStation', 'Hill End', 9703, 3003, 3, 803),
    (704, 'RouteStation', 'Market Hall', 9704, 3004, 3, 804),
    (705, 'RouteStation', 'Old Town', 9705, 3005, 3, 805);

-- route 7 (bus) runs Harbour Gate - Church Square - Hill End, route 3 (trolleybus) Church Square -
-- Market Hall - Old Town; their paths, ways and graph edges come from MakeTown.java
INSERT INTO transporttype VALUES (1, 'Bus', 'bus', 1), (2, 'Trolleybus', 'trolley', 2);
INSERT INTO transportRoute VALUES (1201, '7', 1), (1202, '3', 2);

INSERT INTO abstractorganization VALUES
    (651, 'Sample Bakery', 'fresh bread and pastries'),
    (652, 'Harbour Cafe', 'coffee and breakfast by the sea'),
    (653, 'Аптека Здоровье', 'лекарства и витамины'),
    (655, 'Old Town Hotel', 'rooms next to the church'),
    (656, 'Hill Night Bar', 'late drinks and music');
-- x, y: absolute position of the building's centre (MakeTown.java's layout)
INSERT INTO organization VALUES
    (601, 651, 501, 'Sample Bakery', 2062230, 5199170, 10, NULL, NULL),
    (604, 651, 504, 'Sample Bakery', 2063250, 5199920, 5, NULL, NULL),
    (602, 652, 502, 'Harbour Cafe', 2062440, 5199175, 8, 'Sea view terrace', 16744448),
    (603, 653, 503, 'Аптека Здоровье', 2062240, 5199930, 7, NULL, NULL),
    (605, 655, 505, 'Old Town Hotel', 2063020, 5199550, 6, NULL, NULL),
    (606, 656, 506, 'Hill Night Bar', 2063880, 5199495, 4, NULL, NULL);
INSERT INTO contact (organization_id, dtype, db_value, db_comment) VALUES
    (601, 'PSTNPhoneContact', '123456', 'reception'),
    (601, 'WebPageContact', 'bakery.example', NULL),
    (601, 'EmailContact', 'info@bakery.example', NULL),
    (604, 'PSTNPhoneContact', '123457', NULL),
    (602, 'MobilePhoneContact', '+38267111222', 'manager'),
    (602, 'FaxContact', '123458', NULL),
    (603, 'PSTNPhoneContact', '654321', NULL),
    (605, 'PSTNPhoneContact', '222333', 'front desk'),
    (605, 'WebPageContact', 'hotel.example', NULL),
    (605, 'EmailContact', 'rooms@hotel.example', NULL),
    (605, 'SkypeContact', 'oldtownhotel', NULL),
    (606, 'MobilePhoneContact', '+38269333444', NULL);
-- minutes since midnight; begin = end: round the clock; begin > end: past midnight
INSERT INTO worktimes VALUES (1, 480, 1200, 780, 840), (2, 420, 1140, NULL, NULL), (3, 0, 0, NULL, NULL),
    (4, 540, 1080, NULL, NULL), (5, 1080, 120, NULL, NULL);
-- daynum 0 = Monday
INSERT INTO workday VALUES (601, 0, 1), (601, 1, 1), (601, 2, 1), (601, 3, 1), (601, 4, 1), (601, 5, 1),
    (604, 0, 2), (604, 1, 2), (604, 2, 2), (604, 3, 2), (604, 4, 2), (604, 5, 2), (604, 6, 2),
    (602, 0, 3), (602, 1, 3), (602, 2, 3), (602, 3, 3), (602, 4, 3), (602, 5, 3), (602, 6, 3),
    (603, 0, 4), (603, 1, 4), (603, 2, 4), (603, 3, 4), (603, 4, 4),
    (605, 0, 3), (605, 1, 3), (605, 2, 3), (605, 3, 3), (605, 4, 3), (605, 5, 3), (605, 6, 3),
    (606, 1, 5), (606, 2, 5), (606, 3, 5), (606, 4, 5), (606, 5, 5), (606, 6, 5);
INSERT INTO tag VALUES (71, 'Bakeries'), (72, 'Cafes'), (73, 'Pharmacies'), (74, 'Hotels'), (75, 'Bars');
INSERT INTO tag_organization VALUES (71, 601), (71, 604), (72, 602), (73, 603), (74, 605), (72, 606), (75, 606);
INSERT INTO taggroup VALUES (81, NULL, 'Food and drink'), (82, NULL, 'Services'), (83, 81, 'Cafes and bakeries'),
    (84, 81, 'Nightlife'), (85, 82, 'Health'), (86, 82, 'Accommodation');
INSERT INTO taggroup_tag VALUES (83, 71), (83, 72), (84, 75), (85, 73), (86, 74);

INSERT INTO organization_fti (docid, content)
    SELECT o.id, ao.name || ' ' || ao.comment FROM organization o JOIN abstractorganization ao ON ao.id = o.abstractorganization_id;
-- the words of the labels the app gives streets and addresses: street type, name, (number,) town type and town name
INSERT INTO street_fti (docid, name)
    SELECT s.id, st.name || ' ' || s.name || ' ' || tt.name || ' ' || t.name FROM geoobject s
    JOIN streettype st ON st.id = s.type_id JOIN geoobject t ON t.id = s.street_town_id JOIN towntype tt ON tt.id = t.town_type_id;
INSERT INTO address_fti (docid, content)
    SELECT b.id, st.name || ' ' || s.name || ' ' || b.building_number || ' ' || tt.name || ' ' || t.name FROM geoobject b
    JOIN geoobject s ON s.id = b.building_street_id JOIN streettype st ON st.id = s.type_id
    JOIN geoobject t ON t.id = b.building_town_id JOIN towntype tt ON tt.id = t.town_type_id;
INSERT INTO tag_fti (docid, name) SELECT id, name FROM tag;
