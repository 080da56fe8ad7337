/*
 * Fills the info card's tail for a public transport route: it switches the card to the
 * TransportRoute fragment, hiding the others, and hands that fragment the stored selection state.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.support.v4.app.FragmentActivity;

import ru.pellatec.publicroute.PublicTransportRoutePathesFragment;
import ru.pellatec.view.impl.selection.SelectionState;

public class PublicTransportRouteTailSelectionDisplayer extends CommonTailSelectionDisplayer {

    private SelectionState selectionState;

    public PublicTransportRouteTailSelectionDisplayer(SelectionState selectionState, FragmentActivity activity) {
        super(selectionState, activity);
        this.selectionState = selectionState;
    }

    @Override
    public void display() {
        // The generic return is inferred as PublicTransportRoutePathesFragment, so the fragment
        // registered for TransportRoute must be of that class.
        PublicTransportRoutePathesFragment fragment =
                InfoCardSelector.selectView(InfoCardSelector.TransportRoute, activity);
        fragment.display(selectionState);
    }
}
