/*
 * Holds the start and finish points and the transport type for a route search, and notifies
 * listeners after each accepted change. Setting a point first validates it. An unspecified point
 * always passes; a my-location point must yield a location reachable in the map view port; and an
 * organization found by search must have a label position other than (0,0). A rejected point
 * leaves the old value in place and, when a context is set, shows a toast explaining why.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;
import android.graphics.PointF;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.GeometryLabelPositionByOrganizationId;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.system.Location;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.MapView;
import ru.pellatec.view.viewport.ViewPort;

public class RouteConditions {

	private TransportType transportType;
	
	private EndPoint start;
	private EndPoint finish;

	private List<Listener> listeners;
	
	private Context context;
	
	public static enum TransportType {
		MOTORCAR,
		PUBLIC
	}
	
	public static interface Listener {
		
		public void onChanged(RouteConditions routeConditions);
	}

	// -------------------------------------------
	public RouteConditions(EndPoint start, EndPoint finish) {
		
		// The no-argument constructor runs first, so an invalid start or finish here leaves the
		// value that reset chose.
		this();
		setStart(start);
		setFinish(finish);
	}

	public RouteConditions() {
		
		transportType = TransportType.MOTORCAR;
				
		listeners = new ArrayList<RouteConditions.Listener>();
		
		// Context stays null until setContext, so the validation inside reset below raises no
		// toast.
		context = null;
		
		// Listeners are created before reset, so the notifications it sends go to an empty list.
		reset();
	}
	
	public void notifyListenersAboutChanging() {
		
		for (Listener listener : listeners) {
			listener.onChanged(this);
		}
	}
	
	public void addListener(Listener listener) {
		
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		
		listeners.remove(listener);
	}

	// --------------------------------------------
	public TransportType getTransportType() {
		return transportType;
	}

	/**
	 * Listeners are notified even if the type is unchanged.
	 */
	public void setTransportType(TransportType transportType) {
		this.transportType = transportType;
		notifyListenersAboutChanging();
	}

	public EndPoint getStart() {
		return start;
	}

	public boolean setStart(EndPoint start) {
		
		if (!validatePoint(start)) {
			return false;
		}
		
		this.start = start;
		notifyListenersAboutChanging();
		return true;
	}

	public EndPoint getFinish() {
		return finish;
	}

	public boolean setFinish(EndPoint finish) {
		
		if (!validatePoint(finish)) {
			return false;
		}
		
		this.finish = finish;
		notifyListenersAboutChanging();
		return true;
	}
	
	public void setEndPoint(EndPoint.Type type, EndPoint ep) {
		
		if (type == EndPoint.Type.START) {
			setStart(ep);
		} else if (type == EndPoint.Type.FINISH) {
			setFinish(ep);
		}
	}
	
	/**
	 * Each point is applied independently; listeners are notified once if at least one passed, and
	 * false is returned only when both were rejected.
	 */
	public boolean setStartAndFinish(EndPoint start, EndPoint finish) {
		
		boolean iStartChanged = validatePoint(start);
		boolean iFinishChanged = validatePoint(finish);

		if (iStartChanged) {
			this.start = start;
		}

		if (iFinishChanged) {
			this.finish = finish;
		}

		if (!iStartChanged && !iFinishChanged) {
			return false;
		}
		
		notifyListenersAboutChanging();
		return true;
	}
	
	public boolean isComplete() {
		return (start.isSpecified() && finish.isSpecified());
	}
	
	public void reset() {

		// Resets both points first, then tries to set the start to the user's location; if that
		// validation fails, the start stays as the default point set here.
		setStartAndFinish(new EndPoint(), new EndPoint());

		setStart(
			new EndPointBuilder()
				.method(EndPoint.SpecifyMethod.MY_LOCATION)
				.locationEPSG3395(null)
				.foundItemCategoryType(null)
				.foundItemId(0L)
				.specified(true)
			.build());
	}
	
	public void setContext(Context c) {
		context = c;
	}

	// --------------------validations-------------------
	private boolean validatePoint(EndPoint ep) {

		if (!ep.isSpecified()) {
			return true;
		}
		
		if (ep.getMethod() == EndPoint.SpecifyMethod.MY_LOCATION) {
			return validateMyLocationEndPoint(ep);
		}

		if (ep.getMethod() == EndPoint.SpecifyMethod.SEARCH &&
			ep.getFoundItemCategoryType() == FoundCategory.Type.ORGANIZATION) {
			return validateOrganizationEndPoint(ep);
		}

		return true;
	}

	private boolean validateMyLocationEndPoint(EndPoint ep) {

		ViewPort viewPort = MapView.getViewPort();
		
		Location myLocation = new Location();
		
		if (!ep.getLocationEPSG3395(myLocation)) {			
			if (context != null) {
				Toast.makeText(context, context.getString(R.string.cant_get_user_location), Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		
		// The world offset is subtracted to get the coordinates the view port tests, matching the
		// shift in MotorcarRoute.getEnvelope.
		if (!viewPort.isPositionReachable((int)myLocation.x() - WorldOffset.x(), (int)myLocation.y() - WorldOffset.y())) {
			
			if (context != null) {
				Toast.makeText(context, context.getString(R.string.you_are_in_another_town), Toast.LENGTH_SHORT).show();
			}
			
			return false;
		}

		return true;
	}

	private boolean validateOrganizationEndPoint(EndPoint ep) {
		
		PointF pointMiddleOrganization = DatabaseHelper.executeOne(new GeometryLabelPositionByOrganizationId(ep.getFoundItemId()));

		// A label position of exactly (0,0) is treated as no position for the organization.
		if (pointMiddleOrganization.x == 0 && pointMiddleOrganization.y == 0) {
			
			if (context != null) {
				Toast.makeText(context, context.getString(R.string.organization_use_impossible), Toast.LENGTH_SHORT).show();
			}
			
			return false;
		}

		return true;
	}
}
