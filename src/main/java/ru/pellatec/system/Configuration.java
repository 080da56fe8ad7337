package ru.pellatec.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.CountryDeterminator;
import ru.pellatec.impl.NotATownException;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.impl.brothers.BrotherChainsState;
import ru.pellatec.impl.brothers.BrotherChainsStateDb;
import ru.pellatec.impl.brothers.BrotherChainsStateFile;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.DatabaseWrapper;
import ru.pellatec.impl.queries.CountryPhoneCodeByTownIdQuery;
import ru.pellatec.impl.queries.IsTableExistsQuery;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.impl.search.i18n.FtsManager;
import ru.pellatec.impl.style.Map;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.jni.Database;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.spatial.geometry.GeometryLoader;
import ru.pellatec.spatial.geometry.SpatialDataBuilder;
import ru.pellatec.towns.TownIds;
import ru.pellatec.view.impl.pins.PinHash;
import ru.pellatec.view.impl.pins.PinHashDB;
import ru.pellatec.view.impl.pins.PinHashFile;
import ru.pellatec.view.impl.render.ViewTransformation;
import ru.redstonegroup.photos.PhotoServiceV5;

/**
 * Класс конфигурации приложения.
 */
public final class Configuration {
    /**
     * Base addresses for the photo web service. Each ends with a slash because WEB_SERVICES_PATH
     * is appended to it directly.
     */
    static final String WEB_SERVICES_DOMAIN_RU = "http://webservices-ru.example/";
    static final String WEB_SERVICES_DOMAIN_ME = "http://webservices-me.example/";
    static final String WEB_SERVICES_DOMAIN_RS = "http://webservices-rs.example/";
    static final String WEB_SERVICES_PATH = "geoserver/remoting/PhotoServiceV5";
    /**
     * Имя папки для установки городов. Название папки используется при установке городов.
     */
    private static final String INSTALLING_TOWNS_FOLDER_NAME = "installingTowns";
    /**
     * Name of the private preferences file that holds the towns folder and the last town name.
     */
    private static final String CONFIGURATION_PARAMETERS = "CONFIGURATION_PARAMETERS";
    /**
     * Папка маршрутов на машине в городе.
     */
    private static final String MOTORCAR_ROUTE_FILES_FOLDER_NAME = "routing_motorcar";
    /**
     * Папка маршрутов на общественном транспорте в городе.
     */
    private static final String PUBLIC_TRANSPORT_ROUTE_FILES_FOLDER_NAME = "transport";
    private static final String TOWNS_FOLDER_KEY = "townsFolder";
    private static final int MILLISECONDS_IN_MINUTE = 1000;
    /**
     * Ключ в SharedPreference, в последний загруженный город.
     */
    private static final String LAST_TOWN_KEY = "lastTown";
    /**
     * Marker file in a town directory. A directory counts as a town only if a TownDescriptor can
     * be built from this file.
     */
    private static final String TOWN_BIN = "town.bin";
    /**
     * Ссылка на скрипт обновления приложения.
     */
    private static String UPDATE_SCRIPT;
    /**
     * Ссылка на скрипт загрузки.
     */
    private static String DOWNLOAD_SCRIPT;
    /**
     * Ссылка на файл обновления.
     */
    private static String UPDATE_URL;
    /**
     * Ссылка на apk-файл.
     */
    private static String APK_URL;
    /**
     * Файлы карты города по умолчанию.
     */
    private static String DEFAULT_TOWNS_FOLDER = new File(Environment.getExternalStorageDirectory(),
            "hercegnovi").toString();
    /**
     * id одного города. Если приложение только для одного (дефолтного) города, этот параметр > 0. Если приложение не
     * только для одного (дефолтного) города, то SINGLE_TOWN_ID <= 0.
     */
    private static long SINGLE_TOWN_ID = 0;
    /**
     * Replaced on every town load, so callers should fetch it again after a load instead of
     * caching it.
     */
    private static FtsManager ftsManager;
    private static final HessianProxyFactory PROXY_FACTORY = new HessianProxyFactory();

