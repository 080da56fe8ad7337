/*
 * Runs the route search screen: two buttons pick the start and finish end points, a radio group
 * picks car or public transport, and one list shows found routes and then the saved search
 * history. Route conditions and found routes live in the route manager reached through MapView,
 * which this activity reads and changes. Intents passed to processIntent either store an end point
 * or start a FindRouteAsyncTask. The list is rebuilt by refreshAllViews when history changes or
 * availability is checked, while end point changes only retitle the buttons.
 */
package ru.pellatec.motorcarroute;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import ru.pellatec.Actions;
import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapter;
import ru.pellatec.impl.CommonActivity;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.public_transport_routes.PublicTransportRouteAdapterElement;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.route.ClearHistoryButton;
import ru.pellatec.route.Route;
import ru.pellatec.route.RouteSearchActivityFindRouteEndHandler;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.MapView;

/**
 * Of the callbacks, onChanged(RouteConditions) retitles the end point buttons, onChanged()
 * rebuilds the whole list, and onFoundRoutesChanged does nothing.
 */
public class RouteSearchActivity extends CommonActivity implements RouteSearchHistory.Listener,
                                                                   RouteConditions.Listener,
                                                                   RouteManager.Listener {
    public static final String CHECK_ROUTE_SEARCH_AVAILABLE_TASK = "checkRouteSearchAvailable";

    public static final String PROCESS_END_POINT_ACTION = "routeSearchActivityProcessEndPointAction";

    public static final String ENDPOINT_PASSED_ACTION = "ru.pellatec.motorcarroute.ACTION_ENDPOINT_PASSED";
    /**
     * Public and static so other classes can read these labels; they are set from app resources
     * with a trailing ": " in each onCreate and stay null until the first onCreate runs.
     */
    public static String LENGTH; // длина
    public static String TIME; // время

    /**
     * Header texts for the found-routes and history sections of the list.
     */
    private String FOUND_ROUTES;
    private String HISTORY; // введеные маршруты в прошлое
    private final FragmentManager fragmentManager = getSupportFragmentManager();
    private ProgressDialog findRouteProgressDialog;
    /**
     * One dialog instance serves both end point buttons; which end point it edits is set through a
     * static setter just before it is shown.
     */
    private ChooseSpecifyMethodFragment fragment;
    private Button startButton;
    private Button finishButton;
    private ListView routeSearchActivityList;
    private AbstractArrayAdapter routeSearchActivityListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TIME = Mobile4geo.getAppContext().getString(R.string.time) + ": ";
        LENGTH = Mobile4geo.getAppContext().getString(R.string.length) + ": ";
        FOUND_ROUTES = getString(R.string.found_routes);
        HISTORY = getString(R.string.my_routes);

        setContentView(R.layout.route_search_activity_view);

        findRouteProgressDialog = new ProgressDialog(this);
        findRouteProgressDialog.setTitle(getString(R.string.please_wait));
        findRouteProgressDialog.setMessage(getString(R.string.searched_route));

        // The adapter holds mixed rows: text headers, found-route elements, a not-found row,
        // history items and a clear-history button, and the click listener below dispatches on the
        // row's class.
        routeSearchActivityListAdapter = new AbstractArrayAdapter(this, android.R.layout.simple_list_item_1);
        routeSearchActivityList = (ListView) findViewById(R.id.route_search_activity_list_view);
        routeSearchActivityList.setAdapter(routeSearchActivityListAdapter);
        routeSearchActivityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object clickedElement = parent.getItemAtPosition(position);

                if (clickedElement instanceof RouteSearchHistoryItem) {
                    RouteSearchHistoryItem historyItem = (RouteSearchHistoryItem) clickedElement;
                    // A history row copies its start and finish into the shared route conditions
                    // and then runs a search at once by passing a locally built intent straight to
                    // processIntent rather than starting an activity.
                    MapView.getRouteManager().getRouteConditions().setStartAndFinish(historyItem.getStart(),
                                                                                     historyItem.getFinish());

                    Intent intent = new Intent(RouteSearchActivity.this, RouteSearchActivity.class);
                    intent.setAction(Actions.RUN_FIND_ROUTE_ASYNC_TASK);
                    processIntent(intent);
                } else if (clickedElement instanceof PublicTransportRouteAdapterElement
                        || clickedElement instanceof MotorcarRouteAdapterElement) {
                    // the first list row is the section header
                    MapView.getRouteManager().setActiveRouteIndex(position - 1);

                    // Opens the map with an action that asks it to show the route just made
                    // active.
                    Intent intent = new Intent(RouteSearchActivity.this, MapActivity.class);
                    intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_SELECT_ACTIVE_ROUTE");
                    startActivity(intent);
                }
            }
        });

        // These registrations are undone in onDestroy.
        RouteSearchHistory.addListener(this);
        MapView.getRouteManager().getRouteConditions().addListener(this);
        MapView.getRouteManager().addListener(this);

        fragment = new ChooseSpecifyMethodFragment();

        startButton = (Button) findViewById(R.id.start_point_button);
        finishButton = (Button) findViewById(R.id.finish_point_button);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end point type must be set before show so the dialog knows whether it is
                // choosing the start or the finish.
                ChooseSpecifyMethodFragment.setEndpointType(EndPoint.Type.START);
                fragment.show(fragmentManager, "tag");
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseSpecifyMethodFragment.setEndpointType(EndPoint.Type.FINISH);
                fragment.show(fragmentManager, "tag");
            }
        });


        ((RadioGroup) findViewById(R.id.transport_type_selector)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RouteConditions.TransportType transportType;

                // An unknown checked id falls back to MOTORCAR.
                switch (checkedId) {
                    case R.id.auto_radio_button:
                        transportType = RouteConditions.TransportType.MOTORCAR;
                        break;
                    case R.id.public_transport_radio_button:
                        transportType = RouteConditions.TransportType.PUBLIC;
                        break;
                    default:
                        transportType = RouteConditions.TransportType.MOTORCAR;
                }

                RouteConditions routeConditions = MapView.getRouteManager().getRouteConditions();
                routeConditions.setTransportType(transportType);

                // Changing transport only starts a new search when both end points are already
                // set; otherwise the type is just stored for the next search.
                if (routeConditions.isComplete()) {
                    Intent intent = new Intent(RouteSearchActivity.this, RouteSearchActivity.class);
                    intent.setAction(Actions.RUN_FIND_ROUTE_ASYNC_TASK);
                    processIntent(intent);
                }
            }
        });

        // Handles the launching intent as well, so an activity started with an end point or a
        // search action acts on it before the first refresh.
        processIntent(getIntent());
        refreshAllViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Syncs the radio group with the stored transport type; setChecked fires the group's
        // listener when the checked button changes, which stores the type and may start a search.
        RouteConditions.TransportType transportType =
                MapView.getRouteManager().getRouteConditions().getTransportType();
        final RadioButton motorcarButton = (RadioButton) findViewById(R.id.auto_radio_button);
        final RadioButton publicTransportButton =
                (RadioButton) findViewById(R.id.public_transport_radio_button);

        if (transportType == RouteConditions.TransportType.MOTORCAR) {
            motorcarButton.setChecked(true);
        } else {
            publicTransportButton.setChecked(true);
        }

        // The check is given the chosen town's motorcar and public transport route folders; the
        // callback then decides from the Configuration flags, and if motorcar is unavailable the
        // second branch is never tried.
        CheckRouteSearchAvailableTask task = new CheckRouteSearchAvailableTask();
        task.addListener(new CheckRouteSearchAvailableTask.Listener() {
            @Override
            public void onCheckFinished(boolean result) {
                if (!Configuration.isMotorcarAvaliable()) {
                    // performClick checks the only available mode, which goes through the radio
                    // group listener, and the other button is hidden so it can't be chosen.
                    publicTransportButton.performClick();
                    publicTransportButton.setBackgroundResource(R.drawable.switcher_item_background_selector);
                    motorcarButton.setVisibility(View.GONE);
                } else if (!Configuration.isPublicAvaliable()) {
                    motorcarButton.performClick();
                    motorcarButton.setBackgroundResource(R.drawable.switcher_item_background_selector);
                    publicTransportButton.setVisibility(View.GONE);
                }
                refreshAllViews();
            }
        });
        task.execute(Configuration.getChosenTownMotorcarRouteFilesFolder(), Configuration.getChosenTownPublicTransportRouteFilesFolder());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Activity does not call setIntent here, so getIntent() keeps returning the intent the
        // activity was first started with.
        processIntent(intent);
    }

    /**
     * Only two actions are handled and any other intent is ignored; ENDPOINT_PASSED_ACTION needs
     * Serializable extras "endPointType" and "endPoint".
     */
    private void processIntent(Intent intent) {
        if (ENDPOINT_PASSED_ACTION.equals(intent.getAction())) {
            EndPoint.Type endPointType = (EndPoint.Type) intent.getExtras().getSerializable("endPointType");
            EndPoint endPoint = (EndPoint) intent.getExtras().getSerializable("endPoint");

            MapView.getRouteManager().getRouteConditions().setEndPoint(endPointType, endPoint);
        } else if (Actions.RUN_FIND_ROUTE_ASYNC_TASK.equals(intent.getAction())) {
            RouteConditions conditions = MapView.getRouteManager().getRouteConditions();
            // A new task is made for each search because an AsyncTask can be executed only once.
            FindRouteAsyncTask task = new FindRouteAsyncTask(this, new RouteSearchActivityFindRouteEndHandler(this));
            task.execute(conditions);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering matters because the history listener list is static and would otherwise
        // keep calling this destroyed activity.
        super.onDestroy();

        RouteSearchHistory.removeListener(this);
        MapView.getRouteManager().getRouteConditions().removeListener(this);
        MapView.getRouteManager().removeListener(this);
    }

    /**
     * The order of sections matters: found routes go first so that their header is row 0 and the
     * click handler can map row position minus one to the route index, and history follows them;
     * the adapter is notified once after all rows are added.
     */
    public void refreshAllViews() {
        routeSearchActivityListAdapter.clear();
        refreshEndPointsViews(MapView.getRouteManager().getRouteConditions());
        refreshFoundRoutesViews(MapView.getRouteManager().getFoundRoutes());
        refreshHistoryView();
        routeSearchActivityListAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores the passed list; the found rows are built from getFoundRoutes when refreshAllViews
     * runs.
     */
    @Override
    public void onFoundRoutesChanged(List<MotorcarRoute> routes) {

    }

    @Override
    public void onChanged() {
        refreshAllViews();
    }

    /**
     * Adds nothing when history is empty; otherwise a header, the items in the order getHistory
     * returns them, and a clear button at the end.
     */
    public void refreshHistoryView() {
        List<RouteSearchHistoryItem> history = RouteSearchHistory.getHistory();
        if (!history.isEmpty()) {
            routeSearchActivityListAdapter.add(new TextAbstractArrayAdapterElement(HISTORY));

            for (RouteSearchHistoryItem historyItem : history) {
                routeSearchActivityListAdapter.add(historyItem);
            }

            routeSearchActivityListAdapter.add(new ClearHistoryButton(this));
        }
    }

    @Override
    public void onChanged(RouteConditions routeConditions) {
        refreshEndPointsViews(routeConditions);
    }

    /**
     * Expects both end points to be non-null, since their toString supplies the button text.
     */
    public void refreshEndPointsViews(RouteConditions routeConditions) {
        EndPoint start = routeConditions.getStart();
        EndPoint finish = routeConditions.getFinish();
        startButton.setText(start.toString());
        finishButton.setText(finish.toString());
    }

    public void refreshFoundRoutesViews(List<Route> routes) {
        // The section appears only after a search was run; an empty result then shows a not-found
        // row under the header.
        if (MapView.getRouteManager().isRouteSearchPerform()) {
            routeSearchActivityListAdapter.add(new TextAbstractArrayAdapterElement(FOUND_ROUTES));

            if (routes.isEmpty()) {
                routeSearchActivityListAdapter.add(new RouteNotFoundAdapterElement());
            } else {
                for (Route route : routes) {
                    // Classes are compared exactly, so a subclass of either type, or any other
                    // Route type, adds no row.
                    if (route.getClass() == MotorcarRoute.class) {
                        routeSearchActivityListAdapter.add(new MotorcarRouteAdapterElement((MotorcarRoute) route, this));
                    } else if (route.getClass() == RoutingAnswer.class) {
                        routeSearchActivityListAdapter.add(new PublicTransportRouteAdapterElement((RoutingAnswer) route));
                    }
                }
            }
        }
    }
}
