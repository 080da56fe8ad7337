/*
 * The map screen's activity ties the map view's shared managers (viewport, selection detectors,
 * route manager, pins, marker) to its own controls and to the object info card fragment. onCreate
 * builds the controls, giving most of them the card's movement controller, restores the viewport,
 * enters the GIS mode and then handles the intent; onNewIntent repeats the intent step for a
 * screen already running. Taps on the map arrive in onSelectionDetected and fill the card, while
 * routes found by an async task switch the mode and frame the route. The static isDisplayed flag,
 * MapView's current activity and a counter kept in preferences are shared across instances, so the
 * resume, pause and destroy steps must stay paired.
 */
package ru.pellatec.mapactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.Actions;
import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.RequestPermissionsRegister;
import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.FoundRouteSelectionGenerator;
import ru.pellatec.impl.OrganizationViewData;
import ru.pellatec.impl.ViewDataAsyncTask;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Organization;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCard;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCardGestureDetector;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCardGestureListener;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCardListener;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.impl.mapobjectinfocard.displayers.InfoCardSelector;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionHeaderDisplayer;
import ru.pellatec.impl.mapobjectinfocard.displayers.SelectionTailDisplayer;
import ru.pellatec.impl.queries.OrganizationByIdQuery;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.impl.search.SearchResultToolKit;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.FindRouteAsyncTask;
import ru.pellatec.motorcarroute.RouteConditions;
import ru.pellatec.motorcarroute.RoutesSearchEndsHandler;
import ru.pellatec.motorcarroute.SpecifyEndPointFragment;
import ru.pellatec.route.Route;
import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.view.CompassManager;
import ru.pellatec.view.LocationManager;
import ru.pellatec.view.MapView;
import ru.pellatec.view.OrientationManager;
import ru.pellatec.view.impl.pins.PinsOrganizationsActivity;
import ru.pellatec.view.impl.selection.SelectionDetectorListener;
import ru.pellatec.view.impl.selection.SelectionHighlighter;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.pellatec.view.viewport.ViewPort;

/**
 * The map screen: the map, its controls and the object info card at the bottom. Taps on the map
 * that no pin takes are shown in the card; the intents it is sent switch the screen mode.
 */
