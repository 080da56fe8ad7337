/*
 * Makes the menu button open IndexActivity except while the info card is scrolling up. The click
 * handler is removed when the card starts scrolling up. It is put back when the card contracts or
 * finishes expanding to its minimum or medium size. The constructor subscribes this object to the
 * card controller's events and starts with the handler attached.
 */
package ru.pellatec.mapactivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.pellatec.impl.mapobjectinfocard.BehaviorControllerListener;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.indexscreen.IndexActivity;

public class HamburgerBehaviorController implements BehaviorControllerListener {
    private final View.OnClickListener clickListener;
    private View button;

    public HamburgerBehaviorController(View button, final Context context,
                                       MovementBehaviorController controller) {
        this.button = button;

        // One handler is built once and reused, so attaching again just sets the same object back
        // on the button.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, IndexActivity.class);
                // NEW_TASK lets the start succeed even when the given Context is not an Activity.
                i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                context.startActivity( i );
            }
        };

        // Subscription happens before the first attach, and nothing here ever unsubscribes.
        controller.addListener( this );
        attachListener();
    }

    @Override
    public void onGeoobjectInfoCardContracted() {
        attachListener();
    }

    @Override
    public void onGeoobjectInfoCardContractingStarted() {

    }

    @Override
    public void onGeoobjectInfoCardStartedScrollUp() {
        detachListener();
    }

    @Override
    public void onGeoobjectInfoCardMaximumExpandingStarted(int height) {

    }

    @Override
    public void onGeoobjectInfoCardScroll(int height) {

    }

    @Override
    public void onGeoobjectInfoCardMinimumExpandingEnded(int height) {
        attachListener();
    }

    @Override
    public void onGeoobjectInfoCardMediumExpandingEnded(int height) {
        attachListener();
    }

    @Override
    public void onGeoobjectInfoCardMinimumExpandingStarted(int height) {

    }

    @Override
    public void onGeoobjectInfoCardMediumExpandingStarted(int height) {

    }

    private void attachListener() {
        button.setOnClickListener( clickListener );
    }

    private void detachListener() {
        button.setOnClickListener( null );
    }
}
