/*
 * Keeps the launch menu, its tab header, the launch menu button and the shared controls state in
 * step with the info card's movement. A click on the button shows the launch menu in the card and
 * expands the card to its minimum position. Card events then decide whether rubrics take touches
 * and tabs take clicks, show or hide the search box, and set or reset the initial controls state.
 * They also show or hide the button depending on the card's selected view.
 */
package ru.pellatec.mapactivity;

import android.view.View;

import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.BehaviorControllerListener;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCard;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.impl.mapobjectinfocard.displayers.InfoCardSelector;
import ru.pellatec.impl.search.launchmenu.LaunchMenu;
import ru.pellatec.impl.search.launchmenu.TabsHeader;

public class LaunchMenuBehaviorController implements BehaviorControllerListener {
    private final MapObjectInfoCard infoCard;
    private final LaunchMenu launchMenu;
    private final View launchMenuButton;
    private final TabsHeader tabs;
    private MapControlsState state;

    public LaunchMenuBehaviorController(View launchMenuButton,
                                        final MovementBehaviorController behaviorController,
                                        final MapObjectInfoCard infoCard,
                                        MapControlsState state) {
        this.infoCard = infoCard;
        this.launchMenuButton = launchMenuButton;
        this.state = state;

        launchMenuButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoCard.displayLaunchMenu();
                behaviorController.getExpander().expandTo( MovementBehaviorController.Expansion.MINIMUM, true );
            }
        } );

        // Both views are looked up once in the card's view, so the card must already have its view
        // when this controller is built.
        launchMenu = (LaunchMenu) infoCard.getView().findViewById( R.id.pager );
        tabs = (TabsHeader) infoCard.getView().findViewById( R.id.pager_tabs );
        
        behaviorController.addListener( this );
    }

    @Override
    public void onGeoobjectInfoCardContracted() {
        launchMenu.setRubricsTouchable( false );
        tabs.setClickable( true );
        // The controls state is set to its initial state when the card contracts or starts a full
        // expansion, and is reset once a minimum expansion ends.
        state.setInitialState();

        showButton();
    }

    @Override
    public void onGeoobjectInfoCardContractingStarted() {

    }

    @Override
    public void onGeoobjectInfoCardStartedScrollUp() {

    }

    @Override
    public void onGeoobjectInfoCardMaximumExpandingStarted(int height) {
        infoCard.showSearchBoxIfPresent();
        launchMenu.setRubricsTouchable( true );
        state.setInitialState();
        // Maximum expansion is the only event that makes tabs unclickable; every other card event
        // makes them clickable again.
        tabs.setClickable( false );
        
        hideButton();
    }

    @Override
    public void onGeoobjectInfoCardScroll(int height) {
        launchMenu.setRubricsTouchable( true );
        tabs.setClickable( true );
    }

    @Override
    public void onGeoobjectInfoCardMinimumExpandingEnded(int height) {
        infoCard.hideSearchBoxIfPresent();
        launchMenu.setRubricsTouchable( false );
        tabs.setClickable( true );
        state.resetInitialState();
    }

    @Override
    public void onGeoobjectInfoCardMediumExpandingEnded(int height) {
        tabs.setClickable( true );
        launchMenu.setRubricsTouchable( true );
        // The button is hidden while the card is already showing the launch menu, so it is offered
        // only when another view is selected.
        if (InfoCardSelector.getSelectedView() == InfoCardSelector.LaunchMenu) {
            hideButton();
        } else {
            showButton();
        }
    }

    @Override
    public void onGeoobjectInfoCardMediumExpandingStarted(int height) {
        tabs.setClickable( true );
        launchMenu.setRubricsTouchable( true );
    }

    @Override
    public void onGeoobjectInfoCardMinimumExpandingStarted(int height) {
        tabs.setClickable( true );
        // This is the same choice as at the end of a medium expansion, made as soon as a minimum
        // expansion starts.
        if (InfoCardSelector.getSelectedView() == InfoCardSelector.LaunchMenu) {
            hideButton();
        } else {
            showButton();
        }
    }
    
    private void showButton() {
        launchMenuButton.setVisibility( View.VISIBLE );
    }
    
    private void hideButton() {
        launchMenuButton.setVisibility( View.INVISIBLE );
    }
}
