/*
 * A set of pins sharing one map point, seeded with the pin that owns it; PinManager adds pins
 * found at the same coordinates. Its name is the owner's name for a single pin. Otherwise it is
 * the count followed by one of three string resources, chosen by StringsToolKit for that count.
 */
package ru.pellatec.view.impl.pins;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.system.StringsToolKit;

public final class PinsGroup {

  private final Pin firstPin;
  /**
   * A HashSet that uses Pin's id-based equality, so adding the same pin twice has no effect.
   */
  private final Set<Pin> pins;

  PinsGroup(Pin pin) {
    this.firstPin = pin;
    this.pins = new HashSet<Pin>();
    this.pins.add(pin);
  }

  void addPin(Pin pin) {
    pins.add(pin);
  }

  public String getName(int maxLettersInName) {
    if (pins.size() == 1) {
      return firstPin.getName(maxLettersInName);
    }
    return pins.size() + " " + StringsToolKit.constructCorrectStringForNumber(pins.size(),
        Mobile4geo.getAppContext().getString(R.string.firm1),
        Mobile4geo.getAppContext().getString(R.string.firm2),
        Mobile4geo.getAppContext().getString(R.string.firm3));
  }

  public Set<Pin> getPins() {
    return Collections.unmodifiableSet(pins);
  }

  public int size() {
    return pins.size();
  }

  public List<Long> getOrganizationsIds() {
    List<Long> organizationsIds = new ArrayList<>(pins.size());
    for (Pin pin : pins) {
      organizationsIds.add(pin.getOrganizationId());
    }
    return organizationsIds;
  }

}
