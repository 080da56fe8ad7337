/*
 * Lists, for a selected stop, one block per transport type with that type's route names. Tapping a
 * route name animates the shared map viewport to frame that route, and when the animation ends it
 * runs custom selection detection for the route. onCreateView must run before display, because
 * display uses the inflater and content container that onCreateView stores. The target view is
 * built by copying the current view, centering it on the padded route envelope, enlarging it to
 * include the envelope at the same aspect ratio, then centering again.
 */
package ru.pellatec.impl.mapobjectinfocard;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.database.ConcreteGeoobject;
import ru.pellatec.route.Stopping;
import ru.pellatec.route.StoppingTransport;
import ru.pellatec.route.TransportRoute;
import ru.pellatec.system.ViewToolkit;
import ru.pellatec.view.MapView;
import ru.pellatec.view.SizeToolkit;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.pellatec.view.marker.MapMarker;
import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;

public final class StoppingFragment extends Fragment {

	/**
	 * Padding fraction applied to each side of the envelope. Each side reads the size after the
	 * previous side already changed it, so a height of 1000 becomes 1100 after the bottom step and
	 * 1210 after the top step. Width grows the same way.
	 */
	private final float ADDITIONAL_ENVELOPE_SIZE_MULTIPLIER = 0.1f;

	private ViewGroup content;
	private View view;
	private LayoutInflater inflater;

	public StoppingFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

		this.inflater = inflater;
		view = inflater.inflate(R.layout.stopping_fragment, viewGroup, false);
		content = (ViewGroup) view.findViewById(R.id.scroll_view_content);

		return view;
	}

	@Override
	public View getView()
	{
		return view;
	}

	public void display(SelectionState state) {
		// Removes blocks from any earlier selection so that repeated calls don't stack rows.
		content.removeAllViews();

		ConcreteGeoobject geoobject = state.getConcreteSelectedGeoobject();
		// Only a stop gets rows; a null or non-stop selection leaves the list empty.
		if (geoobject != null && geoobject instanceof Stopping) {
			Stopping stopping = (Stopping)geoobject;
			for (StoppingTransport transport : stopping.getTransports()) {
				ViewGroup transportLayout = (ViewGroup)inflater.inflate(R.layout.transport_at_stopping, null);

				TextView type = (TextView) transportLayout.findViewById(R.id.transport_type);
				type.setText(transport.getTypeName());

				List<View> views = getRouteNamesViews(transport);

				LinearLayout stoppingRoutesLayout = (LinearLayout) transportLayout.findViewById(R.id.stopping_routes_layout);
				ViewToolkit.populateViews(stoppingRoutesLayout, views, getActivity());

				((ViewGroup)content.findViewById(R.id.scroll_view_content)).addView(transportLayout);
			}
		}
	}

	private List<View> getRouteNamesViews(StoppingTransport transport)
	{
		List<TransportRoute> routes = transport.getRoutes();

		List<View> result = new ArrayList<View>(routes.size());

		for (final TransportRoute route : routes)
		{
			View view = inflater.inflate(R.layout.route_name, null);

			TextView nameView = (TextView) view.findViewById(R.id.name);
			nameView.setText(route.getName());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The target rect is computed once and captured, so the detection run after
					// the animation uses the same area the map moved to.
					final Rect newViewPortView = getNewViewPort(route);
					resetViewPortTo(newViewPortView);

					MapView.getViewPort().getAnimator().addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							MapMarker marker= MapView.getMarker();
							// Marker notifications are switched off only for the duration of the
							// detection call and restored right after it.
							marker.setNotifiable(false);

							MapView.getCustomSelectionDetector()
									.detectSelection(getActivity(), new RouteSelectionGenerator(route, newViewPortView));

							marker.setNotifiable(true);
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
				}
			});

			result.add(view);
		}

		return result;
	}

	private Rect getNewViewPort(TransportRoute route) {
		ViewPort viewport = MapView.getViewPort();
		Rect newEnvelope = route.getEnvelope();
		Rect newViewPortView = viewport.getCurrentView().copyToRect();

		// Moves the current-size view over the route before resizing, so the resize starts from a
		// view centered on the envelope.
		makeCentersSame(newViewPortView, newEnvelope);

		// Compound assignment truncates each float offset to int, so small envelopes may gain no
		// padding at all; for example, a height of 5 adds 0.5, which truncates to 0.
		newEnvelope.bottom += ADDITIONAL_ENVELOPE_SIZE_MULTIPLIER * newEnvelope.height();
		newEnvelope.top -= ADDITIONAL_ENVELOPE_SIZE_MULTIPLIER * newEnvelope.height();
		newEnvelope.left -= ADDITIONAL_ENVELOPE_SIZE_MULTIPLIER * newEnvelope.width();
		newEnvelope.right += ADDITIONAL_ENVELOPE_SIZE_MULTIPLIER * newEnvelope.width();

		SizeToolkit.resizeToIncludeWithKeepingAspectRatio(newViewPortView, newEnvelope);
		// Re-centers because the resize may leave the view off the envelope's center.
		makeCentersSame(newViewPortView, newEnvelope);
		return newViewPortView;
	}

	private void resetViewPortTo(Rect newViewPortView)
	{
		ViewPort viewport = MapView.getViewPort();

        ViewPortAnimation animation = new ViewPortAnimation();
        // Passes the target view together with a fresh copy of the current view, so the animation
        // does not hold the live viewport rect.
        animation.setView(newViewPortView, viewport.getCurrentView().copyToRect());

        viewport.getAnimator().start(animation);
	}

	private void makeCentersSame(Rect toBeFurtherModified, Rect donor)
	{
		// Moves the rect without resizing it. Halving is integer division: a width of 5 centered
		// at x 10 starts at 8 and spans 8 to 13, and Rect.centerX of that span is 10.
		toBeFurtherModified.offsetTo(donor.centerX() - toBeFurtherModified.width()/2, donor.centerY() - toBeFurtherModified.height()/2);
	}
}
