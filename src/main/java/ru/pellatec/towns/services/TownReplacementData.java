/*
 * Immutable pair handed to listeners and ChosenTownUpdater when an extracted town has the same id
 * as the currently chosen town. It keeps that chosen town (replaced) and the new copy (replacing)
 * until the swap can be done.
 */
package ru.pellatec.towns.services;

import ru.pellatec.impl.TownDescriptor;

public final class TownReplacementData
{
	private final TownDescriptor replacedTown;
    private final TownDescriptor replacingTown;



    public TownReplacementData( TownDescriptor replacedTown, TownDescriptor replacingTown )
    {
		this.replacedTown = replacedTown;
        this.replacingTown = replacingTown;
    }



    public TownDescriptor getReplacedTown()
    {
        return this.replacedTown;
    }

    public TownDescriptor getReplacingTown()
    {
        return this.replacingTown;
    }

    public boolean replacedTownExists()
    {
        return this.replacingTown.getTownDirectory().exists();
    }

    public long getReplacedTownId()
    {
        return this.replacedTown.getTownId();
    }
}
