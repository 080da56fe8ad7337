/*
 * A map marker for one organization at fixed integer coordinates, with a display name, an
 * advertiser flag and a drawable flag. Identity comes from a process-wide counter, so two pins for
 * the same organization and point are still unequal. Each pin starts in its own PinsGroup.
 */
package ru.pellatec.view.impl.pins;

import java.util.concurrent.atomic.AtomicLong;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;

public class Pin {

  /**
   * Shared by all instances; incrementAndGet makes ids start at 1 and stay distinct across
   * threads.
   */
  private static AtomicLong sequenceId = new AtomicLong(0);

  private final long id;
  private final long organizationId;
  private final int pinX;
  private final int pinY;

  private boolean isDrawable = true;
  private boolean special;

  private final PinsGroup pinsGroup;
  private String name;

  public Pin(int x, int y, long organizationId) {
    this.id = sequenceId.incrementAndGet();
    this.pinX = x;
    this.pinY = y;
    this.organizationId = organizationId;
    // The group's HashSet calls hashCode here, which works because id is assigned above.
    this.pinsGroup = new PinsGroup(this);
    this.name = "";
  }

  public long getId() {
    return id;
  }

  public int getX() {
    return pinX;
  }

  public int getY() {
    return pinY;
  }

  public long getOrganizationId() {
    return organizationId;
  }

  public PinsGroup getPinsGroup() {
    return pinsGroup;
  }

  public void setSpecial(boolean special) {
    this.special = special;
  }

  public boolean isSpecial() {
    return special;
  }

  /**
   * Null becomes the empty string, so getName never dereferences null.
   */
  public void setName(String name) {
    if (name != null) {
      this.name = name;
    } else {
      this.name = "";
    }
  }

  /**
   * Names longer than maxLength are cut and get the localized ellipsis; with maxLength 3, "Bakery"
   * becomes "Bak" plus the ellipsis.
   */
  public String getName(int maxLength) {
    if (name.length() <= maxLength) {
      return name;
    }
    return name.substring(0, maxLength) + Mobile4geo.getAppContext().getString(R.string.ellipsis);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Pin) {
      return ((Pin) o).id == id;
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Long.valueOf(id).hashCode();
  }

  public boolean isDrawable() {
    return isDrawable;
  }

  public void setDrawable(boolean isDrawable) {
    this.isDrawable = isDrawable;
  }

}
