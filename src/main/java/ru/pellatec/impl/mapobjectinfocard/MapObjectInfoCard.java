/*
 * Fragment that renders the selected map object's header text, thumbnail and tail through
 * displayer objects, and tells registered listeners when content has been shown or resized.
 * Content comes either from a SelectionState, whose displayers are built by factories and whose
 * updates re-render the card through this card's subscription, or from displayers passed straight
 * to display. isSelectionDisplaying remembers which of the two sources to reuse on redisplay and
 * update. The mustShowAllText flag chooses whole or brief text and also rewires the text layout's
 * RelativeLayout rules; Expander switches it before calling redisplaySelection. Rendering is
 * posted to the UI thread and is skipped while the view or the activity is missing.
 */
package ru.pellatec.impl.mapobjectinfocard;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.displayers.InfoCardSelector;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionHeaderDisplayer;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionHeaderDisplayerFactory;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionTailDisplayer;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionTailDisplayerFactory;
import ru.pellatec.system.ViewToolkit;
import ru.pellatec.view.SelectionStateListener;
import ru.pellatec.view.impl.selection.SelectionState;

/**
 * Фрагмент карточки объекта на карте.
 */
public final class MapObjectInfoCard extends Fragment implements SelectionStateListener {

	/**
	 * True from construction, so the first header render shows the whole text; changed by
	 * forceShowingOfAllText and unforceShowingOfAllText.
	 */
	private boolean mustShowAllText;
	private ViewGroup view, textsView, photoView;
	private OnLayoutWithGradientChangeListener textsGradientStretcher, photoGradientStretcher;
	private SelectionHeaderDisplayer headerDisplayer;
	private SelectionTailDisplayer tailDisplayer;
	
	/**
	 * Notified in registration order; the list accepts duplicates, which are then notified twice.
	 */
	private final List<MapObjectInfoCardListener> listeners = new ArrayList<MapObjectInfoCardListener>(); /** слушатели карточки */
	
	/**
	 * Kept in step with this card's subscription by resetCurrentSelection; setSelection replaces
	 * it without subscribing or unsubscribing.
	 */
	private SelectionState currentSelection = null;
	/**
	 * True when content comes from currentSelection and false when displayers were given to
	 * display; decides the source used by redisplay and update.
	 */
	private boolean isSelectionDisplaying;

	public MapObjectInfoCard() {
		mustShowAllText = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true and a non-null container, inflate returns the container itself,
		// so view and getView() refer to it and the ids below are looked up inside it.
		view = (ViewGroup) inflater.inflate(R.layout.map_object_info_card_fragment, container, true);
		textsView = (ViewGroup) view.findViewById(R.id.map_object_info_card_text_layout);
		photoView = (ViewGroup) view.findViewById(R.id.map_object_info_card_photo_layout);
		setOnGlobalLayoutChangeListeners();
		return view;
	}

	public void hideSearchBoxIfPresent() {
		View searchView = view.findViewById(R.id.main_search);
		if (searchView != null) {
			searchView.setVisibility(View.GONE);
		}
	}

	public void showSearchBoxIfPresent() {
		View searchView = view.findViewById(R.id.main_search);
		if (searchView != null) {
			searchView.setVisibility(View.VISIBLE);
		}
	}
	
	private void setOnGlobalLayoutChangeListeners() {
		// Each stretcher pairs a content layout with its gradient view and is refreshed after
		// every header render.
		textsGradientStretcher = new OnLayoutWithGradientChangeListener(textsView, view.findViewById(R.id.map_object_info_card_edge_gradient));
		photoGradientStretcher = new OnLayoutWithGradientChangeListener(photoView, view.findViewById(R.id.map_object_info_card_photo_gradient));
	}

	@Override
	public View getView() {
		return view;
	}

	public PointF getSelectionBasePoint() {
		if (currentSelection != null) {
			return currentSelection.getBasePoint();
		}
		// Without a selection the point is (0, 0).
		return new PointF();
	}

	public void displayLaunchMenu() {
		InfoCardSelector.selectView(InfoCardSelector.LaunchMenu, getActivity());
	}

	public void displaySelection(SelectionState selectionState) {
		displaySelection(selectionState, false, false);
	}

	private void displaySelection(SelectionState selectionState, boolean isRedisplaying, boolean isUpdateSelectionState) {
		// The subscription is switched before the activity check, so it changes even while the
		// fragment is detached.
		resetCurrentSelection(selectionState);
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// A null selection yields null displayers, which leaves the header emptied and the tail
		// untouched.
		SelectionHeaderDisplayer headerDisplayer = (selectionState == null ? null : SelectionHeaderDisplayerFactory.createFor(selectionState, activity));
		SelectionTailDisplayer tailDisplayer = (selectionState != null ? SelectionTailDisplayerFactory.createFor(selectionState, activity) : null);
		isSelectionDisplaying = true;
		displayInternal(headerDisplayer, tailDisplayer, isRedisplaying, isUpdateSelectionState);
	}

	public void display(SelectionHeaderDisplayer headerDisplayer, SelectionTailDisplayer tailDisplayer, boolean isRedisplaying, boolean isUpdateSelectionState) {
		this.headerDisplayer = headerDisplayer;
		this.tailDisplayer = tailDisplayer;
		isSelectionDisplaying = false;
		displayInternal(headerDisplayer, tailDisplayer, isRedisplaying, isUpdateSelectionState);
	}

