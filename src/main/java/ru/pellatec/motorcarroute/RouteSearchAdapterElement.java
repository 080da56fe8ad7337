/*
 * Lets a list adapter check whether a view can be reused, create one, and fill it.
 */
package ru.pellatec.motorcarroute;

import android.view.LayoutInflater;
import android.view.View;

public interface RouteSearchAdapterElement {
    public boolean isViewContainRequiredView(View view);
    public View createView(LayoutInflater inflater);
    public void fillView(View view);
}
