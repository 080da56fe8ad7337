/*
 * Renders a SearchResult into a ListView: a header with one entry per found category and its
 * count, one row per item of the primary category, and an optional footer view. display needs the
 * list and inflater that onCreateView sets up, so a caller that may arrive earlier can store a
 * Runnable with setPendingDisplayTask, which onCreateView runs once those exist. Row building goes
 * through protected hooks (prepareListItems, getAdapter, makeListItem) that a subclass can
 * replace. A row tap goes to OnFoundItemClicksManager unless a custom listener class is set, in
 * which case a new instance of that class is built for each bound row.
 */
package ru.pellatec.impl.search.ui.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.R;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.impl.search.SearchResult;
import ru.pellatec.motorcarroute.SpecifyEndPointOnClickListener;
import ru.pellatec.system.DistanceToolkit;
import ru.pellatec.system.Location;
import ru.pellatec.system.Scaler;
import ru.pellatec.system.SoftKeyboardManager;

/** @noinspection ConstantConditions*/
public class SearchResultFragment extends Fragment {
	/**
	 * Captured in onCreateView and used to inflate header entries and rows, so it stays null until
	 * the view has been created.
	 */
	protected LayoutInflater inflater;

	private LinearLayout listViewHeader;
	private LinearLayout listViewFooter;

	/**
	 * Run at the end of onCreateView, and on every later call to it, because it is never cleared.
	 */
	private Runnable pendingDisplayTask;

	private ListView listView;

	/**
	 * onCreateView loads the default from resources and overwrites any value that
	 * setElementsBackground stored earlier.
	 */
	private int elementsBackgroundColor;
	/**
	 * Replaced on every display call; it holds whatever prepareListItems returned.
	 */
	protected List foundItems;

	/**
	 * When non-null, each bound row gets a fresh instance created through this class's public
	 * constructor that takes an Activity.
	 */
	private Class<SpecifyEndPointOnClickListener> customOnClickListenerClass = null;

	public Class<SpecifyEndPointOnClickListener> getCustomOnClickListenerClass() {
		return customOnClickListenerClass;
	}

	public void setCustomOnClickListenerClass(Class<SpecifyEndPointOnClickListener> customOnClickListenerClass) {
		this.customOnClickListenerClass = customOnClickListenerClass;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.search_result_fragment, container, false /*attachToRoot*/);
		listView = (ListView) view.findViewById(R.id.found_items_listview);

		listViewHeader = new LinearLayout(getActivity());
		listViewFooter = new LinearLayout(getActivity());

		SearchResultFragment.this.inflater = inflater;
		listViewHeader.setOrientation(LinearLayout.VERTICAL);
		// The cast applies to the scale before the multiplication, so a scale of 1.5 gives 1 * 4 =
		// 4 pixels of padding, not 6.
		listViewHeader.setPadding(
				0/*left*/,
				(int)Scaler.getScale(getActivity()) * 4/*top*/,
				0/*right*/,
				(int)Scaler.getScale(getActivity()) * 4/*bottom*/
		);
		// The header is added here, before display sets any adapter; its contents are rebuilt on
		// each display.
		listView.addHeaderView(listViewHeader);

		// The footer container is attached or detached by setUpFooter, depending on whether a
		// footer view is passed.
		listViewFooter.setOrientation(LinearLayout.VERTICAL);

