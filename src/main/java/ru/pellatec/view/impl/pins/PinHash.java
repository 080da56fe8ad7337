/*
 * Lookup of a pin by organization id and of its group.
 */
package ru.pellatec.view.impl.pins;

import java.util.Collection;

public interface PinHash {

  Pin get(long organizationId);

  Collection<Pin> groupOf(Pin pin);

}
