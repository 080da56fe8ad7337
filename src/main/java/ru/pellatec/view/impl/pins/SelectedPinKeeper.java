/*
 * Keeps the selected pin for a 125 ms window and requests a redraw both when it is set and when
 * the window ends.
 */
package ru.pellatec.view.impl.pins;

import android.os.CountDownTimer;

import ru.pellatec.view.impl.render.RenderControl;

final class SelectedPinKeeper {

  private static final int SELECTION_LIFE_TIME = 125;

  private Pin selectedPin;

  private final CountDownTimer timer = new CountDownTimer(SELECTION_LIFE_TIME, SELECTION_LIFE_TIME) {
    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
      if (selectedPin != null) {
        selectedPin.setDrawable(false);
        selectedPin = null;
      }
      RenderControl.invalidate();
    }

  };

  Pin getSelectedPin() {
    return selectedPin;
  }

  void setSelectedPin(Pin selectedPin) {
    // Cancelling first restarts the full window when a new selection arrives before the old one
    // ends.
    timer.cancel();
    this.selectedPin = selectedPin;
    RenderControl.invalidate();
    timer.start();
  }

}
