/*
 * Row element that renders one MotorcarRoute as a travel-time line and a length line, each
 * prefixed with a localized label.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapterElement;

public class MotorcarRouteAdapterElement implements AbstractArrayAdapterElement {

	private MotorcarRoute route;
	
	private final String TIME;	
	private final String LENGTH;
	
	public MotorcarRouteAdapterElement(MotorcarRoute route, Context context) {
		
		this.route = route;
		
		// Labels are resolved once from the context at construction, giving each label's text
		// followed by a colon and a space.
		TIME = String.format("%s: ", context.getString(R.string.time));
		LENGTH = String.format("%s: ", context.getString(R.string.length));
	}

	public MotorcarRoute getRoute() {
		return route;
	}

	public void setRoute(MotorcarRoute route) {
		this.route = route;
	}

	@Override
	public boolean isSuitable(View view) {

		// A view counts as reusable only if it contains both text views that setup and clear look
		// up.
		return (view.findViewById(R.id.route_travel_time) != null &&
				view.findViewById(R.id.route_length) != null);
	}

	@Override
	public View inflate(LayoutInflater inflater) {
		
		// Inflated without a parent, so no container's layout parameters are applied to the root.
		return inflater.inflate(R.layout.route_view, null);
	}

	@Override
	public void setup(View routeView) {
		
		TextView routeTravelTime = (TextView)routeView.findViewById(R.id.route_travel_time);
		TextView routeLength = (TextView)routeView.findViewById(R.id.route_length);
		
		routeTravelTime.setText(TIME + route.getHumanizedTravelTime());
		routeLength.setText(LENGTH + route.getHumanizedLength());
	}

	@Override
	public void clear(View routeView) {

		TextView routeTravelTime = (TextView)routeView.findViewById(R.id.route_travel_time);
		TextView routeLength = (TextView)routeView.findViewById(R.id.route_length);
		
		routeTravelTime.setText("");
		routeLength.setText("");
	}
}
