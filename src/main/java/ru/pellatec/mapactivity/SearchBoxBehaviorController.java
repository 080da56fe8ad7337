/*
 * Ties the search box to the info card's movement and wires up the search field. The constructor
 * records the box's default top margin and registers this object with the card's
 * MovementBehaviorController. Card events that expand or scroll the card up hide the box by
 * animating its top margin above the parent. Contracting or a minimum expansion animates it back
 * to the default. Tapping the field opens the search activity, and the clear button shows only
 * while there is text. onDestroy unregisters the listener and drops the references.
 */
package ru.pellatec.mapactivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.EditText;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.BehaviorControllerListener;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.RenderControl;

final class SearchBoxBehaviorController implements BehaviorControllerListener {

	private ViewGroup searchBox;
	private MovementBehaviorController infoCardBehaviorController;
	private Interpolator interpolator;
	/**
	 * The margin the box returns to in showSearchBox; it is also part of the hide distance.
	 */
	private int defaultTopMargin;

	public SearchBoxBehaviorController(ViewGroup searchBox, EditText seachBoxEditText,
			MovementBehaviorController infoCardBehaviorController,
			Interpolator recipientInterpolator) {
		this.searchBox = searchBox;
		this.defaultTopMargin = getSearchBoxTopMargin();
		// A negative margin means the box starts partly hidden, so its height is added back. For
		// example, a margin of -60 with a height of 100 gives a default of 40. Before layout
		// getHeight is 0, and then this adds nothing.
		if (defaultTopMargin < 0) {
			defaultTopMargin += this.searchBox.getHeight();
		}
		this.infoCardBehaviorController = infoCardBehaviorController;
		this.interpolator = recipientInterpolator;
		// The field's context must be a MapActivity; any other context makes this cast throw.
		MapActivity hostActivity = (MapActivity)seachBoxEditText.getContext();
		setUpSearchBoxEditText(seachBoxEditText, hostActivity);
		setUpClearButton(seachBoxEditText, hostActivity);
		// Registration comes last, so card events can arrive only after both views are wired.
		infoCardBehaviorController.addListener(this);
	}

	private void setUpSearchBoxEditText(final EditText seachBox, final MapActivity hostActivity) {
		seachBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hostActivity.startSearchActivity(seachBox);
			}
		});
	}
	
	private void setUpClearButton(final EditText seachBox, final MapActivity hostActivity) {
		final View clearButton = hostActivity.findViewById(R.id.clear_button);
		// Setting visibility once here covers text present before the watcher is attached.
		setUpClearButtonVisibility(seachBox, clearButton);
		seachBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setUpClearButtonVisibility(seachBox, clearButton);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text removes all organization pins and redraws the map and the
				// content view.
				seachBox.setText("");
		    	MapView.getOrganizationsPinManager().removeAll();
		    	RenderControl.invalidate();
		    	clearButton.setVisibility(View.GONE);
				hostActivity.findViewById(android.R.id.content).invalidate();
			}
		});
	}
	
	private void setUpClearButtonVisibility(EditText seachBox, View clearButton) {
		if (seachBox.getText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		}
		else {
			clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGeoobjectInfoCardContractingStarted() {
		this.showSearchBox();
	}

	private void showSearchBox() {
		this.animateTopMargin(this.getSearchBoxTopMargin(), this.defaultTopMargin);
	}
	
	/**
	 * The property name must match the setter's name after "set", which is setSearchBoxTopMargin.
	 * Every call starts a new 333 ms animator from the margin read at call time.
	 */
	private void animateTopMargin(int fromMargin, int toMargin) {
		int animationDelayMillis = 333;
		PropertyValuesHolder holder = PropertyValuesHolder.ofInt("SearchBoxTopMargin", fromMargin, toMargin);
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, holder).setDuration(animationDelayMillis);
		animator.setInterpolator(interpolator);
		animator.start();
	}
	
	private void hideSearchBox() {
		int fromMargin = this.getSearchBoxTopMargin();
		// The box is moved fully above the parent's top edge. For example, a height of 100 with a
		// default of 40 gives a target of -140, putting the box's bottom at -40.
		int toMargin = -(this.searchBox.getHeight() + this.defaultTopMargin);
		this.animateTopMargin(fromMargin, toMargin);
	}

	@Override
	public void onGeoobjectInfoCardContracted() {
		
	}

	@Override
	public void onGeoobjectInfoCardScroll(int percentage) {
		
	}

	@Override
	public void onGeoobjectInfoCardMediumExpandingStarted(int percentage) {
		this.hideSearchBox();
	}

	@Override
	public void onGeoobjectInfoCardMediumExpandingEnded(int percentage) {
	
	}

	@Override
	public void onGeoobjectInfoCardStartedScrollUp() {
		this.hideSearchBox();
	}

	@Override
	public void onGeoobjectInfoCardMinimumExpandingStarted(int percentage) {
		this.showSearchBox();
	}

	@Override
	public void onGeoobjectInfoCardMinimumExpandingEnded(int percentage) {

	}

	@Override
	public void onGeoobjectInfoCardMaximumExpandingStarted(int percentage) {
		this.hideSearchBox();
	}

	/**
	 * After this the fields are null, so the instance must not be used again.
	 */
	public void onDestroy() {
		this.infoCardBehaviorController.removeListener(this);
		this.searchBox = null;
		this.infoCardBehaviorController = null;
		this.interpolator = null;
	}
	
	private int getSearchBoxTopMargin() {
		// The box's layout params must be MarginLayoutParams, or this cast throws.
		return ((ViewGroup.MarginLayoutParams)searchBox.getLayoutParams()).topMargin;
	}
	
	// Вызывается аниматором по имени свойства "SearchBoxTopMargin".
	private void setSearchBoxTopMargin(int topMargin) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)searchBox.getLayoutParams();
		// Every animation frame also resets the left, right and bottom margins to 0.
		layoutParams.setMargins(0, topMargin, 0, 0);
		searchBox.setLayoutParams(layoutParams);
		searchBox.requestLayout();
	}
}
