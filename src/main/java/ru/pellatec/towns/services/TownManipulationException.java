/*
 * Checked exception that carries a TownManipulationFailReason, using the reason's localized text
 * as the exception message so that callers can react to the failure kind.
 */
package ru.pellatec.towns.services;

public final class TownManipulationException extends Exception
{
    private static final long serialVersionUID = 35028518034476235L;

    private final TownManipulationFailReason reason;

    public TownManipulationException( TownManipulationFailReason reason )
    {
        super(reason.getReason());
        this.reason = reason;
    }

    public TownManipulationFailReason getReason()
    {
        return this.reason;
    }
}
