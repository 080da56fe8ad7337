// Generator of the sample town's map (stand-in town data): town.bin, gis.geometry.bin(.tree), routing_motorcar/,
// transport/ and the SQL rows with coordinates. Run: java MakeTown.java TOWN_DIR VERSION(1|2) MAP_SQL
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MakeTown {
    /** Absolute EPSG:3395 position of local (0, 0); the world offset is 0, so local = absolute in the files. */
    static final double X0 = 2062000, Y0 = 5199000;
    static final long TOWN_ID = 1000;
    /**
     * Walking seconds for each local map unit.
     */
    static final double WALK_SECONDS_PER_UNIT = 0.57758623 / 0.92;
    static final int TRANSFER_SECONDS = 240;
    /** Town descriptions of versions 1 and 2: "Версия от Январь - 2026", "Версия от Февраль - 2026". */
    static final String[] DESCRIPTIONS = {
        "\u0412\u0435\u0440\u0441\u0438\u044f \u043e\u0442 \u042f\u043d\u0432\u0430\u0440\u044c - 2026",
        "\u0412\u0435\u0440\u0441\u0438\u044f \u043e\u0442 \u0424\u0435\u0432\u0440\u0430\u043b\u044c - 2026"};

    static class Feature {
        long id, geoobject;
        int layer, type;
        String table, name, label;
        Integer floor, width;
        double[] points;
        double labelX, labelY;
    }

    static final List<Feature> features = new ArrayList<>();

    static Feature add(long id, int layer, String table, long geoobject, int type, String label, double... points) {
        Feature f = new Feature();
        f.id = id;
        f.layer = layer;
        f.table = table;
        f.geoobject = geoobject;
        f.type = type;
        f.label = label;
        f.points = points;
        double[] box = bounds(points);
        f.labelX = (box[0] + box[2]) / 2;
        f.labelY = (box[1] + box[3]) / 2;
        features.add(f);
        return f;
    }

    static void building(long id, long geoobject, String number, int floor, double x1, double y1, double x2, double y2) {
        add(id, 1, "BuildingPrimitive", geoobject, 3, number, x1, y1, x2, y1, x2, y2, x1, y2).floor = floor;
    }

    static void street(long id, long geoobject, String name, int width, double... points) {
        Feature f = add(id, 2, "RoadPrimitive", geoobject, 2, name, points);
        f.name = name;
        f.width = width;
        f.labelX = points[2];
        f.labelY = points[3];
    }

    static void district(long id, long geoobject, String name, double x1, double y1, double x2, double y2) {
        add(id, 3, "AreaPrimitive", geoobject, 3, name, x1, y1, x2, y1, x2, y2, x1, y2).name = name;
    }

    static void stop(long id, long geoobject, String name, double x, double y) {
        add(id, 32768, "routes_RouteStationPrimitive", geoobject, 0, name, x, y);
        stops.put(geoobject, new double[] {x, y});
    }

    static final Map<Long, double[]> stops = new LinkedHashMap<>();

    /** A path of a transit route: its stations in order and the bends of the way between each two. */
    static class RoutePath {
        long id, route;
        double kmh;
        long[] stations;
        double[][] bends;

        RoutePath(long id, long route, double kmh, long[] stations, double[]... bends) {
            this.id = id;
            this.route = route;
            this.kmh = kmh;
            this.stations = stations;
            this.bends = bends;
        }
    }

    static final RoutePath[] PATHS = {
        new RoutePath(1101, 1201, 25, new long[] {701, 702, 703}, new double[] {550, 85}, new double[] {1350, 85}),
        new RoutePath(1102, 1201, 25, new long[] {703, 702, 701}, new double[] {1350, 55}, new double[] {550, 55}),
        new RoutePath(1103, 1202, 20, new long[] {702, 704, 705}, new double[] {915, 110, 965, 550, 915, 990},
                      new double[] {550, 1015}),
        new RoutePath(1104, 1202, 20, new long[] {705, 704, 702}, new double[] {550, 1045},
                      new double[] {885, 990, 935, 550, 885, 110}),
    };

    /** Road graph: junction positions, and streets as runs of junctions (with bends), speed and one-way flag.
     *  Castle (6-7) is a lane inside the old town walls that joins no other road: no car route leads there. */
    static final double[][] JUNCTIONS = {{0, 100}, {900, 100}, {1800, 100}, {0, 1000}, {900, 1000}, {1800, 1000},
        {300, 600}, {600, 600}};
    static final int[][] ROADS = { // from, to, street geoobject, km/h, one-way
        {0, 1, 511, 40, 0}, {1, 2, 511, 40, 0}, {3, 4, 512, 30, 0}, {4, 5, 512, 30, 1}, {1, 4, 513, 20, 0},
        {2, 5, 514, 50, 0}, {6, 7, 515, 20, 0}};
    static final double[][] ROAD_BENDS = {{}, {}, {}, {}, {950, 550}, {}, {}};

    static {
        district(301, 520, "Old Town", -50, 500, 1950, 1150);
        district(302, 521, "Harbourside", -50, -50, 1950, 500);
        street(201, 511, "Harbour", 12, 0, 100, 900, 100, 1800, 100);
        street(202, 512, "Market", 12, 0, 1000, 900, 1000, 1800, 1000);
        street(203, 513, "Church", 8, 900, 100, 950, 550, 900, 1000);
        street(204, 514, "Hill", 10, 1800, 100, 1800, 550, 1800, 1000);
        street(205, 515, "Castle", 6, 300, 600, 450, 600, 600, 600);
        building(101, 501, "5", 3, 200, 140, 260, 200);
        building(102, 502, "7", 2, 400, 140, 480, 210);
        building(103, 503, "2", 4, 200, 900, 280, 960);
        building(104, 504, "4", 5, 1200, 880, 1300, 960);
        building(105, 505, "1", 1, 980, 500, 1060, 600);
        building(106, 506, "3", 2, 1840, 450, 1920, 540);
        stop(3001, 701, "Harbour Gate", 150, 70);
        stop(3002, 702, "Church Square", 950, 70);
        stop(3003, 703, "Hill End", 1750, 70);
        stop(3004, 704, "Market Hall", 950, 1030);
        stop(3005, 705, "Old Town", 150, 1030);
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        new File(dir, "routing_motorcar").mkdirs();
        new File(dir, "transport").mkdirs();
        try (DataOutputStream out = open(new File(dir, "town.bin"))) {
            out.writeUTF("Sampletown");
            out.writeUTF("sampletown");
            out.writeUTF(args[1]);
            out.writeUTF(DESCRIPTIONS[Integer.parseInt(args[1]) - 1]);
            out.writeLong(TOWN_ID);
        }
        try (PrintWriter sql = new PrintWriter(new OutputStreamWriter(new FileOutputStream(args[2]), StandardCharsets.UTF_8))) {
            sql.println("BEGIN;");
            sql.printf("INSERT INTO db_version VALUES (%s, 0, 0);%n", text(args[1]));
            List<long[]> transitEdges = writeTransit(sql);
            for (Feature f : features) {
                writeFeatureSql(sql, f);
            }
            sql.println("COMMIT;");
            writeTransitGraph(new File(dir, "transport/graph.bin"), transitEdges);
        }
        writeGeometry(new File(dir, "gis.geometry.bin"), new File(dir, "gis.geometry.bin.tree"));
        writeRoads(new File(dir, "routing_motorcar/roads.bin"));
    }

    static DataOutputStream open(File file) throws IOException {
        return new DataOutputStream(new FileOutputStream(file));
    }

    /** Adds the way features and writes paths, ways and routes_edgeinfo; returns graph edges {id, source, target, type, seconds}. */
    static List<long[]> writeTransit(PrintWriter sql) {
        List<long[]> edges = new ArrayList<>();
        List<long[]> nodes = new ArrayList<>(); // node id, station, route
        long way = 1001, primitive = 4001, edge = 1, node = 1;
        for (RoutePath path : PATHS) {
            sql.printf("INSERT INTO routes_TransportRoutePath VALUES (%d, %d);%n", path.id, path.route);
            for (int k = 0; k < path.stations.length; k++) {
                long station = path.stations[k];
                nodes.add(new long[] {node, station, path.route});
                if (k == path.stations.length - 1) {
                    sql.printf("INSERT INTO routes_TransportWay VALUES (%d, %d, NULL, %d, %d);%n", way++, path.id, station, k + 1);
                    node++;
                    continue;
                }
                long next = path.stations[k + 1];
                double[] a = stops.get(station), b = stops.get(next), bend = path.bends[k];
                double[] points = new double[bend.length + 4];
                points[0] = a[0];
                points[1] = a[1];
                System.arraycopy(bend, 0, points, 2, bend.length);
                points[points.length - 2] = b[0];
                points[points.length - 1] = b[1];
                Feature f = add(primitive, 65536, "routes_TransportWayPrimitive", 0, 2, null, points);
                // A NaN label marks a way as unlabelled, so writeFeatureSql writes NULL label
                // coordinates for it.
                f.labelX = f.labelY = Double.NaN;
                sql.printf("INSERT INTO routes_TransportWay VALUES (%d, %d, %d, %d, %d);%n", way, path.id, primitive, station, k + 1);
                sql.printf("INSERT INTO routes_TransportWayPrimitive VALUES (%d, %d, NULL, 4, NULL, %d, %d);%n",
                           primitive, primitive, station, next);
                sql.printf("INSERT INTO routes_edgeinfo VALUES (%d, %d, %d, %d);%n", edge, way, node, node + 1);
                // Riding seconds are ground metres divided by km/h over 3.6. For example, 25 km/h
                // gives about 6.94 m/s.
                edges.add(new long[] {edge, node, node + 1, 0, Math.round(metres(points) / (path.kmh / 3.6))});
                edge++;
                way++;
                primitive++;
                node++;
            }
        }
        // Two kinds of edge are added. Nodes of the same station get a type 1 transfer edge of 240
        // seconds. Stations within 1000 units of each other on different routes get a type 2
        // walking edge. For example, Church Square to Hill End is 800 units, and 800 × 0.6278
        // gives 502 seconds.
        long id = 10001;
        for (long[] a : nodes) {
            for (long[] b : nodes) {
                // The nodes are compared by identity, so a node never links to itself.
                if (a[1] == b[1] && a != b) {
                    edges.add(new long[] {id++, a[0], b[0], 1, TRANSFER_SECONDS});
                } else if (a[1] != b[1] && a[2] != b[2]) {
                    double[] p = stops.get(a[1]), q = stops.get(b[1]);
                    double units = Math.hypot(p[0] - q[0], p[1] - q[1]);
                    if (units <= 1000) {
                        edges.add(new long[] {id++, a[0], b[0], 2, Math.round(units * WALK_SECONDS_PER_UNIT)});
                    }
                }
            }
        }
        return edges;
    }

    static void writeFeatureSql(PrintWriter sql, Feature f) {
        double[] box = bounds(f.points);
        boolean labelled = !Double.isNaN(f.labelX);
        sql.printf("INSERT INTO geometries VALUES (%d, %d, %s, %s, %s, X'%s');%n", f.id, f.layer,
                   labelled ? String.valueOf(X0 + f.labelX) : "NULL", labelled ? String.valueOf(Y0 + f.labelY) : "NULL",
                   text(f.label), hex(blob(f)));
        sql.printf("INSERT INTO geometries_rtree_i32 VALUES (%d, %d, %d, %d, %d);%n", f.id, (long) Math.floor(X0 + box[0]),
                   (long) Math.ceil(X0 + box[2]), (long) Math.floor(Y0 + box[1]), (long) Math.ceil(Y0 + box[3]));
        // Ways get only their geometry and rtree rows, with no infrastructure row.
        if (f.layer == 65536) {
            return;
        }
        long infrastructure = 9000 + f.geoobject;
        sql.printf("INSERT INTO infrastructure VALUES (%d);%n", infrastructure);
        String extra = f.floor != null ? ", " + f.floor : f.width != null ? ", " + f.width : "";
        sql.printf("INSERT INTO %s VALUES (%d, %d, %d, %d, %s%s);%n", f.table, f.id, f.id, infrastructure,
                   f.layer == 1 ? 1 : f.layer == 2 ? 2 : f.layer == 3 ? 5 : 3, text(f.name), extra);
    }

    /** Little-endian blob of the geometries table: u8 type (0 point, 1 line, 2 polygon), i32 float count, floats. */
    static byte[] blob(Feature f) {
        ByteBuffer b = ByteBuffer.allocate(5 + f.points.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) (f.type == 0 ? 0 : f.type == 2 ? 1 : 2));
        b.putInt(f.points.length);
        for (int i = 0; i < f.points.length; i++) {
            b.putFloat((float) ((i % 2 == 0 ? X0 : Y0) + f.points[i]));
        }
        return b.array();
    }

    /** The record NativeLoader.spatialData returns (big-endian, local coordinates). */
    static byte[] record(Feature f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeFloat((float) (X0 + f.labelX));
        out.writeFloat((float) (Y0 + f.labelY));
        out.writeUTF(f.label == null ? "$" : f.label);
        out.writeFloat(f.width == null ? 1 : f.width);
        out.writeShort(1);
        out.writeShort(f.type);
        if (f.type != 0) {
            out.writeShort(f.points.length / 2);
        }
        for (int i = 0; i < f.points.length; i++) {
            out.writeFloat((float) ((i % 2 == 0 ? X0 : Y0) + f.points[i]));
        }
        return bytes.toByteArray();
    }

    /** Writes the binary layers (1 buildings, 2 streets, 3 districts) in NativeLoader's and BinRTree's stand-in formats. */
    static void writeGeometry(File bin, File tree) throws IOException {
        Map<Integer, List<Feature>> layers = new LinkedHashMap<>();
        for (Feature f : features) {
            if (f.layer < 32768) {
                if (!layers.containsKey(f.layer)) {
                    layers.put(f.layer, new ArrayList<Feature>());
                }
                layers.get(f.layer).add(f);
            }
        }
        // Records start after the header and the index table. The header is a 4-byte magic and a
        // 2-byte layer count. Each layer adds 8 bytes, and each feature adds 24 bytes for its id,
        // geoobject, offset and length. Here the total is 6 + 3×8 + 13×24 = 342.
        int offset = 6;
        for (List<Feature> layer : layers.values()) {
            offset += 8 + 24 * layer.size();
        }
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        double[] extent = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        try (DataOutputStream out = open(bin); DataOutputStream index = open(tree)) {
            out.writeBytes("GGB1");
            out.writeShort(layers.size());
            ByteArrayOutputStream boxes = new ByteArrayOutputStream();
            DataOutputStream box = new DataOutputStream(boxes);
            for (Map.Entry<Integer, List<Feature>> layer : layers.entrySet()) {
                out.writeInt(layer.getKey());
                out.writeInt(layer.getValue().size());
                box.writeInt(layer.getKey());
                box.writeInt(layer.getValue().size());
                int row = 0;
                for (Feature f : layer.getValue()) {
                    byte[] record = record(f);
                    out.writeLong(f.id);
                    out.writeLong(f.geoobject);
                    out.writeInt(offset + records.size());
                    out.writeInt(record.length);
                    records.write(record);
                    double[] b = bounds(f.points);
                    box.writeInt(row++);
                    for (int i = 0; i < 4; i++) {
                        double v = (i % 2 == 0 ? X0 : Y0) + b[i];
                        box.writeInt((int) (i < 2 ? Math.floor(v) : Math.ceil(v)));
                        // The extent keeps unrounded values and is rounded outward only when it is
                        // written.
                        extent[i] = i < 2 ? Math.min(extent[i], v) : Math.max(extent[i], v);
                    }
                }
            }
            records.writeTo(out);
            index.writeBytes("GGT1");
            for (int i = 0; i < 4; i++) {
                index.writeInt((int) (i < 2 ? Math.floor(extent[i]) : Math.ceil(extent[i])));
            }
            index.writeShort(layers.size());
            boxes.writeTo(index);
        }
    }

    static void writeRoads(File file) throws IOException {
        try (DataOutputStream out = open(file)) {
            out.writeBytes("GRM1");
            out.writeInt(JUNCTIONS.length);
            for (double[] j : JUNCTIONS) {
                double[] latLon = latLon(j[0], j[1]);
                out.writeDouble(latLon[0]);
                out.writeDouble(latLon[1]);
            }
            out.writeInt(ROADS.length);
            for (int i = 0; i < ROADS.length; i++) {
                int[] r = ROADS[i];
                double[] bends = ROAD_BENDS[i];
                double[] points = new double[bends.length + 4];
                System.arraycopy(JUNCTIONS[r[0]], 0, points, 0, 2);
                System.arraycopy(bends, 0, points, 2, bends.length);
                System.arraycopy(JUNCTIONS[r[1]], 0, points, points.length - 2, 2);
                out.writeInt(r[0]);
                out.writeInt(r[1]);
                out.writeInt(r[2]);
                out.writeInt((int) Math.round(metres(points) / (r[3] / 3.6)));
                out.writeByte(0);
                out.writeByte(r[4]);
                out.writeShort(bends.length / 2);
                for (int k = 0; k < bends.length; k += 2) {
                    double[] latLon = latLon(bends[k], bends[k + 1]);
                    out.writeDouble(latLon[0]);
                    out.writeDouble(latLon[1]);
                }
            }
        }
    }

    static void writeTransitGraph(File file, List<long[]> edges) throws IOException {
        try (DataOutputStream out = open(file)) {
            out.writeBytes("GPT1");
            out.writeInt(edges.size());
            for (long[] e : edges) {
                out.writeLong(e[0]);
                out.writeLong(e[1]);
                out.writeLong(e[2]);
                out.writeByte((int) e[3]);
                out.writeInt((int) e[4]);
            }
        }
    }

    /** {minX, minY, maxX, maxY} of local x, y pairs. */
    static double[] bounds(double[] points) {
        double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < points.length; i += 2) {
            b[0] = Math.min(b[0], points[i]);
            b[1] = Math.min(b[1], points[i + 1]);
            b[2] = Math.max(b[2], points[i]);
            b[3] = Math.max(b[3], points[i + 1]);
        }
        return b;
    }

    /** Latitude and longitude of a local point: the inverse EPSG:3395 projection of view/EPSGConverter. */
    static double[] latLon(double x, double y) {
        // Inverts ellipsoidal Mercator latitude by iteration, stopping after a step of at most
        // 1e-10 or after 15 rounds.
        double a = 6378137, e = 0.08181919084262157, ts = Math.exp(-(Y0 + y) / a);
        double phi = Math.PI / 2 - 2 * Math.atan(ts);
        for (int i = 0; i < 15; i++) {
            double con = e * Math.sin(phi);
            double d = Math.PI / 2 - 2 * Math.atan(ts * Math.pow((1 - con) / (1 + con), e / 2)) - phi;
            phi += d;
            if (Math.abs(d) <= 1e-10) {
                break;
            }
        }
        return new double[] {Math.toDegrees(phi), Math.toDegrees((X0 + x) / a)};
    }

    /** Length of a local polyline on the ground. */
    static double metres(double[] points) {
        double sum = 0;
        for (int i = 2; i < points.length; i += 2) {
            double[] p = latLon(points[i - 2], points[i - 1]), q = latLon(points[i], points[i + 1]);
            double dLat = Math.toRadians(q[0] - p[0]), dLon = Math.toRadians(q[1] - p[1]);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.pow(Math.sin(dLon / 2), 2);
            // Uses the haversine formula with a 6371000 m radius, summed over each segment.
            sum += 2 * 6371000 * Math.asin(Math.sqrt(h));
        }
        return sum;
    }

    static String text(String s) {
        return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
