/*
 * Singleton that holds at most one pending town replacement and applies it on request.
 * prepareUpdateOf stores the replacement data and sets the status to UpdatePrepared. Before
 * storing new data, it applies any data already pending for a different replaced town.
 * updateCurrentTown(context, aClass) runs TownsReplacer and reloads the resulting town into
 * Configuration. It then sets the status to WaitingForUserNotification, or to None when nothing
 * was replaced; onUserNotifiedAboutFinishing returns the status to None. Both fields are volatile
 * so the unsynchronized getters see the latest values, and every method that changes them is
 * synchronized.
 */
package ru.pellatec.towns;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.IO;
import ru.pellatec.towns.services.TownManipulationException;
import ru.pellatec.towns.services.TownReplacementData;

public final class ChosenTownUpdater {

    private static final ChosenTownUpdater INSTANCE = new ChosenTownUpdater();

    private volatile Status status = Status.None;
    private volatile TownReplacementData chosenTownReplacementData;

    private ChosenTownUpdater() {
    }

    public static ChosenTownUpdater instance() {
        return INSTANCE;
    }

    public Status getStatus() {
        return status;
    }

    public TownReplacementData getChosenTownReplacementData() {
        return chosenTownReplacementData;
    }

    public synchronized void prepareUpdateOf(TownReplacementData chosenTownReplacementData) {
        // Pending data for a different replaced town is applied first, without reloading
        // Configuration. Data for the same replaced town is simply overwritten.
        if  (this.chosenTownReplacementData != null
             && !newDataSameWithOld(chosenTownReplacementData)) {
            updateCurrentTown();
        }
        this.chosenTownReplacementData = chosenTownReplacementData;
        status = Status.UpdatePrepared;
    }

    private boolean newDataSameWithOld(TownReplacementData trd) {
        // Only the replaced-town ids are compared; the replacing town plays no part.
        return chosenTownReplacementData.getReplacedTownId() == trd.getReplacedTownId();
    }

    private synchronized TownDescriptor updateCurrentTown() {
        TownDescriptor result = null;
        if (chosenTownReplacementData != null) {
            final TownDescriptor replacedTown = chosenTownReplacementData.getReplacedTown();
            final TownDescriptor replacingTown = chosenTownReplacementData.getReplacingTown();

            // When the downloaded directory is missing, nothing is replaced and the result stays
            // null, but the pending data is still cleared below.
            if (replacingTown.getTownDirectory().exists()) {
                try {
                    result = TownsReplacer.replace(replacedTown, replacingTown);
                } catch (TownManipulationException tme) {
                    Log.e("4geo", this.getClass().toString() +
                            ", Current town replacement error: ", tme);
                } finally {
                    // This runs after a success and after a caught failure alike, so the
                    // downloaded directory is removed either way.
                    IO.deleteQuietly(replacingTown.getTownDirectory());
                }
            }
            // The pending data is cleared in every branch, so each prepared replacement is
            // attempted at most once.
            chosenTownReplacementData = null;
        }
        return result;
    }

    public synchronized TownDescriptor
            updateCurrentTown(Context context, Class<? extends Activity> aClass) {
        TownDescriptor result = updateCurrentTown();
        // A null result covers no pending data, a missing download directory, or a logged
        // replacement error; in each case the status becomes None.
        if (result != null) {
            Configuration.resetTown();
            // A null activity class selects the quiet load, which is the path
            // updateCurrentTownQuietly takes.
            if (aClass != null) {
                Configuration.loadTown(context, result, aClass);
            } else {
                Configuration.loadTownQuietly(context, result);
            }
            status = Status.WaitingForUserNotification;
        } else {
            status = Status.None;
        }
        return result;
    }

    public synchronized TownDescriptor updateCurrentTownQuietly(Context context) {
        return updateCurrentTown(context, null);
    }

    public synchronized void onUserNotifiedAboutFinishing() {
        status = Status.None;
    }

    public enum Status {
        None,
        UpdatePrepared,
        WaitingForUserNotification
    }


}