		// Any touch on the list hides the soft keyboard; returning false leaves the event to the
		// list, so scrolling and item clicks still work.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				SoftKeyboardManager.hide(getActivity());
				return false;
			}
		});

		elementsBackgroundColor = getActivity().getResources().getColor(R.color.search_results_list_background);

		// Runs a display that was requested before the views existed; listView and inflater are
		// set by this point.
		if (pendingDisplayTask != null)
			pendingDisplayTask.run();

		return view;
	}

	/**
	 * Returns ListView's count, which includes header and footer views once an adapter is set.
	 */
	public int getCount() {
		return listView.getCount();
	}

	/**
	 * Affects only what is built afterwards: the header and footer on the next display, and rows
	 * as they are next bound.
	 */
	public void setElementsBackground(int color) {
		this.elementsBackgroundColor = color;
	}

	/**
	 * The adapter is detached while the header and footer are rebuilt, and a new adapter is
	 * attached afterwards, so the list is built against the final header and footer.
	 */
	public void display(SearchResult searchResult, SearchResultDisplayParameters parameters, View footer) {
		// Only items of the primary category become rows; every category, including the primary
		// one, appears as a header entry.
		FoundCategory primaryFoundCategory = searchResult.getPrimaryFoundCategory();
		foundItems = prepareListItems(primaryFoundCategory);

		listView.setAdapter(null);
		setUpHeader(searchResult);
		setUpFooter(footer);


		listView.setAdapter(getAdapter(parameters, primaryFoundCategory, foundItems));

		listView.invalidate();
	}

	/**
	 * The layout resource is 0 because getView is overridden and delegates every row, including
	 * recycled ones, to makeListItem.
	 */
	protected ListAdapter getAdapter(final SearchResultDisplayParameters searchResultDisplayParameters, final FoundCategory primaryFoundCategory, final List foundItems) {
		return new ArrayAdapter(getActivity(), 0, foundItems) {
			@Override
			public View getView(int position, View previouslyDisplayedView, ViewGroup parent) {
				return makeListItem(getItem(position), previouslyDisplayedView, primaryFoundCategory, searchResultDisplayParameters);
			}
		};
	}

	/**
	 * Returns a new ArrayList, so the adapter works on its own list rather than the category's
	 * collection.
	 */
	protected List prepareListItems(FoundCategory foundCategory) {
		return new ArrayList(foundCategory.getFoundItems());
	}

	/**
	 * Casts each item to FoundItem, so a subclass whose prepareListItems returns other types must
	 * override this too. Every setUp step below sets visibility both ways, because a recycled view
	 * still shows the state of the item it last displayed.
	 */
	protected View makeListItem(Object item, View previouslyDisplayedView, final FoundCategory primaryFoundCategory, SearchResultDisplayParameters searchResultDisplayParameters) {
		final View currentView = getCurrentView(previouslyDisplayedView);

		final FoundItem foundItem = (FoundItem) item;
		setUpBackground(currentView, foundItem);
		setUpName(currentView, foundItem);
		setUpPrimaryDescription(currentView, foundItem);
		setUpIcon(currentView, primaryFoundCategory);
		setUpSecondaryInformation(currentView, searchResultDisplayParameters, primaryFoundCategory, foundItem, searchResultDisplayParameters.getUserLocation());

		if (customOnClickListenerClass == null) {
			currentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					OnFoundItemClicksManager.onFoundItemClicksManager(foundItem, primaryFoundCategory.getType(), getActivity());
				}
			});
		}
		else {
			// If the reflective construction fails, the error is logged and the row keeps whatever
			// click listener it already had.
			try {
				final SpecifyEndPointOnClickListener specifyEndPointOnClickListener = customOnClickListenerClass.getConstructor(Activity.class).newInstance(getActivity());
				specifyEndPointOnClickListener.setFoundItem(foundItem);
				specifyEndPointOnClickListener.setFoundCategoryType(primaryFoundCategory.getType());
				currentView.setOnClickListener(specifyEndPointOnClickListener);
			} catch (Exception e) {
				Log.e("4geo", "Error while creating on click listener");
			}
		}
		return currentView;
	}

	/**
	 * Builds one clickable title per found category, with its name from a string resource, a
	 * tinted icon and its item count. A tap opens that category through
	 * OnFoundCategoryClicksManager.
	 */
	private void setUpHeader(final SearchResult searchResult) {
		listViewHeader.removeAllViews();
		listViewHeader.setBackgroundColor(elementsBackgroundColor);

		for (final FoundCategory foundCategory : searchResult.getFoundCategories()) {
			View view = inflater.inflate(R.layout.found_category_title, null);

			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(getActivity().getString(foundCategory.getNameStringId()));
			textView.setCompoundDrawables(generateIconFor(foundCategory), null, null, null);

			TextView countView = (TextView) view.findViewById(R.id.count);
			countView.setText(String.valueOf(foundCategory.size()));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					OnFoundCategoryClicksManager.onCategoryClicksManager(foundCategory, getActivity());
				}
			});

			listViewHeader.addView(view);
		}
	}

	/**
	 * The footer container is always emptied first. It is added to the list only while no footer
	 * is attached, which prevents duplicates, and it is removed when footer is null.
	 */
	private void setUpFooter(View footer) {
		listViewFooter.removeAllViews();
		listViewFooter.setBackgroundColor(elementsBackgroundColor);
		if (footer != null) {
			listViewFooter.addView(footer);
			if(listView.getFooterViewsCount()==0) {
				listView.addFooterView(listViewFooter);
			}
		} else {
			listView.removeFooterView(listViewFooter);
		}
	}

	/**
	 * Bounds must be set because setCompoundDrawables draws using the drawable's own bounds.
	 * SRC_ATOP tints only the opaque pixels, so the icon keeps its shape in the icon colour.
	 */
	private Drawable generateIconFor(FoundCategory foundCategory) {
		Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), foundCategory.getIconId());
		Drawable icon = new BitmapDrawable(bitmap);
		icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		icon.setColorFilter(getActivity().getResources().getColor(R.color.found_category_icon), PorterDuff.Mode.SRC_ATOP);
		return icon;
	}

	/**
	 * Reuses the recycled row when there is one, and inflates a new row only when it is null.
	 */
	private View getCurrentView(View currentView) {
		return currentView == null ? inflater.inflate(R.layout.found_item_title, null) : currentView;
	}

	/**
	 * Special items get the highlighted background and others a plain one; both branches run, so a
	 * recycled row never keeps the wrong background.
	 */
	private void setUpBackground(View currentView, FoundItem foundItem) {
		currentView.setBackgroundColor(elementsBackgroundColor);

		View content = currentView.findViewById(R.id.content);
		int left = content.getPaddingLeft();
		int top = content.getPaddingTop();
		int right = content.getPaddingRight();
		int bottom = content.getPaddingBottom();

		if (foundItem.isSpecial()) {
			content.setBackgroundResource(R.xml.bg_yellow_plash);
		} else {
			content.setBackgroundResource(R.xml.bg_no_plash);
		}

		// Setting a background resource resets padding, so restore it
		content.setPadding(left, top, right, bottom);
	}

	private void setUpName(View currentView, FoundItem foundItem) {
		TextView name = (TextView) currentView.findViewById(R.id.name);
		name.setText(foundItem.getName());
	}

	/**
	 * A null, empty or whitespace-only description hides the view instead of showing blank space.
	 */
	private void setUpPrimaryDescription(View currentView, FoundItem foundItem) {
		TextView primaryDescription = (TextView) currentView.findViewById(R.id.primary_description);
		String id = foundItem.getPrimaryDescription();
		if(!StringUtils.isBlank(id)) {
			primaryDescription.setVisibility(View.VISIBLE);
			primaryDescription.setText(id);
		} else {
			primaryDescription.setVisibility(View.GONE);
		}
	}

	private void setUpSecondaryInformation(View currentView, SearchResultDisplayParameters searchResultDisplayParameters, FoundCategory foundCategory, FoundItem foundItem, Location userLocation) {
		TextView secondaryDescription = (TextView) currentView.findViewById(R.id.secondary_description);
		TextView distance = (TextView) currentView.findViewById(R.id.distance);

		// Brief mode hides both secondary fields, whatever the item and location hold.
		if (!searchResultDisplayParameters.isBrief()) {
			setUpSecondaryDescription(foundItem, secondaryDescription);
			setUpDistance(foundItem, userLocation, distance);
		} else {
			secondaryDescription.setVisibility(View.GONE);
			distance.setVisibility(View.GONE);
		}
	}

	private void setUpSecondaryDescription(FoundItem foundItem, TextView secondaryDescription) {
		String presentation = foundItem.getSecondaryDescription();
		if (!StringUtils.isBlank(presentation)) {
			secondaryDescription.setVisibility(View.VISIBLE);
			secondaryDescription.setText(presentation);
		} else {
			secondaryDescription.setVisibility(View.GONE);
		}
	}

	/**
	 * The distance is shown only when a user location exists and DistanceToolkit.getDistance does
	 * not return -1; otherwise the view is hidden.
	 */
	private void setUpDistance(FoundItem foundItem, Location userLocation, TextView distance) {
		if (userLocation != null) {
			distance.setVisibility(View.VISIBLE);
			int dist = DistanceToolkit.getDistance(foundItem, userLocation);
			if (dist != -1) {
				distance.setText(DistanceToolkit.humanize(dist));
			} else {
				distance.setVisibility(View.GONE);
			}
		} else {
			distance.setVisibility(View.GONE);
		}
	}

	/**
	 * The icon comes from the category, not the item, so every row in one display shows the same
	 * icon; an id of 0 hides it.
	 */
	private void setUpIcon(View currentView, FoundCategory foundCategory) {
		ImageView icon = (ImageView) currentView.findViewById(R.id.icon);

		int iconId = foundCategory.getIconId();

		if (iconId != 0) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageResource(iconId);
		} else {
			icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Takes effect only through onCreateView, so it must be set before the view is created in
	 * order to run.
	 */
	public void setPendingDisplayTask(Runnable pendingShowTask) {
		this.pendingDisplayTask = pendingShowTask;
	}
}