public class MapActivity extends CommonActivity implements SelectionDetectorListener, RequestPermissionsRegister,
        MapControlsManipulator, MapObjectInfoCardListener {

    /**
     * The actions handleIntent switches on; handleIntent has no branch for
     * INTENT_SHOW_LAST_POSITION, so such an intent only reaches the mode switch in onCreate and
     * controlsState.wakeUp.
     */
    public static final String INTENT_SHOW_LAST_POSITION = "ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION";
    public static final String INTENT_PICK_LOCATION = "ru.pellatec.mapactivity.MapActivity.INTENT_PICK_LOCATION";
    public static final String INTENT_SELECT_ACTIVE_ROUTE = "ru.pellatec.mapactivity.MapActivity.INTENT_SELECT_ACTIVE_ROUTE";
    /**
     * Compared with equals, so senders must put exactly these strings in the intent action; the
     * values are used as they stand.
     */
    public static final String INTENT_SHOW_ORGANIZATION = "ru.pellatec.OrganizationActivity.SHOW_ORGANIZATION";
    public static final String INTENT_SHOW_ALL_ORGANIZATIONS = "ru.pellatec.OrganizationActivity.SHOW_ALL_ORGANIZATIONS";
    /**
     * Read with getLongExtra and a default of 0, so an intent lacking this extra selects geoobject
     * 0.
     */
    public static final String BUILDING_ID = "ru.pellatec.mapactivity.MapActivity.BUILDING_ID";

    /**
     * Key in the preferences named after this class; Mobile4geo sets it to 0 when the process
     * starts.
     */
    private static final String INSTANCE_COUNTER = "MapActivityInstanceCounter";

    /**
     * Static, so every map screen shares one flag: onResume sets it and onPause clears it, and the
     * last screen to do either decides its value.
     */
    private static boolean isDisplayed;

    /**
     * register keeps duplicates out; nothing here removes entries, so a callback stays for the
     * life of the activity.
     */
    private final List<ActivityCompat.OnRequestPermissionsResultCallback> permissionsResultListeners =
            new ArrayList<ActivityCompat.OnRequestPermissionsResultCallback>();

    private MapControlsState controlsState;
    private MapObjectInfoCard infoCard;
    private MovementBehaviorController infoCardBehaviorController;
    private OrientationManager orientationManager;
    private CompassManager compassManager;
    private LocationManager locationManager;
    /**
     * Kept as fields because onDestroy must call their onDestroy; the hamburger and launch menu
     * controllers are built without being kept.
     */
    private SearchBoxBehaviorController searchBoxController;
    private IButtonBehaviorController iButtonController;
    private RouteTipBehaviorController routeTipController;
    private ZoomButtonsBehaviorController zoomButtonsController;
    /**
     * Built once in onCreate; modeSwitcher holds whichever switcher was last passed to switchMode,
     * and since switchMode is public it may hold another kind, such as the NavigatorSwitcher
     * tested in onBackPressed.
     */
    private MapActivityModeSwitcher gisSwitcher, pickLocationSwitcher, routeSwitcher, routeOverviewSwitcher;
    private MapActivityModeSwitcher modeSwitcher;
    /**
     * The views whose visibility the mode switchers set through the setters below; content is also
     * the view runnables are posted to, so they run after layout.
     */
    private View content, searchBox, hamburger, routeTip;
    private EditText searchBoxEditText;
    private RadioGroup routeKindSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        // Paired with the decrement in onDestroy; together they keep the stored count equal to the
        // map screens created and not yet destroyed in this process.
        changeInstancesCount(1);

        orientationManager = new OrientationManager(this);
        // The stored orientation preference is loaded before the compass manager receives this
        // manager.
        orientationManager.loadPreference();
        compassManager = new CompassManager(this, (SensorManager) getSystemService(SENSOR_SERVICE), orientationManager);
        locationManager = new LocationManager(this, Mobile4geo.getLocationService());
        // Registered again in each onResume, because another map screen may have registered
        // meanwhile.
        MapState.registerActivity(this);
        controlsState = new MapControlsState(this);

        content = findViewById(android.R.id.content);
        // The layout must declare this fragment, as the next line uses it without a null check.
        infoCard = (MapObjectInfoCard) getSupportFragmentManager().findFragmentById(R.id.info_card_fragment);
        infoCard.addListener(this);
        infoCardBehaviorController = new MovementBehaviorController(infoCard, content);
        infoCardBehaviorController.addListener(new MapObjectInfoCardFollower(infoCard, MapView.getViewPort()));
        // Touches on the map frame go to a gesture detector whose listener drives the card's
        // movement controller, with this activity given to the touch listener as well.
        findViewById(R.id.map_frame).setOnTouchListener(new MapActivityFrameLayoutOnTouchListener(
                new MapObjectInfoCardGestureDetector(new MapObjectInfoCardGestureListener(infoCardBehaviorController)),
                this));

        searchBox = findViewById(R.id.map_search_box);
        searchBoxEditText = (EditText) findViewById(R.id.map_search_edittext);
        // Each control shares the one movement controller of the card, so their behaviour is tied
        // to the same card.
        searchBoxController = new SearchBoxBehaviorController((ViewGroup) searchBox, searchBoxEditText,
                infoCardBehaviorController, new DecelerateInterpolator());
        hamburger = findViewById(R.id.hamburger_button);
        new HamburgerBehaviorController(hamburger, this, infoCardBehaviorController);
        iButtonController = new IButtonBehaviorController((ImageButton) findViewById(R.id.location_button),
                infoCardBehaviorController, MapView.getUserLocationFollower());
        zoomButtonsController = new ZoomButtonsBehaviorController(findViewById(R.id.zoom_in_button),
                findViewById(R.id.zoom_out_button), infoCardBehaviorController, MapView.getUserLocationFollower());
        new LaunchMenuBehaviorController(findViewById(R.id.launch_menu_button), infoCardBehaviorController,
                infoCard, controlsState);
        routeTip = findViewById(R.id.route_tip_panel);
        routeTipController = new RouteTipBehaviorController(routeTip, MapView.getUserLocationFollower());
        routeKindSelector = (RadioGroup) findViewById(R.id.route_kind_selector);
        routeKindSelector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id but the public transport button, including the -1 RadioGroup reports when
                // its check is cleared, maps to MOTORCAR.
                RouteConditions.TransportType transportType = checkedId == R.id.route_kind_public_transport
                        ? RouteConditions.TransportType.PUBLIC : RouteConditions.TransportType.MOTORCAR;
                RouteConditions routeConditions = MapView.getRouteManager().getRouteConditions();
                // Checking the button that matches the conditions only syncs the selector.
                if (routeConditions.getTransportType() != transportType) {
                    routeConditions.setTransportType(transportType);
                    // With incomplete conditions the new type is only stored, and the search runs
                    // later when the conditions are complete.
                    if (routeConditions.isComplete()) {
                        findRoute();
                    }
                }
            }
        });

        // Created after all views and controllers, since each receives this activity and
        // switchMode below runs one of them at once.
        gisSwitcher = new GISSwitcher(this);
        pickLocationSwitcher = new PickLocationSwitcher(this);
        routeSwitcher = new RouteSwitcher(this);
        routeOverviewSwitcher = new RouteOverviewSwitcher(this);

        // Restored before the mode switch and the intent, so an intent that selects or frames
        // something moves the map from the restored position and is not overwritten by it.
        restoreViewPortPosition();
        // Always GIS mode first, whatever the intent; handleIntent may then switch to another
        // mode.
        switchMode(gisSwitcher, getIntent());
        // The card starts below the screen.
        expandInfoCard(MovementBehaviorController.Expansion.CONTRACTED, false);
        // The same order as in onNewIntent: the controls state sees the intent before the intent
        // is acted on.
        controlsState.wakeUp(getIntent());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls, as in findRoute and onBackPressed, then see this intent rather
        // than the one that created the screen.
        setIntent(intent);
        controlsState.wakeUp(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Constants are on the left of equals, so a null action matches no branch and the intent
        // is ignored here.
        if (INTENT_PICK_LOCATION.equals(action)) {
            switchMode(pickLocationSwitcher, intent);
        } else if (INTENT_SELECT_ACTIVE_ROUTE.equals(action)) {
            switchMode(routeSwitcher, intent);
            // Frames the manager's active route; a route without an envelope leaves the map where
            // it is.
            selectRoute(MapView.getRouteManager().getActiveRoute());
        } else if (Actions.RUN_FIND_ROUTE_ASYNC_TASK.equals(action)) {
            findRoute();
        } else if (INTENT_SHOW_ORGANIZATION.equals(action)) {
            // The intent must carry an Organization under Organization.BUNDLE, since
            // showOrganization reads its building at once.
            showOrganization((Organization) intent.getParcelableExtra(Organization.BUNDLE));
        } else if (INTENT_SHOW_ALL_ORGANIZATIONS.equals(action)) {
            // The building's selection lists its organizations in the card.
            MapView.getGeoobjectSelector().selectGeoobject(intent.getLongExtra(BUILDING_ID, 0), this);
            // Posted like every expansion, so it runs after the selection above has been made.
            expandInfoCard(MovementBehaviorController.Expansion.MEDIUM, true);
        }
    }

    /**
     * Without a stored position for the chosen town the whole town is shown.
     */
    private void restoreViewPortPosition() {
        ViewPortPosition position = ViewPortPositionsHistory.getViewPortPosition();
        ViewPort viewPort = MapView.getViewPort();
        viewPort.setHeight(position.getHeight());
        viewPort.moveTo(position.getX(), position.getY());
    }

    /**
     * Found routes are shown on the map starting with the first; the conditions come from the
     * route manager.
     */
    private void findRoute() {
        new FindRouteAsyncTask(this, new RoutesSearchEndsHandler() {
            @Override
            public void handle(List<Route> routes) {
                // An empty list only shows a toast; the mode and the active route stay as they
                // were.
                if (routes.isEmpty()) {
                    Toast.makeText(MapActivity.this, R.string.route_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    // Index 0 matches routes.get(0) selected two lines below, so the active route
                    // and the framed route are the same one.
                    MapView.getRouteManager().setActiveRouteIndex(0);
                    switchMode(routeSwitcher, getIntent());
                    selectRoute(routes.get(0));
                }
            }
        }).execute(MapView.getRouteManager().getRouteConditions());
    }

    /**
     * The card shows the organization's name and address over its details; the map moves to its
     * building.
     */
    private void showOrganization(final Organization organization) {
        // The state returned by moving the map to the building is set on the card before it
        // displays anything, so the card knows its selection.
        SelectionState state = MapView.getGeoobjectSelector().moveToGeoobject(organization.getBuildingId(), this);
        infoCard.setSelection(state);
        // The brief and whole headers both show the name with comment and the address; no
        // thumbnail is drawn.
        SelectionHeaderDisplayer header = new SelectionHeaderDisplayer(this) {
            @Override
            public void displayWholeTextOn(ViewGroup containerViewGroup) {
                containerViewGroup.addView(constructTextView(organization.getNameWithComment()));
                containerViewGroup.addView(constructTextView(organization.getAddress()));
            }

            @Override
            public void displayBriefTextOn(ViewGroup containerViewGroup) {
                displayWholeTextOn(containerViewGroup);
            }

            @Override
            public void displayThumbnailOn(ViewGroup containerViewGroup) {
            }
        };
        SelectionTailDisplayer tail = new SelectionTailDisplayer() {
            @Override
            public void display() {
                // Selects the organization view of the card; its to-here button then sets this
                // organization as the route's finish by its id, with zero coordinates.
                OrganizationViewData data = InfoCardSelector.selectView(InfoCardSelector.Organization, MapActivity.this);
                findViewById(R.id.layout_to_here).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpecifyEndPointFragment.setRouteEndPoint(EndPoint.Type.FINISH, new EndPoint(EndPoint.SpecifyMethod.SEARCH,
                                0, 0, FoundCategory.Type.ORGANIZATION, organization.getId(), true, false, null));
                    }
                });
                data.setOrganization(organization);
                // The card rises to MEDIUM only when the view data task has finished, so it opens
                // with the details filled.
                new ViewDataAsyncTask<OrganizationViewData>(MapActivity.this, null, new Runnable() {
                    @Override
                    public void run() {
                        expandInfoCard(MovementBehaviorController.Expansion.MEDIUM, true);
                    }
                }).execute(data);
            }
        };
        infoCard.display(header, tail, false, false);
    }

    /**
     * Posted, because the card's sizes are known only after the first layout; so the expansions
     * also run in the order asked.
     */
    private void expandInfoCard(final MovementBehaviorController.Expansion expansion, final boolean isAnimated) {
        content.post(new Runnable() {
            @Override
            public void run() {
                infoCardBehaviorController.getExpander().expandTo(expansion, isAnimated);
            }
        });
    }

    public static boolean isCurrentlyDisplayed() {
        return isDisplayed;
    }

    public static FragmentManager getManager() {
        // The cast relies on MapView's activity being a map screen; onResume sets it, so it is the
        // map screen resumed last.
        return ((MapActivity) MapView.getActivity()).getSupportFragmentManager();
    }

    /**
     * The context must be the map activity itself; the organization is queried on the calling
     * thread before the card is filled.
     */
    public static void openOrganization(long organizationId, Context context) {
        ((MapActivity) context).showOrganization(
                DatabaseHelper.executeOne(new OrganizationByIdQuery(String.valueOf(organizationId))));
    }

    public static void openOrganizations(List<Long> organizationIds, Context context) {
        // Opens the pins screen over a search result built from these ids, without changing this
        // screen.
        PinsOrganizationsActivity.startFor(SearchResultToolKit.organizationsToSearchResult(organizationIds), context);
    }

    /**
     * Selects the geoobject on the map screen, puts its name into the search box and brings the
     * map to the front when another screen asked.
     */
    public static void selectGeoobject(Activity activity, String geoobjectId, String name) {
        // Works on the map screen resumed last, not on the activity passed in; that activity only
        // decides whether the map is brought forward. A non-numeric id makes parseLong throw
        // NumberFormatException.
        MapActivity mapActivity = (MapActivity) MapView.getActivity();
        mapActivity.searchBoxEditText.setText(name);
        MapView.getGeoobjectSelector().selectGeoobject(Long.parseLong(geoobjectId), mapActivity);
        if (activity != mapActivity) {
            Intent intent = new Intent(activity, MapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        }
    }

    /**
     * An empty tap closes the card. Anything else is highlighted, remembered for Back and shown in
     * the card.
     */
    @Override
    public boolean onSelectionDetected(SelectionState selectionState, Context context) {
        // Example: a tap where geoobject, first geometry and map selection are all null
        // unhighlights, contracts the card and returns false; any other state returns true.
        if (selectionState.getSelectedGeoobject() == null && selectionState.getFirstSelectedGeometry() == null
                && selectionState.getMapSelection() == null) {
            SelectionHighlighter.unhighlight();
            expandInfoCard(MovementBehaviorController.Expansion.CONTRACTED, true);
            return false;
        }
        SelectionHighlighter.highlight(selectionState);
        // The history is updated before the card shows the state, so Back can return to the
        // selection shown before.
        controlsState.updateSelectionHistoryBy(selectionState);
        infoCard.displaySelection(selectionState);
        return true;
    }

    /**
     * After the pins and the marker, so a tapped pin wins.
     */
    @Override
    public Priority getSelectionDetectingPriority() {
        return Priority.LOW;
    }

    /**
     * Puts the marker on the state without showing it in the card; the caller fills the card.
     */
    public void moveToLocation(SelectionState selectionState, Context context) {
        // The marker handles the state as though it had detected it itself.
        MapView.getMarker().onSelectionDetected(selectionState, context);
        infoCard.setSelection(selectionState);
    }

    /**
     * Unlike onSelectionDetected, nothing is highlighted or displayed here; only the history and
     * the card's selection change.
     */
    public void pinSelected(SelectionState selectionState) {
        controlsState.updateSelectionHistoryBy(selectionState);
        infoCard.setSelection(selectionState);
    }

    public void selectRoute(Route route) {
        Rect routeEnvelope = route.getEnvelope();
        // A public transport answer with no paths has no envelope and nothing to show on the map.
        if (routeEnvelope == null) {
            return;
        }
        // Scaled as the geoobject selections are, so the screen's shape cuts no part of the route.
        Rect envelope = new Rect(routeEnvelope);
        RectToolkit.scale(envelope, 2.0);
        MapView.getViewPort().showEnvelope(envelope);
        // This activity is passed as the listener, so the route selection reaches the card the
        // same way a tap does.
        MapView.getCustomSelectionDetector().detectSelection(this, new FoundRouteSelectionGenerator(route));
    }

    public void switchMode(MapActivityModeSwitcher switcher, Intent intent) {
        // Stored before the switch runs, so code it triggers sees the new mode in modeSwitcher.
        modeSwitcher = switcher;
        switcher.switchMode(intent);
    }

    public void startSearchActivity(EditText searchBoxEditText) {
        // The search screen opens on the text now in the map's box and shows the keyboard.
        SearchActivity.constructFrom(new SearchActivityTemplate(searchBoxEditText.getText().toString(), true), this);
    }

    public void setSearchBoxVisibility(int visibility) {
        searchBox.setVisibility(visibility);
    }

    public void setHamburgerVisibility(int visibility) {
        hamburger.setVisibility(visibility);
    }

    public void setRouteTipVisibility(int visibility) {
        routeTip.setVisibility(visibility);
    }

    public void setRouteKindSelectorVisibility(int visibility) {
        // Checking first makes the selector show the manager's transport type; the change listener
        // then finds the type unchanged and starts no search.
        routeKindSelector.check(MapView.getRouteManager().getRouteConditions().getTransportType()
                == RouteConditions.TransportType.PUBLIC ? R.id.route_kind_public_transport : R.id.route_kind_auto);
        routeKindSelector.setVisibility(visibility);
    }

    public MapControlsState getControlsState() {
        return controlsState;
    }

    public MapObjectInfoCard getGeoobjectInfoCard() {
        return infoCard;
    }

    public MovementBehaviorController getInfoCardBehaviorController() {
        return infoCardBehaviorController;
    }

    public CompassManager getCompassManager() {
        return compassManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public OrientationManager getOrientationManager() {
        return orientationManager;
    }

    @Override
    public void liftLaunchMenuPanel() {
        content.post(new Runnable() {
            @Override
            public void run() {
                // The launch menu is put in the card before it expands, both in one posted run
                // after layout.
                infoCard.displayLaunchMenu();
                infoCardBehaviorController.getExpander().expandTo(MovementBehaviorController.Expansion.MINIMUM, true);
            }
        });
    }

    @Override
    public boolean isMapScreenActiveNow() {
        return isDisplayed;
    }

    @Override
    public void updateCardForSelection(UiSelection selection) {
        // The state the selection hands over is highlighted, shown and then expanded to the
        // selection's own expansion.
        SelectionState selectionState = selection.getSelectionStateCopy();
        SelectionHighlighter.highlight(selectionState);
        infoCard.displaySelection(selectionState);
        expandInfoCard(selection.getExpansion(), true);
    }

    @Override
    public int mapInstancesCount() {
        // Read from preferences, so every instance sees the same count; 0 when it has never been
        // written.
        return getSharedPreferences(MapActivity.class.getName(), MODE_PRIVATE).getInt(INSTANCE_COUNTER, 0);
    }

    private void changeInstancesCount(int change) {
        SharedPreferences preferences = getSharedPreferences(MapActivity.class.getName(), MODE_PRIVATE);
        // Read, add and write; apply updates the in-memory value at once, so the next read sees
        // the change before the disk write ends.
        preferences.edit().putInt(INSTANCE_COUNTER, preferences.getInt(INSTANCE_COUNTER, 0) + change).apply();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A card opened further stays as it is when it is displayed again, as when the photos of its
     * selection arrive.
     */
    @Override
    public void onInfoCardDisplayed() {
        // Example: a CONTRACTED card rises to MINIMUM, while a MEDIUM or MAXIMUM one is left where
        // it is.
        MovementBehaviorController.Expansion expansion = infoCardBehaviorController.getExpander().getExpansion();
        if (expansion != MovementBehaviorController.Expansion.MEDIUM
                && expansion != MovementBehaviorController.Expansion.MAXIMUM) {
            expandInfoCard(MovementBehaviorController.Expansion.MINIMUM, true);
        }
    }

    @Override
    public void onInfoCardSizeUpdate() {
        // The expander is invalidated after the card's size changes, so its positions are taken
        // again.
        infoCardBehaviorController.getExpander().invalidate();
    }

    /**
     * Navigation ends in the route overview; otherwise the controls state decides, and the screen
     * closes only when it has nothing to go back to.
     */
    @Override
    public void onBackPressed() {
        // Tested by type; any other mode hands Back to the controls state, whose runnable closes
        // the screen through the superclass.
        if (modeSwitcher instanceof NavigatorSwitcher) {
            switchMode(routeOverviewSwitcher, getIntent());
            return;
        }
        controlsState.goBack(new Runnable() {
            @Override
            public void run() {
                MapActivity.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before MapView takes this activity, so the flag and the current activity change
        // together.
        isDisplayed = true;
        // The map screen in front, not the one created last, takes the map's dialogs and card, and the settings.
        MapView.setActivity(this);
        MapState.registerActivity(this);
        compassManager.resume();
        // Another map screen may have taken the selections while this one was hidden, and a screen that picked a
        // location leaves its detector behind.
        if (!(modeSwitcher instanceof PickLocationSwitcher)) {
            // In pick location mode the detectors are left as that mode set them.
            takeSelections();
        }
        controlsState.actionResumed();
    }

    /** The map's selections go to this screen, then the pins, then the marker, and to nothing else. */
    void takeSelections() {
        // Clearing first also drops this activity's earlier registration, so taking the selections
        // on every resume never adds it twice.
        MapView.getSelectionDetectingNotificator().removeAllListeners();
        MapView.getSelectionDetectingNotificator().addListener(this);
        MapView.getSelectionDetectingNotificator().addListener(MapView.getOrganizationsPinManager());
        MapView.getSelectionDetectingNotificator().addListener(MapView.getMarker());
    }

    @Override
    protected void onPause() {
        super.onPause();
        isDisplayed = false;
        compassManager.pause();
        // Saved on every pause; restoreViewPortPosition reads it back when a map screen is
        // created.
        ViewPortPositionsHistory.memorizeViewPortPosition();
    }

    /**
     * Location updates start in the LocationManager constructor, so they are stopped and restarted
     * here, in pairs.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart comes only after onStop, so each resume here follows the pause below.
        locationManager.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this activity is removed; the pins and the marker stay registered with the map
        // view.
        MapView.getSelectionDetectingNotificator().removeListener(this);
        infoCard.removeListener(this);
        searchBoxController.onDestroy();
        iButtonController.onDestroy();
        routeTipController.onDestroy();
        zoomButtonsController.onDestroy();
        changeInstancesCount(-1);
    }

    /**
     * A callback registered again, as the shared camera requester is by every card, is called once.
     */
    @Override
    public void register(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        // contains compares with equals, so a callback registered twice is kept once and told of
        // each result only once.
        if (!permissionsResultListeners.contains(callback)) {
            permissionsResultListeners.add(callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every callback gets every result, whatever its request code, so each must check
        // requestCode itself.
        for (ActivityCompat.OnRequestPermissionsResultCallback listener : permissionsResultListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The organization card registers its buttons and branches link for context menus.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Views with other ids get only the menu the superclass builds.
        switch (v.getId()) {
            case R.id.call:
                getOrganizationViewData().createPhoneContextMenu(this, menu);
                break;
            case R.id.web:
                getOrganizationViewData().createWebPageContextMenu(this, menu);
                break;
            case R.id.mail:
                getOrganizationViewData().createMailContextMenu(this, menu);
                break;
            case R.id.organization_branches:
                getOrganizationViewData().createBranchesContextMenu(this, menu);
                break;
        }
    }

    // The rows of the organization card name these in android:onClick.

    public void phoneClick(View view) {
        getOrganizationViewData().phoneClick(this, view);
    }

    public void webPageClick(View view) {
        getOrganizationViewData().webPageClick(this, view);
    }

    public void emailClick(View view) {
        getOrganizationViewData().emailClick(this, view);
    }

    public void tagClick(View view) {
        getOrganizationViewData().tagClick(this, view);
    }

    public void infoElementClick(View view) {
        getOrganizationViewData().infoElementClick(this, view);
    }

    private OrganizationViewData getOrganizationViewData() {
        // The organization fragment of the card selector; the clicks and context menus above all
        // go through it.
        return InfoCardSelector.Organization.getFragment();
    }
}
