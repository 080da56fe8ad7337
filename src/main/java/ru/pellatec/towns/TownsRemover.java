/*
 * Deletes an installed town's directory by id, first resetting the chosen town in Configuration if
 * it has that id. It returns true only when a directory with the matching id was found and
 * deleted.
 */
package ru.pellatec.towns;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.IO;

public final class TownsRemover {

    public static boolean removeTown(long townId, Context context) {
        TownDescriptor chosenTown = Configuration.getChosenTown();
        // The reset happens even when no matching directory is found afterwards.
        if (chosenTown != null && chosenTown.getTownId() == townId) {
            Configuration.resetTown();
        }

        List<TownDescriptor> desc = Configuration.
                searchForTowns(Configuration.getTownsFolder());
        for (TownDescriptor td : desc) {
            if (td.getTownId() == townId) {
                try {
                    IO.deleteDirectory(td.getTownDirectory());
                    return true;
                } catch (IOException e) {
                    Log.e("4geo", "An exception occured during town directory removal!", e);
                }
                // Only the first town with a matching id is considered; a failed deletion is
                // logged and gives false.
                break;
            }
        }
        return false;
    }
}
