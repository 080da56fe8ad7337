/*
 * Picks the tapped pin from screen-space bounds. It takes the first bound that contains the point,
 * else the nearest bound closer than 40 units, else NOT_FOUND.
 */
package ru.pellatec.view.impl.pins;

import android.graphics.Rect;

import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import ru.pellatec.view.impl.selection.SelectionState;

final class PinSelectionDetector {

  public static final int NOT_FOUND = -1;

  private static final int CLOSE_SCREEN_DISTANCE = 40;

  private PinSelectionDetector() {
  }

  /**
   * pinBounds must have at least pins.size() entries, matched to pins by index.
   */
  static int detectSelection(SelectionState selectionState, List<Pin> pins, Rect[] pinBounds) {
    if (pins.size() == 0) {
      return NOT_FOUND;
    }

    float screenPointX = selectionState.getScreenPointX();
    float screenPointY = selectionState.getScreenPointY();

    int selectionClickStrict = detectDirectClick(pins, pinBounds,
        (int) screenPointX, (int) screenPointY);
    return selectionClickStrict == NOT_FOUND ? detectNearClick(pins,
        pinBounds, (int) screenPointX, (int) screenPointY) : selectionClickStrict;
  }

  private static int detectDirectClick(List<Pin> pins, Rect[] pinBounds, int x, int y) {
    for (int i = 0; i < pins.size(); i++) {
      Rect bound = pinBounds[i];
      // When bounds overlap, the first containing bound wins, so list order decides.
      if (bound.contains(x, y)) {
        return i;
      }
    }
    return NOT_FOUND;
  }

  private static int detectNearClick(List<Pin> pins, Rect[] pinBounds, int screenPointX, int screenPointY) {
    Pair<Integer, Double> result = null;
    for (int i = 0; i < pins.size(); i++) {
      Rect bound = pinBounds[i];
      // This is the gap from the point to the rectangle edge, zero inside. For a bound centered at
      // 100 with width 20 and a tap at 130, relativeX is 30 - 10 = 20.
      int relativeX = Math.abs(screenPointX - bound.centerX()) - bound.width() / 2;
      if (relativeX < 0) {
        relativeX = 0;
      }
      int relativeY = Math.abs(screenPointY - bound.centerY()) - bound.height() / 2;
      if (relativeY < 0) {
        relativeY = 0;
      }
      double distance = Math.hypot(relativeX, relativeY);
      // Strict comparison keeps the earlier pin on ties, and a distance of exactly 40 does not
      // count.
      if (distance < CLOSE_SCREEN_DISTANCE && (result == null || distance < result.getValue())) {
        result = new ImmutablePair<Integer, Double>(i, distance);
      }
    }
    return result != null ? result.getKey() : -1;
  }

}
