/*
 * Builds pins on demand from database queries, shifting stored coordinates by the world offset.
 * get returns one pin, or null when the row or any of its columns is missing. groupOf resolves the
 * pin's group organization id, loads every coordinate row for it and drops incomplete rows.
 */
package ru.pellatec.view.impl.pins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Triple;
import ru.pellatec.impl.queries.AbstractOrganizationIdByOrganizationIdQuery;
import ru.pellatec.impl.queries.AbstractOrganizationXYQuery;
import ru.pellatec.impl.queries.OrganizationXYQuery;
import ru.pellatec.system.WorldOffset;

public class PinHashDB implements PinHash {

  /**
   * Read once when the instance is created; these final fields keep that offset for every later
   * query.
   */
  private final Integer left = WorldOffset.x();
  private final Integer top = WorldOffset.y();

  @Override
  public Pin get(long organizationId) {
    Triple<Integer, Integer, Long> organizationXY = DatabaseHelper.executeOne(
        new OrganizationXYQuery(String.valueOf(organizationId)), Integer.class,
        Integer.class, Long.class);
    if (organizationXY == null) {
      return null;
    }
    // The subtraction unboxes the query values, so the null check below comes before it.
    Integer x = organizationXY.getFirst();
    Integer y = organizationXY.getSecond();
    Long organizationFromPinId = organizationXY.getThird();
    if (x == null || y == null || organizationFromPinId == null) {
      return null;
    }
    // With x 1500 and left 1000 the pin lands at 500. The new pin keeps the requested
    // organizationId, not the one from the row.
    return new Pin(x - left, y - top, organizationId);
  }

  @Override
  public Collection<Pin> groupOf(Pin pin) {
    long idOrganizationToPinFactory = DatabaseHelper.executeOne(
        new AbstractOrganizationIdByOrganizationIdQuery(pin.getOrganizationId()), Long.class);

    List<Triple<Integer, Integer, Long>> triples = DatabaseHelper.execute(
        new AbstractOrganizationXYQuery(String.valueOf(idOrganizationToPinFactory)),
        Integer.class, Integer.class, Long.class);

    List<Pin> pins = new ArrayList<>(triples.size());

    // Rows with any null column are skipped, so the list can be shorter than the query result.
    for (Triple<Integer, Integer, Long> organizationXY : triples) {
      Integer x = organizationXY.getFirst();
      Integer y = organizationXY.getSecond();
      Long organizationFromPinId = organizationXY.getThird();
      if (x == null || y == null || organizationFromPinId == null) {
        continue;
      }
      pins.add(new Pin(x - left, y - top, organizationFromPinId));
    }
    return pins;
  }

}