	private void displayInternal(final SelectionHeaderDisplayer headerDisplayer, final SelectionTailDisplayer tailDisplayer, final boolean isRedisplaying, final boolean isUpdateSelectionState) {
		// Before onCreateView nothing is drawn, and for displaySelection the new displayers are
		// not stored.
		if (view == null) {
			return;
		}
		this.headerDisplayer = headerDisplayer;
		this.tailDisplayer = tailDisplayer;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// runOnUiThread runs at once on the UI thread and is queued from other threads, in
			// which case listeners are called after this method returns.
			activity.runOnUiThread(new Runnable() {
				
				@Override 
				public void run() {
					displayOnHead(headerDisplayer);
					// A redisplay redraws only the header; the tail and onInfoCardDisplayed are
					// left out.
					if (!isRedisplaying) {
						displayOnTail(tailDisplayer);
						for (MapObjectInfoCardListener listener : listeners) {
							listener.onInfoCardDisplayed();
						}
					} 
					if (isUpdateSelectionState) {
						for (MapObjectInfoCardListener listener : listeners) {
							listener.onInfoCardSizeUpdate();
						}
					}
				}
			});
		}
	}
	
	public void resetCurrentSelection(SelectionState selectionState) {
		// The identity check keeps a single subscription when the same selection object is passed
		// again.
		if (currentSelection != selectionState) {
			if (currentSelection != null) {
				currentSelection.removeListener(this);
			}
			currentSelection = selectionState;
			if (selectionState != null) {
				selectionState.addListener(this);
			}
		}
	}

	private void displayOnHead(SelectionHeaderDisplayer headerDisplayer) {
		// Both containers are emptied even when there is no header displayer.
		textsView.removeAllViews();
		photoView.removeAllViews();
		if (headerDisplayer != null) {
			if (mustShowAllText) {
				headerDisplayer.displayWholeTextOn(textsView);
				// Called after rendering, so the freshly added TextViews get the single-line
				// setting of the chosen mode.
				forceShowingOfAllText();
			} else {
				headerDisplayer.displayBriefTextOn(textsView);
				unforceShowingOfAllText();
			}
			headerDisplayer.displayThumbnailOn(photoView);
			textsGradientStretcher.onAppearanceUpdated();
			photoGradientStretcher.onAppearanceUpdated();
		}
	}

	private void displayOnTail(SelectionTailDisplayer tailDisplayer) {
		if (tailDisplayer != null) {
			tailDisplayer.display();
		}
	}

	public void redisplaySelection() {
		if (isSelectionDisplaying) {
			displaySelection(currentSelection, true, false);
		} else {
			display(headerDisplayer, tailDisplayer, true, false);
		}
	}

	@Override
	public void onSelectionStateUpdate() {
		if (isSelectionDisplaying) {
			displaySelection(currentSelection, false, false);
		} else {
			// Unlike redisplaySelection, an update redraws the tail and notifies
			// onInfoCardDisplayed.
			display(headerDisplayer, tailDisplayer, false, false);
		}
	}
	
	/**
	 * Returns the taller of the text and photo layouts measured against base_content, for example
	 * 240 and 180 give 240; returns 0 without an activity or that view.
	 */
	public int getContentHeight() {
		if (getActivity() != null) {
			View parent = getActivity().findViewById(R.id.base_content);
			if(parent != null) {
				int textsViewHeight = ViewToolkit.getHeightOfFullyDrawnView(textsView, parent);
				int photoViewHeight = ViewToolkit.getHeightOfFullyDrawnView(photoView, parent);
				return (textsViewHeight > photoViewHeight ? textsViewHeight : photoViewHeight);
			}
		}
		return 0;
	}

	public void addListener(MapObjectInfoCardListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MapObjectInfoCardListener listener) {
		listeners.remove(listener);
	}

	public void forceShowingOfAllText() {
		setForcingOfAllTextShowing(true);
		mustShowAllText = true;
	}

	public void unforceShowingOfAllText() {
		setForcingOfAllTextShowing(false);
		mustShowAllText = false;
	}

	/**
	 * Only direct TextView children of textsView are switched, to a single line when not forcing.
	 * While layout_to_here is visible the text layout sits to its left; otherwise forcing puts it
	 * left of the photo layout, and not forcing stretches it to the parent's right edge. addRule
	 * with 0 removes a rule, so the two placements are never set together.
	 */
	private void setForcingOfAllTextShowing(boolean force) {
		if (textsView != null) {
			for (int childNo = 0; childNo < textsView.getChildCount(); ++childNo) {
				View child = textsView.getChildAt(childNo);
				if (child instanceof TextView) {
					TextView textView = (TextView) child;
					textView.setSingleLine(!force);
				}
			}
	    	RelativeLayout.LayoutParams textsViewLayoutParams = (RelativeLayout.LayoutParams) textsView.getLayoutParams();
	    	View parentView = (View) textsView.getParent();
	    	if (parentView.findViewById(R.id.layout_to_here).getVisibility() == View.VISIBLE) {
	    		textsViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	    		textsViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_to_here);
	    	} else {
	    		if (force) {
					textsViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
					textsViewLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.map_object_info_card_photo_layout);
				} else {
					textsViewLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
					textsViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
	    	}
	    	textsView.setLayoutParams(textsViewLayoutParams);
	    	textsView.requestLayout();
	    }
	}

	public void setSelection(SelectionState selection) {
		this.currentSelection = selection;
	}

}
