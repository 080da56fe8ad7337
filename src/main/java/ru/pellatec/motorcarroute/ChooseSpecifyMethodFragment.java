/*
 * Shows a dialog listing three ways to give a route end point: pick it on the map, use the current
 * location, or search. The end point being set, start or finish, is kept in a static field shared
 * by every instance. Each constructor resets it to start, the instance state saves it, and it is
 * read back when the dialog is rebuilt. Picking on the map or searching opens another activity.
 * Choosing current location writes the point into the route conditions at once and, when both
 * points are then set, relaunches the route search activity with the action that runs the route
 * search.
 */
package ru.pellatec.motorcarroute;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.pellatec.Actions;
import ru.pellatec.R;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.view.MapView;

public class ChooseSpecifyMethodFragment extends DialogFragment {
	
	private final int PICK_LOCATION_METHOD_INDEX = 0;
	
	private final int MY_LOCATION_METHOD_INDEX = 1;
	
	private final int SEARCH_METHOD_INDEX = 2;
	
	private static final String STATE_ENDPOINT_TYPE = "endpoint_type";
	
	/**
	 * Static, so it is shared with other code through the static setter and getter and outlives
	 * any single dialog.
	 */
	private static EndPoint.Type type;
	
	private String[] locations;
	
	private ArrayAdapter<String> locationsArrayAdapter;
	
	private RouteConditions routeConditions;
	
	public static void setEndpointType(EndPoint.Type endpointType) {
		type = endpointType;
	}
	
	public static EndPoint.Type getEndpointType() {
		return type;
	}
	
	public ChooseSpecifyMethodFragment() {
		type = EndPoint.Type.START;
		// Fetched once per instance; later clicks write into this same conditions object.
		routeConditions = MapView.getRouteManager().getRouteConditions();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_ENDPOINT_TYPE, type);
	}
	
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A dialog restored by the system was built after the activity's new instance reset the type.
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ENDPOINT_TYPE)) {
			type = (EndPoint.Type) savedInstanceState.getSerializable(STATE_ENDPOINT_TYPE);
		}
		View view = getActivity().getLayoutInflater().inflate(R.layout.route_points_selection_method_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.list_selection_methods);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter uses the row position as the item id, so 0, 1 and 2 follow the
				// order of the locations array built below.
				switch ((int) id) {
					case 0: {
						Intent intent = new Intent(getActivity(), MapActivity.class);
						intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_PICK_LOCATION");
						startActivity(intent);
						break;
					}
					case 1: {
						routeConditions.setContext(getActivity());
						// A current-location point needs no stored coordinates and no found item.
						// It is marked specified so the route conditions can count it as set.
						EndPoint point = new EndPointBuilder()
						.method(EndPoint.SpecifyMethod.MY_LOCATION)
						.locationEPSG3395(null)
						.foundItemCategoryType(null)
						.specified(true)
						.foundItemId(0)
						.build();
						routeConditions.setEndPoint(type, point);
						
						// The search starts only when both end points are set. Otherwise the
						// dialog just closes with this one point stored.
						if (routeConditions.isComplete()) {
							RouteSearchActivity activity = (RouteSearchActivity) getActivity();
	
							Intent intent = new Intent(activity, RouteSearchActivity.class);
							intent.setAction(Actions.RUN_FIND_ROUTE_ASYNC_TASK);
							activity.startActivity(intent);
						}
	
						break;
					}
					case 2: {
						Intent intent = new Intent(getActivity(), SearchActivity.class);
						intent.setAction("ru.pellatec.impl.search.SearchActivity.SET_CUSTOM_ON_CLICK_LISTENER");
						startActivity(intent);
						break;
					}
				}
				
				// Runs after each of the three cases, so any click closes the dialog.
				dismiss();
			}
		});
		
		locations = new String[] { getString(R.string.pick_on_map), getString(R.string.my_loc), getString(R.string.search) };
		locationsArrayAdapter = new ArrayAdapter<String>(getActivity(), R.xml.list_item, locations);
		
		listView.setAdapter(locationsArrayAdapter);
		// Any type other than START, that is FINISH, gets the to-here title.
		dialog.setTitle(type == EndPoint.Type.START ? R.string.from_here : R.string.to_here);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		
		return dialog;
	}

}
