/*
 * Shows a dialog with two rows, "from here" and "to here", for the point held in endPoint. Tapping
 * a row stores the point as the route's start or finish in the shared route conditions and closes
 * the dialog. If both ends are then set, the map screen is opened with the route search action;
 * otherwise the route search screen is opened so the other end can be chosen. The static
 * setRouteEndPoint does this storing and navigation and takes its activity from MapView.
 */
package ru.pellatec.motorcarroute;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ru.pellatec.Actions;
import ru.pellatec.R;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.view.MapView;

/**
 * Цель этого диалога — позволить пользователю выбрать с помощью диалога "Откуда" или "Куда" он указывает точку.
 */
public class SpecifyEndPointFragment extends DialogFragment {
    /**
     * This must match the position of FROM_HERE in the directions array; every other position is
     * treated as the finish.
     */
    private static final int START_END_POINT_INDEX = 0;

    /**
     * Starts as an empty EndPoint, so a tap before setEndPoint is called stores that empty point.
     */
    private EndPoint endPoint = new EndPoint();

    private String FROM_HERE, TO_HERE;
    private String[] directions;
    private ArrayAdapter<String> directionsArrayAdapter;
    private ListView directionsListView;

    public void setEndPoint(EndPoint endPoint) {
        this.endPoint = endPoint;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Activity activity = getActivity();

        // The labels are read here because the activity is needed to resolve them.
        FROM_HERE = activity.getString(R.string.from_here);
        TO_HERE = activity.getString(R.string.to_here);

        View view = activity.getLayoutInflater().inflate(R.layout.route_points_selection_dialog, null);

        directionsListView = (ListView) view.findViewById(R.id.route_points_selection);
        directionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0, "from here", gives START; position 1, "to here", gives FINISH.
                EndPoint.Type endPointType = position == START_END_POINT_INDEX ? EndPoint.Type.START: EndPoint.Type.FINISH;
                setRouteEndPoint(endPointType, endPoint);
                dismiss();
            }
        });

        // The order of this array decides which row means start, as checked in the click listener.
        directions = new String[]{FROM_HERE, TO_HERE};
        directionsArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, directions);
        directionsListView.setAdapter(directionsArrayAdapter);

        dialog.setTitle(R.string.route_search);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        return dialog;
    }

    /**
     * Устанавливает для поиска маршрута точку-конец, соответсвенно, А или Б.
     * @param endPointType - тип точки-конца (начало или конец)
     * @param endPoint - найденное в истории, через поиск, или другим методом указание точки
     */
    public static void setRouteEndPoint(EndPoint.Type endPointType, EndPoint endPoint) {
        // The route conditions are shared through MapView's route manager, so ends set from
        // different screens add up to one route request.
        RouteConditions routeConditions = MapView.getRouteManager().getRouteConditions();
        routeConditions.setEndPoint(endPointType, endPoint);

        Activity activity = MapView.getActivity();
        // Complete conditions go straight to the route search in MapActivity through the
        // RUN_FIND_ROUTE_ASYNC_TASK action. The activity used is MapView's, not the one that
        // called this method.
        if(routeConditions.isComplete()) {
            Intent intent = new Intent(activity, MapActivity.class);
            intent.setAction(Actions.RUN_FIND_ROUTE_ASYNC_TASK);
            activity.startActivity(intent);
        } else {
            // With only one end known, the route search screen opens to collect the other.
            activity.startActivity(new Intent(activity, RouteSearchActivity.class));
        }
    }
}
