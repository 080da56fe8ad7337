/*
 * A top render layer that keeps the pins currently shown, draws them each frame and turns taps
 * into a pin selection. Each render picks the textual drawer when the viewport height is under
 * 500. It takes the pins inside the current view and lets the placement API pick, from their
 * screen bounds, which ids to draw. It draws those, then arrows for pins off screen. Selection
 * reuses the matrix and drawer of the last render, so taps before the first frame are ignored.
 */
package ru.pellatec.view.impl.pins;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pellatec.jni.PlacementApi;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.system.OrganizationToolKit;
import ru.pellatec.system.SetOfLong;
import ru.pellatec.system.TownListener;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.pins.draw.ArrowPinsDrawer;
import ru.pellatec.view.impl.pins.draw.DefaultPinsDrawer;
import ru.pellatec.view.impl.pins.draw.PinsDrawer;
import ru.pellatec.view.impl.pins.draw.TextualPinsDrawer;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.TopRender;
import ru.pellatec.view.impl.selection.SelectionDetectorListener;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.pellatec.view.viewport.ViewPortListener;

public class PinManager extends TopRender
    implements SelectionDetectorListener, TownListener, ViewPortListener {

  private static final int VERY_SHORT_DISTANCE = 500;

  private final PinsDrawer textualPinsDrawer = new TextualPinsDrawer();
  private final PinsDrawer arrowsDrawer = new ArrowPinsDrawer();
  private final PinsDrawer defaultPinsDrawer = new DefaultPinsDrawer();

  private PinsDrawer currentPinsDrawer = defaultPinsDrawer;

  /**
   * Copy-on-write, so iterating here does not throw when display or removeAll change the list
   * meanwhile.
   */
  private final List<Pin> activePins = new CopyOnWriteArrayList<>();
  private final PlacementApi activePinsPlacementApi = new PlacementApi();
  /**
   * Filled by the placement API during render. Selection reads it later and so sees the result of
   * the last frame.
   */
  private final SetOfLong activePinsIdsToRender = new SetOfLong();

  private final Rect currentView = new Rect();
  private final SelectedPinKeeper selectedPinKeeper = new SelectedPinKeeper();

  private MatrixEx lastMatrix;


  public PinManager() {
    Configuration.addTownListener(this);
    MapView.getViewPort().addListener(this);
  }

  @Override
  public void render(Canvas canvas, MatrixEx matrix) {
    if (RenderControl.getResources() == null) {
      return;
    }
    // Stored so onSelectionDetected can map taps with the same transform.
    this.lastMatrix = matrix;

    updateCurrentView();

    // The viewport height serves as the zoom measure: 400 selects the textual drawer, 800 the
    // default one.
    float distance = MapView.getViewPort().getHeight();
    if (distance < VERY_SHORT_DISTANCE) {
      currentPinsDrawer = textualPinsDrawer;
    } else {
      currentPinsDrawer = defaultPinsDrawer;
    }

    List<Pin> visiblePins = getVisiblePinsFrom(activePins);

    // The bounds array is indexed like visiblePins, so both must keep the same order.
    updateActiveIdsToRender(visiblePins, currentPinsDrawer.calculateMinimumBoundsFor(visiblePins, matrix), matrix, canvas);

    List<Pin> pinsToRender = getPinsToRenderFrom(visiblePins);
    currentPinsDrawer.draw(canvas, matrix, pinsToRender, selectedPinKeeper.getSelectedPin());

    // Arrows go to pins that were neither placed nor inside the view. A visible pin that lost
    // placement gets neither a marker nor an arrow.
    List<Pin> arrowsToRender = getArrowsFrom(activePins);
    arrowsDrawer.draw(canvas, matrix, arrowsToRender, selectedPinKeeper.getSelectedPin());
  }

  private List<Pin> getVisiblePinsFrom(List<Pin> sourcePins) {
    List<Pin> visiblePins = new ArrayList<>(activePinsIdsToRender.size());
    for (Pin pin : sourcePins) {
      if (currentView.contains(pin.getX(), pin.getY())) {
        visiblePins.add(pin);
      }
    }
    return visiblePins;
  }

  private List<Pin> getPinsToRenderFrom(List<Pin> sourcePins) {
    List<Pin> pinsToRender = new ArrayList<>(activePinsIdsToRender.size());
    for (Pin pin : sourcePins) {
      if (activePinsIdsToRender.contains(pin.getId())) {
        pinsToRender.add(pin);
      }
    }
    return pinsToRender;
  }

  private List<Pin> getArrowsFrom(List<Pin> sourcePins) {
    List<Pin> arrows = new ArrayList<>(activePinsIdsToRender.size());
    for (Pin pin : sourcePins) {
      if (!activePinsIdsToRender.contains(pin.getId()) && !currentView.contains(pin.getX(), pin.getY())) {
        arrows.add(pin);
      }
    }
    return arrows;
  }

  private void updateCurrentView() {
    ImmutableRectShell immutableRectShell = MapView.getViewPort().getCurrentView();
    currentView.set(immutableRectShell.left(), immutableRectShell.top(), immutableRectShell.right(), immutableRectShell.bottom());
  }

  private void updateActiveIdsToRender(List<Pin> visiblePins, Rect[] pinViewBounds, MatrixEx matrix, Canvas canvas) {
    // open, one place call per pin, placed and close run in this order each frame. placed receives
    // the id set that the later filters read.
    activePinsPlacementApi.open();

    for (int i = 0; i < visiblePins.size(); i++) {
      Pin pin = visiblePins.get(i);
      Rect bounds = pinViewBounds[i];
      activePinsPlacementApi.place(pin.getId(), bounds.left, bounds.top, bounds.width(), bounds.height());
    }
    activePinsPlacementApi.placed(activePinsIdsToRender);
    activePinsPlacementApi.close();
  }

  /**
   * Each incoming pin gets the advertiser flag and the shared name. A pin with the same
   * coordinates as an active pin is not added. The two groups are linked both ways instead, so
   * tapping the existing pin lists both organizations. Only the first matching active pin is
   * linked.
   */
  public void display(String name, Collection<Pin> pins) {
    for (Pin newPin : pins) {
      newPin.setSpecial(OrganizationToolKit.isOrganizationAdvertiser(newPin.getOrganizationId()));
      newPin.setName(name);
      boolean groupFound = false;
      for (Pin existingPin : activePins) {
        if (newPin.getX() == existingPin.getX() && newPin.getY() == existingPin.getY()) {
          newPin.getPinsGroup().addPin(existingPin);
          existingPin.getPinsGroup().addPin(newPin);
          groupFound = true;
          break;
        }
      }
      if (!groupFound) {
        activePins.add(newPin);
      }
    }
  }

  public void removeAll() {
    activePins.clear();
  }

  @Override
  public void onTownGeometryLoaded() {
    removeAll();
  }

  public void setMapSize(int w, int h) {
    activePinsPlacementApi.resize(w, h);
  }

  @Override
  public void onZoomOutFinished() {
    activePinsPlacementApi.reset();
    RenderControl.invalidate();
  }

  @Override
  public boolean onSelectionDetected(SelectionState state, Context context) {
    if (lastMatrix == null) {
      return false;
    }

    // Only pins placed in the last render can be selected. The drawer chosen there supplies their
    // bounds in the same order as pins.
    List<Pin> pins = getPinsToRenderFrom(activePins);
    // The base point is mapped with the last matrix and stored as the screen position the detector
    // reads.
    PointF mapSpacePoint = lastMatrix.map(state.getBasePoint());
    state.setScreenPosition(mapSpacePoint.x, mapSpacePoint.y);
    
    Rect[] pinBounds = currentPinsDrawer.calculateBoundsFor(pins, lastMatrix);
    int selectedIndex = PinSelectionDetector.detectSelection(state, pins, pinBounds);
    
    if (selectedIndex != PinSelectionDetector.NOT_FOUND) {
      Pin selectedPin = pins.get(selectedIndex);
      selectedPinKeeper.setSelectedPin(selectedPin);
      MapView.getMarker().setSelectedPin(selectedPin);
      MapView.getMarker().onSelectionDetected(state, MapView.getActivity());
      ((MapActivity) MapView.getActivity()).pinSelected(state);
      displayPinsOrganizations(selectedPin, context);
      return true;
    }
    return false;
  }

  /**
   * One organization opens directly; two or more open as a list.
   */
  private void displayPinsOrganizations(Pin selectedPin, Context context) {
    List<Long> organizationIds = selectedPin.getPinsGroup().getOrganizationsIds();
    if (organizationIds.size() == 1) {
      MapActivity.openOrganization(organizationIds.get(0), context);
    } else {
      MapActivity.openOrganizations(organizationIds, context);
    }
  }

  @Override
  public Priority getSelectionDetectingPriority() {
    return Priority.HIGHT;
  }

}
