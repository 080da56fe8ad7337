/*
 * Routes touches on the map screen's frame either to the info card's gesture detector or to the
 * map view. The choice is made once per gesture, on ACTION_DOWN. If the card and its view exist,
 * the card container is visible and the touch lands below the container's top edge, the whole
 * gesture goes to the card. Otherwise it goes to the map.
 */
package ru.pellatec.mapactivity;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCard;
import ru.pellatec.view.MapView;

public class MapActivityFrameLayoutOnTouchListener implements View.OnTouchListener {
    /**
     * Holds the decision made at the last ACTION_DOWN, so the later move and up events of the same
     * gesture follow it.
     */
    boolean touchShouldBeConsumedByGeoobjectInfoCard;
    final GestureDetector geoobjectInfoCardGestureDetector;
    final MapActivity mapActivity;

    public MapActivityFrameLayoutOnTouchListener(GestureDetector geoobjectInfoCardGestureDetector, MapActivity mapActivity) {
        this.geoobjectInfoCardGestureDetector = geoobjectInfoCardGestureDetector;
        this.mapActivity = mapActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchShouldBeConsumedByGeoobjectInfoCard
                    = shouldEventBeConsumedByGeoobjectInfoCard( motionEvent );
        }
        if (touchShouldBeConsumedByGeoobjectInfoCard) {
            return geoobjectInfoCardGestureDetector.onTouchEvent( motionEvent );
        }
        return passMotionEventToMapView( motionEvent );
    }

    private boolean shouldEventBeConsumedByGeoobjectInfoCard(MotionEvent motionEvent) {
        MapObjectInfoCard geoobjectInfoCard = mapActivity.getGeoobjectInfoCard();
        if (geoobjectInfoCard == null || geoobjectInfoCard.getView() == null) {
            return false;
        }
        // The visibility and top edge checked are those of the card fragment's parent layout, not
        // the fragment view itself.
        View infoCardLayout = (View) mapActivity.findViewById( R.id.info_card_fragment ).getParent();
        if (infoCardLayout != null) {
            if (infoCardLayout.getVisibility() == View.VISIBLE){
                return isEventCoordinatesBelowViewTop(motionEvent, infoCardLayout);
            } else {
                return false;
            }
        } else {
            Log.e( "4geo", "For some reason MapActivity doesn't have info_card_layout in it!" );
            return false;
        }
    }

    private boolean isEventCoordinatesBelowViewTop(MotionEvent motionEvent, View view) {
        int infoCardTopCoordinate = view.getTop();
        // The event's y is in the touched view's coordinates and the top is in the container's
        // parent's coordinates, compared as they are. With a top of 1200, a y of 1250 goes to the
        // card, and a y of 1200 goes to the map because the comparison is strict.
        return motionEvent.getY() > infoCardTopCoordinate;
    }

    private boolean passMotionEventToMapView(MotionEvent motionEvent) {
        MapView mapView = (MapView) mapActivity.findViewById( R.id.map_surface );
        if (mapView != null) {
            return mapView.onTouch( motionEvent );
        } else {
            Log.e( "4geo", "For some reason MapActivity doesn't have map_surface in it!" );
            return false;
        }
    }
}
