// Stand-in for the app's update server (127.0.0.1:8089) and, reached through the JVM proxy settings, its outside web
// services: the Hessian photo service and the organization-info service; and, on https://127.0.0.1:443 with the
// certificate of BUILD_DIR/standin (stubs/server/build.sh), the market version service, whose answer comes from the
// settings standin.market.version and standin.market.published. Run: java standin.StandInServer BUILD_DIR [ARCHIVE...]
package standin;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.tukaani.xz.LZMAInputStream;

import ru.redstonegroup.photos.PhotoBean;
import ru.redstonegroup.photos.PhotoKey;
import ru.redstonegroup.photos.PhotoServiceV5;

public class StandInServer implements HttpHandler {

    public static final int PORT = 8089;
    /** The market version service's host and port (https), as the app names them. */
    public static final String MARKET_HOST = "androidquery.appspot.com";
    public static final int MARKET_PORT = 443;
    /** What the server holds by default, relative to BUILD_DIR/town: the sample town in versions 1 and 2. */
    public static final String[] SAMPLE_TOWN = {"sampletown.tar.lzma", "v2/sampletown.tar.lzma"};

    private static StandInServer running;

    /** A town archive the server holds, described from its own town.bin and db. */
    static class Town {
        long id;
        String name, version, description, path;
        File archive, db;
        long size;
        double[] center;
    }

    private final File townFolder;
    private final File apk;
    private final Map<Long, Town> newest = new LinkedHashMap<Long, Town>();
    private final Map<String, Town> byPath = new HashMap<String, Town>();
    private final Map<Long, List<byte[]>> photos = new HashMap<Long, List<byte[]>>();
    private final HessianSkeleton photoService;
    private final ThreadLocal<String> host = new ThreadLocal<String>();
    private volatile String appVersion = "1.0";
    /**
     * The market service's answer is not looked up anywhere: it is whatever these settings or
     * setMarket last gave, with the defaults shown when no setting is present.
     */
    private volatile String marketVersion = System.getProperty("standin.market.version", "1.0");
    private volatile String marketPublished = System.getProperty("standin.market.published", "January 5, 2015");
    private HttpServer http;
    private HttpsServer market;