    static {
        // Photo service proxies give up after waiting 7000 ms (7 s) for a read.
        PROXY_FACTORY.setReadTimeout(7000L);
    }

    private static final String DEFAULT_COUNTRY_PHONE_CODE = "+7";

    /**
     * Country to service domain lookup. Countries not listed here give null, which
     * getPhotoServiceV5 then joins into the URL as the text "null".
     */
    private static java.util.Map<String, String> countryToWebServicesURLMap = new HashMap<String, String>();

    static {
        countryToWebServicesURLMap.put(CountryDeterminator.RUSSIA, WEB_SERVICES_DOMAIN_RU);
        countryToWebServicesURLMap.put(CountryDeterminator.MONTENEGRO, WEB_SERVICES_DOMAIN_ME);
    }

    /**
     * Время последней загрузки территории карты.
     */
    private long loadingTime;
    /**
     * В процессе или нет загрузки территории.
     */
    private volatile boolean loading;
    /**
     * Слушатели изменения города.
     */
    private final List<TownListener> listeners = new ArrayList<TownListener>(2);
    /**
     * Starts as "+7". It is recomputed from the town database on each load and falls back to "+7"
     * when the lookup is blank.
     */
    private String chosenTownCountryPhoneCode = DEFAULT_COUNTRY_PHONE_CODE;
    /**
     * База данных.
     */
    private final DatabaseWrapper dataBase = new DatabaseWrapper();
    /**
     * Стили рисования карты.
     */
    private Map map = new Map();
    /**
     * Выбранный пользователем город. Может быть <code>null</code>.
     */
    private TownDescriptor chosenTown = null;
    /**
     * Для загрузки данных организаций из файла или базы данных.
     */
    private PinHash pinHash;
    /**
     * Для загрузки данных цепей организаций из файла или базы данных.
     */
    private BrotherChainsState brotherChainsState;
    /**
     * Static and set under the lock as soon as a load is accepted, so it names the requested town
     * even before loading finishes.
     */
    private static long lastLoadedTownId;

    /**
     * Единственный экземпляр класса.
     */
    private static Configuration instance = new Configuration();

    /**
     * Закрытый конструктор.
     */
    private Configuration() {
    }

