/*
 * Keeps the map screen's UI state: a history of map selections filled by updateSelectionHistoryBy,
 * plus flags for whether an initial state exists, whether the info card is in its special mode,
 * and whether the quick menu was already handled for the current wake cycle. goBack reads that
 * history. It either restores an earlier selection by re-marking it and animating the viewport
 * back to where it was recorded, or, with no history left, lifts the launch menu, asks to exit, or
 * runs the caller's fallback. All UI work goes through the MapControlsManipulator given at
 * construction and through MapView's static accessors.
 */
package ru.pellatec.mapactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.pellatec.view.marker.MapMarker;
import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;
import ru.pellatec.view.viewport.ViewPortAnimator;

/**
 * Класс, хранящий состояние интерфейса приложения.
 * Позволяет управлять интерфейсом, обрабатывать нажатие на системную кнопку Back,
 * описывать поведение приложения на старте и восстановлении.
 */
public class MapControlsState {

	/**
	 * Entries pushed by updateSelectionHistoryBy and popped by goBack; each one holds the viewport
	 * height and world point recorded for a selection.
	 */
	private final UiSelectionsHistory selectionsHistory = new UiSelectionsHistory();
	private final MapControlsManipulator manipulator;
	/**
	 * Set by updateSelectionHistoryBy and setInitialState, and cleared by resetInitialState and
	 * backWhenNoHistory. While set, an empty-history Back lifts the launch menu instead of asking
	 * to exit, and a restored selection may update the info card.
	 */
	private boolean hasInitialState;
	/**
	 * While true, actionResumed does not lift the quick menu; NavigatorSwitcher sets it and the
	 * other switchers clear it.
	 */
	private boolean isSpecialInfocard;
	/**
	 * Makes actionResumed lift the quick menu at most once; actionResumed and wakeUp set it, and
	 * tearDown clears it.
	 */
	private boolean actionHasBeenAwoken;

	public MapControlsState(MapControlsManipulator manipulator) {
		this.manipulator = manipulator;
	}

	/**
	 * Обрабатывает системную кнопку Back.
	 * 
	 * @param onBackActionNotTaken
	 *            действие, которое будет выполнено в том случае, если в
	 *            состоянии интерфейса нет ничего такого, что может быть каким-то
	 *            образом поменено этим действием.
	 */
	public void goBack(Runnable onBackActionNotTaken) {
		// When the last history operation was a push, the top entry is discarded first, so the
		// check below looks at the entry beneath it.
		if (selectionsHistory.wasLastActionPush())
			selectionsHistory.pop();
		if (selectionsHistory.isEmpty())
			backWhenNoHistory(onBackActionNotTaken);
		else
			backToSelection();
	}
	
	private void backWhenNoHistory(Runnable onBackActionNotTaken) {
		// With more than one map instance the fallback runs at once. With one instance, the first
		// Back lifts the launch menu and clears hasInitialState, so a second Back shows the exit
		// dialog.
		if (manipulator.mapInstancesCount() <= 1)
			if (hasInitialState) {
				manipulator.liftLaunchMenuPanel();
				hasInitialState = false;
			}
			else askAction(onBackActionNotTaken);
		else onBackActionNotTaken.run();
	}
	
	private void backToSelection() {
		// The popped entry is removed from the history, so repeated Back presses walk further down
		// it.
		final UiSelection lastSelection = selectionsHistory.pop();
		final SelectionState selectionState = lastSelection
				.getSelectionStateCopy();
		selectionState.setThumbnailLoaded(false);
		MapMarker marker = MapView.getMarker();
		// The current pin is dropped before the marker is given the restored selection state.
		marker.dropPin();
		marker.onSelectionDetected(selectionState, manipulator.getContext());
		// The callback runs when the viewport animation ends, so hasInitialState and the screen
		// check are read then, not now. If the organizations pin manager returns false for the
		// selection, the info card is updated instead.
		this.updateViewPortBy(lastSelection, new Runnable() {

			@Override
			public void run() {
				if (manipulator.isMapScreenActiveNow() && hasInitialState)
					if (!MapView.getOrganizationsPinManager()
							.onSelectionDetected(selectionState,
									manipulator.getContext()))
						manipulator.updateCardForSelection(lastSelection);
			}
		});
	}

	/**
	 * Only the first call after construction or tearDown can lift the quick menu; a wakeUp
	 * beforehand sets the flag and suppresses this.
	 */
	public void actionResumed() {
		if (!actionHasBeenAwoken) {
			showQuickMenuIfActual();
			actionHasBeenAwoken = true;
		}
	}

	public void wakeUp(Intent intent) {
		// Only this action lifts the launch menu here, but every intent marks the state as awoken.
		if ("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION".equals(intent.getAction())) {
			manipulator.liftLaunchMenuPanel();
		}
		this.actionHasBeenAwoken = true;
	}
	
	public void tearDown() {
		this.actionHasBeenAwoken = false;
	}

	/**
	 * The entry stores the current viewport height and the world coordinates of the selection's
	 * screen point, with the card expansion fixed at MINIMUM.
	 */
	public void updateSelectionHistoryBy(SelectionState state) {
		float height = MapView.getViewPort().getHeight();
		SelectionState stateCopy = new SelectionState(state);
		float x = stateCopy.getScreenPointX();
		float y = stateCopy.getScreenPointY();
		// The inverse transform turns the screen point into world coordinates; updateViewPortBy
		// later uses them as the viewport target.
		float[] world = WorldTransformation.inverse().map(x, y);
		UiSelection selection = new UiSelection(height, world[0], world[1],
				stateCopy, MovementBehaviorController.Expansion.MINIMUM);
		selectionsHistory.push(selection);
		this.hasInitialState = true;
	}
	
	public void setInitialState() {
		this.hasInitialState = true;
	}
	
	public void setInfocardParticularMode(boolean value) {
		this.isSpecialInfocard = value;
	}
	
	public void resetInitialState() {
		this.hasInitialState = false;
	}
	
	/**
	 * The given action runs only from the positive button; the negative button has no listener and
	 * only closes the dialog.
	 */
	private void askAction(Runnable onSuccessListener) {
		final Runnable onBackActionNotTaken = onSuccessListener;
		DialogInterface.OnClickListener yesbuttonListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				onBackActionNotTaken.run();
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(manipulator.getContext());
		builder.setMessage(R.string.exit_dialog_message);
		builder.setPositiveButton(R.string.exit_dialog_yes, yesbuttonListener);
		builder.setNegativeButton(R.string.exit_dialog_no, null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * The offsets are differences between the recorded and current values, and the casts truncate
	 * toward zero. For example, a recorded X of 500 and a current X of 320.7 give offsetX
	 * (int)179.3 = 179.
	 */
	private void updateViewPortBy(UiSelection selection, Runnable onFinish) {
		ViewPort viewPort = MapView.getViewPort();
		ViewPortAnimation animation = new ViewPortAnimation();
		animation.setHeightOffset(selection.getViewPortHeight() - viewPort.getHeight());
		animation.setOffsetX((int)(selection.getViewPortX() - viewPort.getX()));
		animation.setOffsetY((int)(selection.getViewPortY() - viewPort.getY()));
		ViewPortAnimator animator = viewPort.getAnimator();
		animator.start(animation, onFinish);
	}
	
	private void showQuickMenuIfActual() {
		// In special info card mode the launch menu is left down.
		if (!this.isSpecialInfocard)
			manipulator.liftLaunchMenuPanel();
	}
}
