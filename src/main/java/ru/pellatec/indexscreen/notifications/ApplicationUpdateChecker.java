/*
 * Holds the static helpers that support in-app updating, each running its work on ThreadPool. One
 * checks whether Google Play services report SUCCESS. One opens the store page, using the https
 * page when no app handles the market: link. checkNewVersion downloads a JSON description,
 * compares its dotted version with the installed versionName, and returns an APK record.
 * updateFromApk streams the APK to the public Downloads folder while reporting start, progress,
 * finish or failure to a TownsInstallingServiceListener. getSavePath builds the file path shared
 * by the downloader and the install screen.
 */
package ru.pellatec.indexscreen.notifications;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownsInstallingServiceListener;

public class ApplicationUpdateChecker {

    /**
     * The upper end of download progress: updateFromApk scales to it and ManualUpdateActivity uses
     * it as the bar maximum.
     */
    public static final int PROGRESS_MAX = 100;

    /**
     * Used as the read chunk size in both downloads and as the starting buffer size when the
     * server gives no content length.
     */
    private static final int BUFFER_LENGTH = 4096;

    /**
     * Delivers true only when Play services report exactly SUCCESS. Any other status yields false,
     * not an exception.
     */
    public static void checkPlaymarketAvailable(final Context context,
                                                ThreadPool.AsyncResult<Boolean> result,
                                                ThreadPool.AsyncResult<Exception> exceptionResult,
                                                Handler handler) {

        Callable<Boolean> checker = new Callable<Boolean>() {

            @Override
            public Boolean call() {
                return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            }
        };

        // The overload that takes a Handler is used only when one is given.
        if (handler != null)
            ThreadPool.submit(checker, result, exceptionResult, handler);
        else
            ThreadPool.submit(checker, result, exceptionResult);
    }