    /**
     * Метод инициализации класса.
     * 
     * @param context
     *            контекст приложения.
     */
    public static void init(Context context) {
        // Reads the bundled application descriptor. Any parse or lookup failure is rethrown as a
        // RuntimeException, so init() either sets all update URLs or fails.
        InputStream in = context.getResources().openRawResource(R.raw.application);

        XPathFactory factory = XPathFactory.newInstance();
        XPath path = factory.newXPath();

        try {
            InputSource source = new InputSource(in);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);

            String updateServerUrl = (String) path.evaluate("/application/updateServer", document, XPathConstants.STRING);
            String id = (String) path.evaluate("/application/id", document, XPathConstants.STRING);
            String bundle = (String) path.evaluate("/application/bundle", document, XPathConstants.STRING);

            if (updateServerUrl.endsWith("/")) {
                updateServerUrl = updateServerUrl.substring(0, updateServerUrl.length() - 1);
            }

            UPDATE_SCRIPT = String.format("%s/android/update.php?", updateServerUrl);
            DOWNLOAD_SCRIPT = String.format("%s/android/download.php?", updateServerUrl);
            UPDATE_URL = String.format("%s/android/%s.json", updateServerUrl, id);
            APK_URL = String.format("%s/android/%s.apk", updateServerUrl, id);

            // Only builds whose bundle is not "ru.pellatec" (case and surrounding spaces ignored) must
            // provide townId. If that value is empty or not a number, parseLong throws and init()
            // fails.
            if (!bundle.trim().equalsIgnoreCase("ru.pellatec")) { // если мы не геоинформатор
                String sid = (String) path.evaluate("/application/townId", document, XPathConstants.STRING);
                SINGLE_TOWN_ID = Long.parseLong(sid);
            }
            // The default towns folder is named after the application id on external storage.
            DEFAULT_TOWNS_FOLDER = new File(Environment.getExternalStorageDirectory(), id).toString();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                Log.e("4geo", ex.getMessage());
            }
        }
    }

    /**
     * Возвращает единственный экземпляр класс.
     * 
     * @return объект {@link Configuration}.
     */
    public static Configuration getInstance() {
        return instance;
    }

    public static FtsManager getFtsManager() {
        return ftsManager;
    }

    /**
     * Метод сбрасывает текущий город.
     */
    public static void resetTown() {
        if (instance.loading) {
            return;
        }
        instance.chosenTown = null;
    }

    /**
     * Метод закроет текщую карту и откроет ее заново.
     */
    public static void reloadCurrentTown(Context context) {
        if (instance.chosenTown != null) {
            TownDescriptor town = null;
            try {
                town = new TownDescriptor(new File(instance.chosenTown.getTownDirectory(), TOWN_BIN));
            } catch (NotATownException e) {
                logNotATownError(e);
            }
            if (town != null) {
                instance.chosenTown = null;
                loadTown(context, town);
            }
        }
    }

    private static void logNotATownError(NotATownException e) {
        Log.e("4geo",
                "The File is not a town!\nThe File path: " + instance.chosenTown.getTownDirectory() + "Exception stack trace:\n"
                        + Log.getStackTraceString(e));
    }

    public static DatabaseWrapper getDatabaseWrapper() {
        return instance.dataBase;
    }

    public static Map getMap() {
        return instance.map;
    }

    public static BrotherChainsState getBrotherChainsState() {
        return instance.brotherChainsState;
    }

    public static String getUpdateScript() {
        return UPDATE_SCRIPT;
    }

    public static String getDownloadScript() {
        return DOWNLOAD_SCRIPT;
    }

    public static String getUpdateInfoUrl() {
        return UPDATE_URL;
    }

    public static long getSingleTownId() {
        return SINGLE_TOWN_ID;
    }

    public static String getApkUrl() {
        return APK_URL;
    }

    /**
     * Core loader. The check-and-set is done under the instance lock, so at most one load runs at
     * a time, and asking again for the town already chosen is refused. chosenTown is set before
     * the data exists, which means isTownChosen() is true during a load. Returns whether a
     * background load was started.
     */
    private boolean loadTown(final Context context, final TownDescriptor town, final Class<? extends Activity> onFinishActivity,
            final String action) {
        synchronized (instance) {
            if (loading || town.equals(chosenTown)) {
                return false;
            }
            lastLoadedTownId = town.getTownId();
            chosenTown = town;
            loading = true;
        }
        final File townFolder = town.getTownDirectory();
        final long townId = town.getTownId();
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This order matters. The database must be prepared before the phone code lookup
                    // and the query, i18n, offset and FTS configuration, all of which read from it.
                    dataBase.prepare(new File(townFolder, "db"), townId);
                    chosenTownCountryPhoneCode = getCountryPhoneCode();
                    QueryFactory.configure();
                    I18nHelper.configure();
                    WorldOffset.configure();
                    ftsManager = new FtsManager(Mobile4geo.getAppContext().getResources(), R.raw.fts,
                            DatabaseHelper.instance());

                    // Organization data comes from organization.bin when that file is present, and
                    // from the database otherwise.
                    File organizationFile = new File(townFolder, "organization.bin");
                    if (organizationFile.exists()) {
                        pinHash = new PinHashFile(organizationFile);
                    } else {
                        pinHash = new PinHashDB();
                    }

                    // Same rule for chains: chains.bin if present, otherwise the database.
                    File chainsFile = new File(townFolder, "chains.bin");
                    if (chainsFile.exists()) {
                        brotherChainsState = new BrotherChainsStateFile(chainsFile);
                    } else {
                        brotherChainsState = new BrotherChainsStateDb();
                    }

                    long start = System.nanoTime();
                    SpatialDataBuilder.reset();
                    // Styles are read into a new Map, so the previous town's geometry is not mixed in.
                    // The map field is reassigned, so getMap() callers may hold the old instance until
                    // they ask again.
                    map = new Map();
                    InputStream in = Mobile4geo.getAppContext().getResources().openRawResource(R.raw.layers);
                    map.readStyle(in);
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignore
                    }
                    // A geometry read failure is only printed. The load still completes and listeners
                    // are notified with partial or empty geometry.
                    try {
                        new GeometryLoader(new File(townFolder, "gis.geometry.bin"), new File(townFolder,
                                "gis.geometry.bin.tree"), map);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loadingTime = System.nanoTime() - start;
                    // Integer division of nanoseconds by 10^9 gives whole seconds. For example,
                    // 2,500,000,000 ns prints as 2 s.
                    System.out.println("Geometry load time: " + loadingTime / 1000 / 1000 / 1000 + " s.");
                    // Listeners run on the pool thread, and do so before loading is cleared.
                    fireTownGeometryLoaded();
                } catch (RuntimeException e) {
                    synchronized (instance) {
                        chosenTown = null;
                        loading = false;
                    }
                    throw e;
                }
                synchronized (instance) {
                    loading = false;
                }

                // The next activity is started from the worker thread, and only after loading is
                // false.
                if (onFinishActivity != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, onFinishActivity);
                    if (action != null) {
                        intent.setAction(action);
                    }
                    context.startActivity(intent);
                }
            }
        });
        return true;
    }

    /**
     * @return код страны в формате +Xhh, например, +7
     */
    private static String getCountryPhoneCode() {
        TownDescriptor townDescriptor = getChosenTown();
        if (townDescriptor == null) {
            return DEFAULT_COUNTRY_PHONE_CODE;
        }
        long townId = townDescriptor.getTownId();
        String ret = DatabaseHelper.executeOne(new CountryPhoneCodeByTownIdQuery(townId), String.class);
        if (StringUtils.isBlank(ret)) {
            ret = DEFAULT_COUNTRY_PHONE_CODE;
        }
        return ret;
    }

    /**
     * Метод проверяет загружается ли сейчас территория.
     * 
     * @return <code>true</code> если загружается.
     */
    public static boolean isLoading() {
        synchronized (instance) {
            return instance.loading;
        }
    }

    public static long getLoadingTime() {
        return instance.loadingTime;
    }

    /**
     * Добавляет слушатель.
     * 
     * @param listener
     *            слушатель для добавления.
     */
    public static void addTownListener(TownListener listener) {
        instance.listeners.add(listener);
    }

    private void fireTownGeometryLoaded() {
        for (TownListener listener : listeners) {
            listener.onTownGeometryLoaded();
        }
    }

    public static PinHash getPinHash() {
        return instance.pinHash;
    }

    /**
     * @return <code>true</code> only if any town has been loading or has been already loaded.
     */
    public static boolean isTownChosen() {
        return instance.chosenTown != null;
    }

    /**
     * Метод открывает последний город, который был открыт пользователем.
     * 
     * @return <code>true</code> если открытие города запущено.
     */
    public static boolean loadLastTown(Context context) {
        File lastTown = getLastTown(getDefaultSharedPreferences());
        if (lastTown.exists()) {
            try {
                TownDescriptor town = new TownDescriptor(new File(lastTown, TOWN_BIN));
                instance.loadTown(context, town, MapActivity.class,
                        "ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
                return true;
            } catch (NotATownException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Метод возвращает последний город, открытый пользователем.
     * 
     * @param sharedPreferences
     *            настройки приложения.
     * @return папка с городом.
     */
    public static File getLastTown(SharedPreferences sharedPreferences) {
        File townsFolder = getTownsFolder(sharedPreferences);
        return new File(townsFolder, sharedPreferences.getString(LAST_TOWN_KEY, ""));
    }

    /**
     * Unlike the overload, returns null when no last town name has been stored.
     */
    public static File getLastTown() {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences();
        File townsFolder = getTownsFolder(sharedPreferences);
        String lastTownName = sharedPreferences.getString(LAST_TOWN_KEY, "");
        if (lastTownName.equals("")) {
            return null;
        }
        return new File(townsFolder, lastTownName);
    }

    /**
     * Метод возвращает папку с загруженными городами.
     * 
     * @param sharedPreferences
     *            настройки.
     * @return папка с городами.
     */
    public static File getTownsFolder(SharedPreferences sharedPreferences) {
        String path = sharedPreferences.getString(TOWNS_FOLDER_KEY, DEFAULT_TOWNS_FOLDER);
        return new File(path);
    }

    public static File getTownsFolder() {
        return getTownsFolder(getDefaultSharedPreferences());
    }

    /**
     * Метод возвращает папку с городами, которые только начинают устанавливаться.
     * <p>
     * 
     * @param sharedPreferences
     *            настройки.
     * @return папка с городами, которые только начинают устанавливаться.
     */
    public static File getInstallingTownsFolder(SharedPreferences sharedPreferences) {
        String path = sharedPreferences.getString(TOWNS_FOLDER_KEY, DEFAULT_TOWNS_FOLDER);
        File installingFolder = new File(path, INSTALLING_TOWNS_FOLDER_NAME);
        if (!installingFolder.exists()) {
            installingFolder.mkdirs();
        }
        return installingFolder;
    }

    public static File getInstallingTownsFolder() {
        return getInstallingTownsFolder(getDefaultSharedPreferences());
    }

    /**
     * Метод возвращает настройки пользователя.
     * 
     * @return настройки.
     */
    public static SharedPreferences getDefaultSharedPreferences() {
        return Mobile4geo.getAppContext().getSharedPreferences(CONFIGURATION_PARAMETERS, Context.MODE_PRIVATE);
    }

    /**
     * @return код страны в формате +Xhh, например, +7
     */
    public static String getChosenTownCountryPhoneCode() {
        return instance.chosenTownCountryPhoneCode;
    }

    /**
     * Метод производит поиск установленных городов. Путь к городам можно указать в <code>SharedPreferences</code>.
     * 
     * @return список установленных городов.
     */
    public static List<TownDescriptor> searchForTowns(File townsFolder) {
        ArrayList<TownDescriptor> towns = new ArrayList<TownDescriptor>();
        searchForTowns(townsFolder, towns);
        return towns;
    }

    /**
     * Метод начинает поиск городов.
     * 
     * @param folder
     *            в этой папке производится поиск.
     * @param towns
     *            список, куда добавляются город, которые будут здесь найдены.
     * @return список, куда добавлены найденные города.
     */
    private static List<TownDescriptor> searchForTowns(File folder, List<TownDescriptor> towns) {
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File townFolder : files) {
                    if (townFolder.isDirectory()) {
                        try {
                            towns.add(new TownDescriptor(new File(townFolder, TOWN_BIN)));
                        } catch (NotATownException e) {
                            searchForTowns(townFolder, towns);
                        }
                    }
                }
            }
        }
        return towns;
    }

    /**
     * Функция производит поиск города с названием townName.
     * 
     * @param townsFolder
     *            папка, где лежат города.
     * @param townName
     *            название города, который ищем.
     * @return найденный город.
     */
    public static TownDescriptor searchForTown(File townsFolder, String townName) {
        List<TownDescriptor> towns = searchForTowns(townsFolder);
        for (TownDescriptor town : towns) {
            if (town.getTownDirectory().getName().equals(townName)) {
                return town;
            }
        }
        return null;
    }

    /**
     * Метод задаёт папку, в которой хранятся загруженные города.
     * 
     * @param folder
     *            папка c городами.
     */
    public static void setTownsFolder(File folder) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
        editor.putString(TOWNS_FOLDER_KEY, folder.getAbsoluteFile().toString());
        editor.commit();
    }

    /**
     * Stores the last town name before the load is attempted, so the name is saved even when the
     * load is refused.
     */
    public static boolean loadTown(Context context, final TownDescriptor town) {
        return loadTown(context, town, IndexActivity.class);
    }

    /**
     * Метод открывает город <code>town</code>.
     * 
     * <p>
     * Параметр <code>path</code>может иметь два значения:
     * <ol>
     * <li><b>null</b> - после загрузки города никакой activity не открывается</li>
     * <li>любое другое значение - после загрузки города будет осуществлен переход в указанный activity в <code>path</code></li>
     * </ol>
     * </p>
     * 
     * @param context
     *            the context.
     * @param town
     *            городу, который надо открыть.
     * @param path
     *            activity, которая откроется после загрузки города.
     * @return <code>true</code> если загрузка города запущена.
     */
    public static boolean loadTown(Context context, TownDescriptor town, Class<? extends Activity> path) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
        editor.putString(LAST_TOWN_KEY, town.getTownDirectory().getName());
        editor.commit();
        return instance.loadTown(context, town, path, null);
    }

    /**
     * Метод открывает карту города.
     * 
     * @param townId
     *            идентификатора открываемого города.
     * @return <code>true</code> если город найден и его загрузка запущена.
     */
    public static boolean loadTown(final Context context, long townId) {

        SharedPreferences defaultSharedPreferences = getDefaultSharedPreferences();
        List<TownDescriptor> towns = searchForTowns(getTownsFolder(defaultSharedPreferences));
        for (TownDescriptor town : towns) {
            if (town.getTownId() == townId) {
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                editor.putString(LAST_TOWN_KEY, town.getTownDirectory().getName());
                editor.commit();
                return instance.loadTown(context, town, MapActivity.class,
                        "ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
            }
        }
        return false;
    }

    /**
     * Метод открывает город без открытия {@link MapActivity}.
     * 
     * @param context
     *            the context.
     * @param town
     *            описатель город, который надо открыть.
     * @return <code>true</code> если загрузка города запущена.
     * 
     */
    public static boolean loadTownQuietly(Context context, TownDescriptor town) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences().edit();
        editor.putString(LAST_TOWN_KEY, town.getTownDirectory().getName());
        editor.commit();
        return instance.loadTown(context, town, null, null);
    }

    public static TownDescriptor getChosenTown() {
        return instance.chosenTown;
    }

    public static boolean showCompass() {
        return ViewTransformation.isAcceptSource(2);
    }

    public static boolean followGPS() {
        return ViewTransformation.isAcceptSource(4);
    }

    /**
     * @param townId
     *            идентификатор города
     * @return сервис для работы с фото в соответствии с идентификатором города
     */
    public static PhotoServiceV5 getPhotoServiceV5(long townId) {
        try {
            TownDescriptor chosenTown = getChosenTown();
            String url;
            // The chosen town with this id always uses the RS domain, ignoring the townId
            // argument.
            if (chosenTown != null && chosenTown.getTownId() == TownIds.BEOGRAD) {
                url = WEB_SERVICES_DOMAIN_RS;
            } else {
                url = countryToWebServicesURLMap.get(CountryDeterminator.determineCountry(townId));
            }
            return (PhotoServiceV5) PROXY_FACTORY.create(PhotoServiceV5.class, url + WEB_SERVICES_PATH,
                    Configuration.class.getClassLoader());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean isNumberOfFloorsAllowedToBeShown() {
        // The instance null check guards calls made during class initialization, before instance
        // is assigned.
        return instance != null && instance.chosenTown != null
                && TownsToolkit.isAllowedToShowNumberOfFloors(instance.chosenTown.getTownId());
    }

    /**
     * @return текущая версия приложения на основе <code>versionName</code> из <code>AndroidManifest.xml</code>. Если по
     *         каким-то причинам проверка версии не прошла, то функция вернет версию 0.0
     */
    public static String getApplicationVersion() {
        try {
            Context appContext = Mobile4geo.getAppContext();
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return "0.0";
    }

    /**
     * Метод проверяет текущую базу данных на наличие искомой таблицы. Используется для проверки на поврежденность базы
     * данных.
     * 
     * @return <code>true</code>, если отсутствует искомая таблица из базы данных.
     */
    public boolean isTownDatabaseCorrupted(long id) {
        try {
            final TownDescriptor town = townDescriptorById(id);
            if (town != null && dataBase != null) {
                dataBase.prepare(new File(town.getTownDirectory(), "db"), id);
                Boolean tableExists = DatabaseHelper.executeOne(new IsTableExistsQuery("db_version"));
                // Unboxing fails with an exception if the query returns null. The catch below then
                // reports the database as corrupted.
                if (!tableExists) {
                    Database.disconnect();
                    return true;
                }
                return false;
            }
            return false;
        } catch (Throwable e) {
            Log.w("4geo", "Database is corrupted, cause: " + e.getMessage());
            Log.d("4geo", e.getMessage(), e);
        }
        return true;
    }

    private TownDescriptor townDescriptorById(long id) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences();
        List<TownDescriptor> list = searchForTowns(getTownsFolder(sharedPreferences));
        for (final TownDescriptor town : list) {
            if (town.getTownId() == id) {
                return town;
            }
        }
        return null;
    }

    /**
     * Метод возвращает папку в текущем {@link TownDescriptor}, где лежат бинарные файлы маршрутов на машине.
     * 
     * @return папка в текущем городе, где лежат бинарные файлы маршрутов на машине.
     */
    public static File getChosenTownMotorcarRouteFilesFolder() {
        return new File(instance.chosenTown.getTownDirectory(), MOTORCAR_ROUTE_FILES_FOLDER_NAME);
    }

    /**
     * Метод возвращает папку в текущем {@link TownDescriptor}, где лежат бинарные файлы маршрутов на общественном
     * транспорте.
     * 
     * @return папка в текущем городе, где лежат бинарные файлы маршрутов на общественном транспорте.
     */
    public static File getChosenTownPublicTransportRouteFilesFolder() {
        return new File(instance.chosenTown.getTownDirectory(), PUBLIC_TRANSPORT_ROUTE_FILES_FOLDER_NAME);
    }

    /** Доступны ли моторкары для маршрутов. */
    private static boolean isMotorcarAvaliable;
    /** Доступны ли общественный транспорт для маршруотов. */
    private static boolean isPublicAvaliable;

    public static boolean isMotorcarAvaliable() {
        return isMotorcarAvaliable;
    }

    /**
     * Метод переключает режим - доступны моторкары для маршрутов или нет.
     * 
     * @param isMotorcarAvaliable
     *            <code>true</code>, если доступны.
     */
    public static void setMotorcarAvaliable(boolean isMotorcarAvaliable) {
        Configuration.isMotorcarAvaliable = isMotorcarAvaliable;
    }

    public static boolean isPublicAvaliable() {
        return isPublicAvaliable;
    }

    /**
     * Метод переключает режим - доступны общественный транспорт для маршрутов или нет.
     * 
     * @param isPublicAvaliable
     *            <code>true</code>, если доступен.
     */
    public static void setPublicAvaliable(boolean isPublicAvaliable) {
        Configuration.isPublicAvaliable = isPublicAvaliable;
    }

    public static long getLastLoadedTownId() {
        return lastLoadedTownId;
    }
}
