/*
 * Shows a route's tips in a ListView backed by a RouteTipsAdapter. The adapter is created once in
 * onCreate and attached to the list whenever the view is built. Callers reach the adapter through
 * getRouteTipsAdapter to change what is shown.
 */
package ru.pellatec.motorcarroute;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;

public class RouteTipsFragment extends Fragment {
    private List<Tip> tips;
    private RouteTipsAdapter routeTipsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This list is a separate object from the adapter's list, so adding to getTips() does not
        // change the rows shown.
        tips = new ArrayList<Tip>();
        // Passing null makes the adapter start with its own empty list.
        routeTipsAdapter = new RouteTipsAdapter(getActivity(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.route_tips_fragment, container, false);
        ListView routeTipsListView = (ListView) fragment.findViewById(R.id.route_tips);
        // Because the adapter lives in a field set in onCreate, a rebuilt view gets the same
        // adapter and its current tips.
        routeTipsListView.setAdapter(routeTipsAdapter);

        return fragment;
    }

    public RouteTipsAdapter getRouteTipsAdapter() {
        return routeTipsAdapter;
    }

    public List<Tip> getTips() {
        return tips;
    }
}
