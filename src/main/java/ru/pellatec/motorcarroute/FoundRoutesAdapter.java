/*
 * List adapter for route search entries that lets each element build and fill its own row view.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ru.pellatec.R;

public class FoundRoutesAdapter extends ArrayAdapter<RouteSearchAdapterElement> {

	private LayoutInflater inflater;

	public final String TIME;	
	public final String LENGTH;
	
	public FoundRoutesAdapter(Context context, int resource) {
		super(context, resource);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TIME = String.format("%s: ", context.getString(R.string.time));
		LENGTH = String.format("%s: ", context.getString(R.string.length));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RouteSearchAdapterElement routeElement = getItem(position);
		
		View routeView;
		// A recycled row is reused only if the element confirms it holds the views it needs;
		// otherwise the element inflates a fresh one, so different element kinds never share an
		// unsuitable row.
		if (convertView != null && routeElement.isViewContainRequiredView(convertView)) {
			routeView = convertView;
		}
		else {
			routeView = routeElement.createView(inflater);
		}
		
		routeElement.fillView(routeView);
				
		return routeView;
	}
}
