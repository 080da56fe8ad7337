/*
 * Supplies the list row shown when no route is found. A view counts as this row when it contains
 * the route_not_found view, it is inflated from its own layout with no parent, and it needs no
 * setup or clearing.
 */
package ru.pellatec.motorcarroute;

import android.view.LayoutInflater;
import android.view.View;

import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapterElement;

public class RouteNotFoundAdapterElement implements AbstractArrayAdapterElement{
    @Override
    public boolean isSuitable(View view) {
        return view.findViewById(R.id.route_not_found) != null;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.route_not_found_adapter_element, null);
    }

    @Override
    public void setup(View view) {

    }

    @Override
    public void clear(View view) {

    }
}
