/*
 * Unpacks a downloaded LZMA town archive into a sibling "<archive>.dir" folder and reports
 * progress for the second half of the install, 50–100. It returns the folder, or null after
 * deleting it if unpacking throws an IOException. The caller still owns and deletes the archive
 * itself.
 */
package ru.pellatec.towns.services;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import ru.pellatec.R;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.CopyProgress;
import ru.pellatec.system.IO;
import ru.pellatec.system.LZMAUtils;

final class TownsExtractor
{
    private final Context context;
    private final ProgressNotificator notificator;



    public TownsExtractor( Context context, ProgressNotificator notificator )
    {
        this.context = context;
        this.notificator = notificator;
    }



    public File extract( File fileToExtract, final String townName, final int extractedFileSize )
    {
        File directory = null;

        try
        {
            // For "moscow.7z" the target is "moscow.7z.dir" inside the installing-towns folder.
            directory = new File(Configuration.getInstallingTownsFolder(), fileToExtract.getName() + ".dir");
            LZMAUtils.unpack(fileToExtract, directory, new CopyProgress()
            {
                boolean isContinuing = true;

                @Override
                public boolean progress( int copiedSize )
                {
                    // Adds 50 so that extraction continues where downloading stopped: 250 of 1000
                    // bytes gives 12 + 50 = 62, and full extraction reaches 100.
                    this.isContinuing = notificator.notifyAboutProgress(context.getText(R.string.update_unpacking_title).toString(), context.getText(R.string.update_unpacking) + " " + townName, (int) ((float) copiedSize / extractedFileSize * 50) + 50);
                    return this.isContinuing;
                }

                @Override
                public boolean isContinuing()
                {
                    return this.isContinuing;
                }
            });
        }
        catch (IOException e)
        {
            // Removes a partly unpacked folder so that a retry starts clean.
            IO.deleteQuietly(directory);
            return null;
        }

        return directory;
    }
}
