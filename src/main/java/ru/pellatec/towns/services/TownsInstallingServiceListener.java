/*
 * Callbacks for the installing service. They cover batch start and end, per-town start, progress,
 * finish, success and failure, and a veto point where a listener may claim the replacement of the
 * currently chosen town.
 */
package ru.pellatec.towns.services;

import ru.pellatec.impl.TownDescriptor;

public interface TownsInstallingServiceListener
{
    void onStartedInstalling();
    void onTownInstalled( TownDescriptor installedTown );
    void onTownFailedInstalling( TownDescriptor townDescriptor, TownManipulationFailReason reason, Throwable throwable );
    void onTownInstallingStarted( TownDescriptor townDescriptor );
    void onTownInstallingProgress( TownDescriptor townDescriptor, int progress, String message );
    void onTownInstallingFinished( TownDescriptor townDescriptor );
    boolean consumeCurrentTownReplacmentRefuse( TownReplacementData replacementData );
    void onFinishedInstalling();
}
