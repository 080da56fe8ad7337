/*
 * Lists the segments of one selected public transport route. onCreateView creates the adapter and
 * the ListView, so it must run before display, which refills the adapter with every path of the
 * RoutingAnswer stored as the selection's extra.
 */
package ru.pellatec.publicroute;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapter;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.publicroute.answer.RoutingAnswerAbstractPath;
import ru.pellatec.view.impl.selection.SelectionState;

public class PublicTransportRoutePathesFragment extends Fragment {
    private ListView routePathesView;
    private AbstractArrayAdapter routePathesViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        routePathesViewAdapter = new AbstractArrayAdapter(getActivity(), android.R.layout.simple_list_item_1);

        routePathesView = (ListView) inflater.inflate(R.layout.public_transport_route_pathes_fragment, container, false);
        routePathesView.setAdapter(routePathesViewAdapter);

        return routePathesView;
    }

    public void display(SelectionState selection){
        // The selection's extra must be a RoutingAnswer, or this cast throws ClassCastException.
        final RoutingAnswer routingAnswer = (RoutingAnswer) selection.getMapSelection().getExtra();

        // Clearing first stops rows from a previously shown route from staying in the list.
        routePathesViewAdapter.clear();

        for (RoutingAnswerAbstractPath path : routingAnswer.getPaths()) {
            routePathesViewAdapter.add(path);
        }
    }
}
