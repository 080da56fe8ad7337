/*
 * Loads all pins once from a binary file into two in-memory maps, one keyed by organization id and
 * one by group id. The layout is a group count, then per group a long id and a pin count, then per
 * pin a long organization id and two doubles for the coordinates. A missing file leaves both maps
 * empty; a read error keeps what was read before it. groupOf still asks the database for the group
 * id.
 */
package ru.pellatec.view.impl.pins;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.AbstractOrganizationIdByOrganizationIdQuery;
import ru.pellatec.stream.BinaryDataStream;

public class PinHashFile implements PinHash {

  private HashMap<Long, Pin> organizationPinHash = new HashMap<>();
  private HashMap<Long, Pin[]> groups = new HashMap<>();

  public PinHashFile(File file) {
    if (!file.exists()) {
      return;
    }
    try {
      BinaryDataStream dataStream =
          new BinaryDataStream(new BufferedInputStream(new FileInputStream(file)));
      int numberOfGroups = dataStream.rawReadInt();
      for (int i = 0; i < numberOfGroups; i++) {
        long groupId = dataStream.rawReadLong();
        int numberOfPins = dataStream.rawReadInt();
        Pin[] groupPins = new Pin[numberOfPins];
        groups.put(groupId, groupPins);
        for (int j = 0; j < numberOfPins; j++) {
          long organizationId = dataStream.rawReadLong();
          // The cast truncates toward zero, so 12.9 becomes 12 and -12.9 becomes -12. Unlike
          // PinHashDB, no world offset is subtracted.
          int x = (int) dataStream.rawReadDouble();
          int y = (int) dataStream.rawReadDouble();
          Pin pin = new Pin(x, y, organizationId);
          organizationPinHash.put(organizationId, pin);
          // pins are stored in the group array in reverse reading order
          groupPins[numberOfPins - 1 - j] = pin;
        }
      }
      dataStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public Pin get(long organizationId) {
    return organizationPinHash.get(organizationId);
  }

  @Override
  public Collection<Pin> groupOf(Pin pin) {
    Long idOrganizationToPinFactory = DatabaseHelper.executeOne(
        new AbstractOrganizationIdByOrganizationIdQuery(pin.getOrganizationId()), Long.class);
    return Arrays.asList(groups.get(idOrganizationToPinFactory));
  }

}