    public static void main(String[] args) throws Exception {
        String[] archives = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : SAMPLE_TOWN;
        start(new File(args.length > 0 ? args[0] : "target"), archives);
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/ holding " + String.join(", ", archives)
                + " and on https://" + MARKET_HOST + ":" + MARKET_PORT + "/api/market");
    }

    /** Starts the server holding the sample town in versions 1 and 2; tests run in the build folder. */
    public static StandInServer start() throws IOException {
        return start(new File("."), SAMPLE_TOWN);
    }

    /**
     * Starts the server holding these archives (paths relative to BUILD_DIR/town), after stopping the one this JVM
     * started before; waits up to 2 minutes while another process holds the port.
     */
    public static synchronized StandInServer start(File buildDir, String... archives) throws IOException {
        if (running != null) {
            running.stop();
        }
        StandInServer server = new StandInServer(buildDir, archives);
        server.http = HttpServer.create();
        bind(server.http, PORT);
        server.market = HttpsServer.create();
        server.market.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(buildDir, "standin/server.p12"))));
        try {
            bind(server.market, MARKET_PORT);
        } catch (IOException e) {
            server.http.stop(0);
            throw e;
        }
        for (HttpServer each : new HttpServer[] {server.http, server.market}) {
            each.createContext("/", server);
            each.setExecutor(Executors.newCachedThreadPool());
            each.start();
        }
        running = server;
        return server;
    }

    private static void bind(HttpServer server, int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 16);
                return;
            } catch (BindException e) {
                // Retries every 500 ms while the port is taken; after 240 failed retries, about
                // 120 seconds, the BindException is thrown to the caller.
                if (i == 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    private static SSLContext sslContext(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "standin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stopRunning() {
        if (running != null) {
            running.stop();
        }
    }

    public synchronized void stop() {
        http.stop(0);
        market.stop(0);
        if (running == this) {
            running = null;
        }
    }

    /** The version the server offers as the app's current one (default 1.0, the manifest's versionName). */
    public void setAppVersion(String version) {
        appVersion = version;
    }

    /** What the market version service answers: the version in the store and its release date ("January 5, 2015"). */
    public void setMarket(String version, String published) {
        marketVersion = version;
        marketPublished = published;
    }

    public Set<Long> photoGeoIds() {
        synchronized (photos) {
            return new HashSet<Long>(photos.keySet());
        }
    }

    StandInServer(File buildDir, String[] archives) throws IOException {
        townFolder = new File(buildDir, "town");
        apk = new File(buildDir, "app.ap_");
        for (String path : archives) {
            Town town = read(new File(townFolder, path));
            town.path = path;
            byPath.put(path, town);
            Town known = newest.get(town.id);
            // Per town id only the highest version is kept for download and update answers, and
            // each archive stays reachable by its path. For example, versions "10" and "9" compare
            // as numbers, so "10" wins; text that is not a number falls back to string order.
            if (known == null || compare(town.version, known.version) > 0) {
                newest.put(town.id, town);
            }
        }
        photoService = new HessianSkeleton(new Photos(), PhotoServiceV5.class);
    }

    /** Reads the archive's town.bin (title, name, version, description, id), unpacked size, db and region centre. */
    private static Town read(File archive) throws IOException {
        Town town = new Town();
        town.archive = archive;
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new LZMAInputStream(
                new java.io.BufferedInputStream(new FileInputStream(archive))))) {
            for (TarArchiveEntry entry; (entry = tar.getNextTarEntry()) != null;) {
                town.size += entry.getSize();
                String[] parts = entry.getName().split("/");
                if (parts.length != 3 || !parts[0].equals("towns")) {
                    continue;
                }
                if (parts[2].equals("town.bin")) {
                    DataInputStream in = new DataInputStream(tar);
                    in.readUTF();
                    town.name = in.readUTF();
                    town.version = in.readUTF();
                    town.description = in.readUTF();
                    town.id = in.readLong();
                } else if (parts[2].equals("db")) {
                    town.db = File.createTempFile("standin", ".db");
                    town.db.deleteOnExit();
                    Files.copy(tar, town.db.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (town.name == null || town.db == null) {
            throw new IOException("No town in " + archive);
        }
        // The region centre is the midpoint of the box around all rtree rows. For example, a minX
        // of 2062000 and a maxX of 2064000 give an x of 2063000.
        String[] c = sqlite(town.db, "-list", "select ((min(minX) + max(maxX)) / 2.0) || ',' || ((min(minY) + max(maxY)) / 2.0)"
                + " from geometries_rtree_i32", null).trim().split(",");
        town.center = new double[] {Double.parseDouble(c[0]), Double.parseDouble(c[1])};
        return town;
    }

    /** Runs one query with the sqlite3 command-line shell; the id, if any, is bound as ?1. */
    private static String sqlite(File db, String mode, String sql, Long id) throws IOException {
        List<String> command = new ArrayList<String>();
        Collections.addAll(command, "sqlite3", "-readonly", mode);
        if (id != null) {
            Collections.addAll(command, "-cmd", ".parameter set ?1 " + id);
        }
        Collections.addAll(command, db.getPath(), sql);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(readAll(process.getInputStream()), "UTF-8");
        try {
            if (process.waitFor() != 0) {
                throw new IOException("sqlite3: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return out;
    }

    private static int compare(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestHeaders().getFirst("Host");
            name = name == null ? "" : name.replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (name.startsWith("webservices-") && path.equals("/geoserver/remoting/PhotoServiceV5")) {
                // Stored per handler thread before the call, so that getPhotos builds photo URLs
                // on the same webservices host the request named.
                host.set(name);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                photoService.invoke(exchange.getRequestBody(), out,
                        new SerializerFactory(PhotoServiceV5.class.getClassLoader()));
                send(exchange, 200, "x-application/hessian", out.toByteArray());
            } else if (name.startsWith("webservices-") && path.startsWith("/photos/")) {
                String[] parts = path.split("/");
                byte[] photo;
                synchronized (photos) {
                    // A geo id or index with no photo throws here, and the catch below turns that
                    // into a 500 answer.
                    photo = photos.get(Long.valueOf(parts[2])).get(Integer.parseInt(parts[3].replace(".jpg", "")));
                }
                send(exchange, 200, "image/jpeg", photo);
            } else if (name.startsWith("maps-") && path.startsWith("/webservices/organization_summary_info_json/")) {
                send(exchange, 200, "application/json", organizationInfo(
                        Long.parseLong(path.substring(path.lastIndexOf('/') + 1))).getBytes("UTF-8"));
            } else if (name.equals(MARKET_HOST) && path.equals("/api/market")) {
                send(exchange, 200, "application/json", ("{\"version\":" + string(marketVersion) + ",\"published\":"
                        + string(marketPublished) + "}").getBytes("UTF-8"));
            } else if (!name.equals("127.0.0.1") && !name.equals("localhost")) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (path.equals("/android/download.php")) {
                send(exchange, 200, "application/json", downloadable(query.get("townlist")).getBytes("UTF-8"));
            } else if (path.equals("/android/update.php")) {
                send(exchange, 200, "application/json",
                        update(Long.parseLong(query.get("townid")), query.get("version")).getBytes("UTF-8"));
            } else if (path.matches("/android/[^/]+\\.json")) {
                send(exchange, 200, "application/json",
                        ("{\"version\":\"" + appVersion + "\",\"apk_size\":" + apk.length() + "}").getBytes("UTF-8"));
            } else if (path.matches("/android/[^/]+\\.apk")) {
                byte[] body = Files.readAllBytes(apk.toPath());
                if (exchange.getRequestMethod().equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", body);
                }
            } else if (path.startsWith("/towns/") && byPath.containsKey(path.substring(7))) {
                send(exchange, 200, "application/octet-stream",
                        Files.readAllBytes(byPath.get(path.substring(7)).archive.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    /** The newest version of every town held that is not in the townlist "[id,id]", keyed by id, on one line. */
    private String downloadable(String townlist) {
        Set<Long> installed = new HashSet<Long>();
        for (String id : townlist.replaceAll("[\\[\\] ]", "").split(",")) {
            if (!id.isEmpty()) {
                installed.add(Long.valueOf(id));
            }
        }
        StringBuilder json = new StringBuilder("{");
        for (Town town : newest.values()) {
            if (!installed.contains(town.id)) {
                json.append(json.length() > 1 ? "," : "").append('"').append(town.id).append("\":{\"townName\":")
                        .append(string(town.name)).append(",\"version\":").append(string(town.version))
                        .append(",\"description\":").append(string(town.description)).append(',')
                        .append(sizes(town)).append(",\"regionCenter\":[").append(town.center[0]).append(',')
                        .append(town.center[1]).append("]}");
            }
        }
        return json.append('}').toString();
    }

    /** Whether a newer version than the given one is held, with the newest version's sizes and url. */
    private String update(long id, String version) {
        Town town = newest.get(id);
        if (town == null) {
            return "{\"haveupdate\":\"false\"}";
        }
        return "{\"haveupdate\":\"" + (version == null || compare(town.version, version) > 0) + "\",\"version\":"
                + string(town.version) + "," + sizes(town) + "}";
    }

    private static String sizes(Town town) {
        return "\"downloadsize\":" + town.archive.length() + ",\"size\":" + town.size + ",\"url\":"
                + string("http://127.0.0.1:" + PORT + "/towns/" + town.path);
    }

    /** The organization's about row (name, web page) and, when it has a banner, a news row, from the towns' dbs. */
    private String organizationInfo(long id) throws IOException {
        for (Town town : newest.values()) {
            String json = sqlite(town.db, "-json", "select 'item_page_about' as id, '' as img, name as title,"
                    + " coalesce((select 'http://' || db_value from contact where organization_id = o.id"
                    + " and dtype = 'WebPageContact'), '') as href, '' as comment from organization o where id = ?1"
                    + " union all select 'item_page_news', '', 'News', '', bannerincard from organization"
                    + " where id = ?1 and bannerincard is not null", id).trim();
            if (!json.isEmpty()) {
                return ascii(json.replaceAll("\\s*\\n\\s*", ""));
            }
        }
        return "[]";
    }

    /** The photo service: photos are kept in memory under their key's geo id and served at /photos/geoId/n.jpg. */
    class Photos implements PhotoServiceV5 {

        @Override
        public void sendPhotos(PhotoBean photo) {
            synchronized (photos) {
                List<byte[]> list = photos.get(photo.getKey().getGeoId());
                if (list == null) {
                    list = new ArrayList<byte[]>();
                    photos.put(photo.getKey().getGeoId(), list);
                }
                list.add(photo.getArray());
            }
        }

        @Override
        public int getPhotoCount(PhotoKey key) {
            return getPhotos(key).size();
        }

        @Override
        public String getPhotoThumbnail(PhotoKey key) {
            List<String> urls = getPhotos(key);
            return urls.isEmpty() ? null : urls.get(0);
        }

        @Override
        public String[] getPhotoThumbnails(PhotoKey key) {
            return getPhotos(key).toArray(new String[0]);
        }

        @Override
        public List<String> getPhotos(PhotoKey key) {
            List<String> urls = new ArrayList<String>();
            synchronized (photos) {
                List<byte[]> list = photos.get(key.getGeoId());
                for (int i = 0; list != null && i < list.size(); i++) {
                    urls.add("http://" + host.get() + "/photos/" + key.getGeoId() + "/" + i + ".jpg");
                }
            }
            return urls;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), java.net.URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static String string(String text) {
        return ascii("\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
    }

    /** JSON text with non-ASCII characters escaped, so that any reader's charset gets it right. */
    private static String ascii(String json) {
        StringBuilder ascii = new StringBuilder();
        for (char c : json.toCharArray()) {
            ascii.append(c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return ascii.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // An empty body is sent with length -1, which HttpExchange takes to mean no body at all.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