    public static Future<?> openPlayMarket(final Context context,
                                           Runnable onComplete,
                                           ThreadPool.AsyncResult<Exception> exceptionResult) {
        Runnable gotoPlayMarket = new Runnable() {

            @Override
            public void run() {

                final String appPackageName = context.getPackageName();

                // Tries the market: scheme first. If no activity handles it, the same package id
                // is opened as an https store page.
                try {
                    context.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        };

        return ThreadPool.submit(gotoPlayMarket, onComplete, exceptionResult);
    }

    /**
     * Holds the parsed update description: the remote version string, the size in bytes from
     * "apk_size", and whether that version is newer than the installed one.
     */
    public static class APK {

        /**
         * JSON keys that the update description must contain. getString and getInt throw if either
         * key is missing.
         */
        public static final String VERSION = "version";
        public static final String SIZE = "apk_size";

        private String version;

        private int size;

        private boolean isNewer;

        APK(String version, int size, boolean isNewer) {
            this.version = version;
            this.size = size;
            this.isNewer = isNewer;
        }

        public String getVersion() {
            return version;
        }

        public int getSize() {
            return size;
        }

        public boolean isNewer() {
            return isNewer;
        }
    }

    /**
     * Reads JSON from Configuration.getUpdateInfoUrl(). Network, JSON, package lookup and
     * number-parsing exceptions are all thrown out of call().
     */
    public static Future<APK> checkNewVersion(@NonNull final Context context,
                                              @NonNull ThreadPool.AsyncResult<APK> resultHandler,
                                              @NonNull ThreadPool.AsyncResult<Exception> exceptionHandler,
                                              @Nullable Handler handler) {

        Callable<APK> task = new Callable<APK>() {

            @Override
            public APK call() throws Exception {
                URL url = new URL(Configuration.getUpdateInfoUrl());

                URLConnection urlConnection = url.openConnection();
                int contentLength = urlConnection.getContentLength();
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());

                // The buffer is pre-sized to the reported length, or to 4096 when the length is
                // unknown (-1).
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(contentLength > 0 ? contentLength : BUFFER_LENGTH);
                byte[] data;

                try {
                    InputStream in = urlConnection.getInputStream();
                    byte[] buffer = new byte[BUFFER_LENGTH];
                    int len;
                    while ((len = in.read(buffer)) != -1)
                        bytes.write(buffer, 0, len);
                    data = bytes.toByteArray();
                } finally {
                    // Closing the reader ends the request. A failure to close is only logged, so
                    // the bytes already read are still parsed.
                    try {
                        isr.close();
                    } catch (IOException e) {
                        Log.e("4geo", e.getMessage());
                    }
                }

                // The body is decoded as UTF-8 only after the whole stream has been read.
                String response = new String(data, "utf-8");

                JSONObject obj = new JSONObject(response);

                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String remoteVersion = obj.getString(APK.VERSION);
                Integer[] installedVersions = versionParts(pInfo.versionName);
                Integer[] remoteVersions = versionParts(remoteVersion);
                boolean isNewer = isGreater(remoteVersions, installedVersions);

                return new APK(obj.getString(APK.VERSION), obj.getInt(APK.SIZE), isNewer);
            }

            // Splits on literal dots and parses each part as a decimal integer, so "2.10.3" gives
            // [2, 10, 3]. A part such as "3-beta" throws NumberFormatException.
            Integer[] versionParts(String version) {
                String[] parts = version.split("\\.");
                Integer[] data = new Integer[parts.length];

                int index = 0;
                for (String part : parts) {
                    data[index++] = Integer.valueOf(part);
                }

                return data;
            }

            // Returns true when the first array is greater part by part. Example: [1, 2, 10]
            // against [1, 2, 9] passes the equal 1 and 2, then returns 10 > 9, which is true. [1,
            // 2] against [1, 2, 0] runs out of parts and returns 2 > 3, which is false. [1, 2, 0]
            // against [1, 2] reaches index == count and returns true.
            boolean isGreater(Integer[] versionMajor, Integer[] versionMinor) {
                int index = 0, count = versionMinor.length;

                for (Integer value : versionMajor) {

                    if (index == count) {
                        return true;
                    }

                    if (value.equals(versionMinor[index])) {
                        index++;
                        continue;

                    } else return value > versionMinor[index];
                }

                return versionMajor.length > count;
            }
        };

        // When no Handler is given, the overload without one is used.
        return handler == null ?
                ThreadPool.submit(task, resultHandler, exceptionHandler) :
                ThreadPool.submit(task, resultHandler, exceptionHandler, handler);
    }


    /**
     * Reports start, progress, finish or IOException failure to the callback from the pool thread.
     * The returned Future is what a caller cancels.
     */
    public static Future<?> updateFromApk(final Context context, final TownsInstallingServiceListener callback) {

        return ThreadPool.execute(new Runnable() {

            // These are fields so the finally block can close whichever stream was opened before a
            // failure or an interrupt.
            InputStream is = null;

            FileOutputStream stream = null;

            @Override
            public void run() {

                try {
                    callback.onStartedInstalling();

                    // The same path that ManualUpdateActivity passes to the package installer.
                    String tempFileName = getSavePath();

                    URL url = new URL(Configuration.getApkUrl());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                    // The HEAD request only reads Content-Length. The body is fetched through a
                    // second connection to the same URL.
                    urlConnection.setRequestMethod("HEAD");
                    int totalBytes = urlConnection.getContentLength();
                    int downloadedBytes = 0;

                    final TownDescriptor currentTown = Configuration.getChosenTown();

                    // A negative length means the size is unknown, so one fixed 50 is reported
                    // instead of real progress. A length of exactly 0 reports nothing.
                    if (totalBytes < 0)
                        callback.onTownInstallingProgress(currentTown, 50,
                                context.getString(R.string.update_downloading_title));

                    is = url.openConnection().getInputStream();
                    // false means an earlier file at this path is overwritten.
                    stream = new FileOutputStream(tempFileName, false);

                    byte[] buffer = new byte[BUFFER_LENGTH];

                    int len;

                    // The next chunk is read after each write, and the loop ends when read returns
                    // -1.
                    for (len = is.read(buffer); len > 0; ) {

                        // a cancelled download is left unfinished without notifying the listener
                        if (Thread.currentThread().isInterrupted())
                            return;

                        stream.write(buffer, 0, len);
                        len = is.read(buffer);
                        if (totalBytes > 0) {
                            downloadedBytes += len;

                            // The product is computed as a long, because downloadedBytes * 100
                            // overflows an int beyond about 21.4 million bytes. Example: 512000 of
                            // 1024000 bytes gives 51200000 / 1024000 = 50.
                            callback.onTownInstallingProgress(
                                    currentTown,
                                    (int) (((long) downloadedBytes * PROGRESS_MAX) / totalBytes),
                                    context.getString(R.string.update_downloading_title)
                            );
                        }
                    }

                    callback.onFinishedInstalling();

                } catch (IOException e) {
                    // Only IOException is reported to the listener; other exceptions leave this
                    // method.
                    callback.onTownFailedInstalling(Configuration.getChosenTown(),
                            TownManipulationFailReason.DOWNLOADING_FAIL, e);
                    Log.e("4geo", e.getMessage());
                } finally {

                    // Runs after success, failure and an interrupted return alike, so the file is
                    // always flushed and closed once it has been opened.
                    try {
                        if (is != null)
                            is.close();

                        if (stream != null) {
                            stream.flush();
                            stream.close();
                        }
                    } catch (IOException e) {
                        Log.e("4geo", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Example: an APK URL ending in "/c.apk" saves to the public Downloads directory as "c.apk".
     */
    public static String getSavePath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                "/" + getApkFile();
    }

    /**
     * The greedy ".+/" removes everything up to the last slash, so "a/b/c.apk" gives "c.apk".
     */
    public static String getApkFile() {
        return Configuration.getApkUrl().replaceFirst(".+/", "");
    }
}
