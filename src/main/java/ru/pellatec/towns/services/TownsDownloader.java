/*
 * Streams a town archive from a URL into the installing-towns folder and reports progress for the
 * first half of the install, 0–50. It returns the written file when IO.copy reports success. On an
 * IOException it closes both streams, deletes the partial file and returns null. The caller's
 * ProgressNotificator decides through its return value whether copying continues.
 */
package ru.pellatec.towns.services;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import ru.pellatec.R;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.CopyProgress;
import ru.pellatec.system.IO;

final class TownsDownloader
{
    private static final int DOWNLOADING_TIMEOUT = 10000;

    private final Context context;
    private final ProgressNotificator notificator;



    public TownsDownloader( Context context, ProgressNotificator notificator )
    {
        this.context = context;
        this.notificator = notificator;
    }

    public File downloadTown( final String townName, String link, final int fileSize )
    {
        // The local name is the text after the last slash, so ".../towns/moscow.7z" is saved as
        // "moscow.7z" and an existing file of that name is overwritten.
        final String fileName = link.substring(link.lastIndexOf("/") + 1);
        InputStream input = null;
        FileOutputStream output = null;
        File fileToDownload = null;
        try
        {
            fileToDownload = new File(Configuration.getInstallingTownsFolder(), fileName);
            URLConnection connection = new URL(link).openConnection();
            // Only reads are limited to 10 seconds; the connect phase keeps the default timeout.
            connection.setReadTimeout(DOWNLOADING_TIMEOUT);
            input = connection.getInputStream();
            output = new FileOutputStream(fileToDownload);
            return IO.copy(input, output, new CopyProgress()
            {
                boolean isContinuing = true;

                @Override
                public boolean progress( int copiedSize )
                {
                    // Download fills 0–50 of the overall bar: 300 of 1200 bytes copied gives
                    // (300/1200)*50 = 12. A fileSize of 0 makes the float division produce
                    // Infinity or NaN, so the cast yields an out-of-range or zero value.
                    this.isContinuing = notificator.notifyAboutProgress(context.getText(R.string.update_downloading_title).toString(), context.getText(R.string.update_downloading) + " " + townName, (int) ((float) copiedSize / fileSize * 50));
                    return this.isContinuing;
                }

                @Override
                public boolean isContinuing()
                {
                    return this.isContinuing;
                }
            }) ? fileToDownload : null;
        }
        catch (IOException e)
        {
            // Cleanup of a failed download follows below.
        }

        // This cleanup runs only after an IOException, because every successful path returns from
        // inside the try.
        IO.closeQuietly(input);
        IO.closeQuietly(output);
        IO.deleteQuietly(fileToDownload);

        return null;
    }
}
