/*
 * Runs one route search off the UI thread while a progress dialog blocks the screen. The dialog is
 * created in onPreExecute, and the finder fills a list in doInBackground. onPostExecute then
 * dismisses the dialog, hands any found routes to the map's route manager and passes the list to
 * the optional handler.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.route.FindRouteProgressDialog;
import ru.pellatec.route.Route;
import ru.pellatec.view.MapView;

public class FindRouteAsyncTask extends AsyncTask<RouteConditions, Void, RouteSearchResult> {

	private RouteFinder routeFinder;
	private RoutesSearchEndsHandler routeFoundHandler;
	private FindRouteProgressDialog progressDialog;
	private Context context;

	public FindRouteAsyncTask(Context context, RoutesSearchEndsHandler routeFoundHandler) {
		
		this.routeFoundHandler = routeFoundHandler;
		this.context = context;
		routeFinder = new RouteFinder();
	}

	@Override
	protected void onPreExecute() {
		
		progressDialog = new FindRouteProgressDialog(context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		Log.d("clear_channel", "show() method called!");
	}
	
	@Override
	protected RouteSearchResult doInBackground(RouteConditions... arg) {
		
		ArrayList<Route> foundRoutes = new ArrayList<Route>();
		// Only the first conditions object is searched; any further arguments are ignored.
		boolean succeed = routeFinder.findRoute(arg[0], foundRoutes);
		
		// On failure the result keeps this empty list, so the emptiness check in onPostExecute
		// also covers a failed search.
		RouteSearchResult searchResult = new RouteSearchResult(succeed, new ArrayList());
		if (!succeed) return searchResult;

		searchResult.setFoundRoutes(foundRoutes);
		return searchResult;
	}

	@Override
	protected void onPostExecute(RouteSearchResult searchResult) {
		
		progressDialog.dismiss();
		
		List<Route> foundRoutes = searchResult.getFoundRoutes();
		
		// если мы нашли маршруты
		if (!foundRoutes.isEmpty()) {
			RouteManager rm = MapView.getRouteManager();
			rm.setRouteSearchPerform(true);
			rm.setFoundRoutes(foundRoutes);
		}

		if (routeFoundHandler == null) {
			return;
		}
		
		// Reached even when nothing was found, in which case the handler receives an empty list.
		routeFoundHandler.handle(foundRoutes);
	}
}
