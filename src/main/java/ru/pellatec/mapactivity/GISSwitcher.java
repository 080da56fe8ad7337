/*
 * Puts the map screen into its general map mode. The search box and menu button are shown, and the
 * route hint and route kind selector are hidden. Long press is enabled and routes are not drawn.
 * Location following, route snapping and GPS rotation are switched off, and the info card leaves
 * its particular mode.
 */
package ru.pellatec.mapactivity;

import android.content.Intent;
import android.view.View;

import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.view.MapView;

public class GISSwitcher extends MapActivityModeSwitcher {
	public GISSwitcher(MapActivity mapActivity) {
		super( mapActivity );
	}

	@Override
	public void switchMode(Intent intent) {
		activity.setSearchBoxVisibility(View.VISIBLE);
        activity.setHamburgerVisibility(View.VISIBLE);
		activity.setRouteTipVisibility(View.INVISIBLE);
		activity.setRouteKindSelectorVisibility( View.INVISIBLE );
		
		activity.takeSelections();

		MapView.getGesturesHandler().setProcessLongPress( true );
		MapView.getRouteManager().setMode( RouteManager.Mode.NO_RENDER );
		MapView.getUserLocationFollower().setSnapToRoute( false );
		MapView.getUserLocationFollower().cancelFollowMode();
		MapState.changeGpsRotatePreference( false );

		activity.getControlsState().setInfocardParticularMode( false );
	}

}
