/*
 * Fills the header of an info card for a selected map geometry. It takes the first selected
 * geometry and finds which primitive table holds it. It then reads the geometry's type and name
 * from that table and adds up to two text views: the name, and a secondary line. For the table
 * "buildingprimitive" the secondary line also carries a floor count, with the word form chosen by
 * StringsToolKit. Brief and whole text are identical, and the thumbnail area is left untouched.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Pair;
import ru.pellatec.impl.queries.BuildingPrimitiveFloorsByGeometryIdQuery;
import ru.pellatec.impl.queries.GeometryTypeAndNameQuery;
import ru.pellatec.impl.queries.PrimitiveTableByGeometryIdQuery;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.StringsToolKit;
import ru.pellatec.view.impl.selection.SelectionState;

final class GeometryHeaderSelectionDisplayer extends CommonHeaderSelectionDisplayer {

    GeometryHeaderSelectionDisplayer(SelectionState selectionState, Context context) {
        super(selectionState, context);
    }

    @Override
    public void displayBriefTextOn(ViewGroup container) {
        displayWholeTextOn(container);
    }

    @Override
    public void displayWholeTextOn(ViewGroup container) {
        // Each lookup below returns at the first missing piece (no geometry, a blank table name,
        // no row), so the container may end up with zero, one or two views.
        Geometry geometry = this.getDisplayedSelection().getFirstSelectedGeometry();
        if (geometry == null)
            return;
        String table = DatabaseHelper.executeOne(new PrimitiveTableByGeometryIdQuery(geometry.getId()), String.class);
        if (StringUtils.isBlank(table))
            return;
        // The table name found above is passed into this query, so the two lookups must run in
        // this order; the Pair holds the type first and the name second.
        Pair typeNamePair = DatabaseHelper.executeOne(new GeometryTypeAndNameQuery(geometry.getId(), table), String.class, String.class);
        if (typeNamePair == null)
            return;
        String textGeometryName = (String) typeNamePair.getSecond();
        if (!StringUtils.isBlank(textGeometryName)) {
            container.addView(constructTextView(textGeometryName));
        }
        String textGeometryType = (String) typeNamePair.getFirst();
        // The secondary line is added even when the name is blank, so a nameless geometry can
        // still show its type or floors.
        String text = createSecondaryString(geometry.getId(), table, textGeometryType);
        if (!StringUtils.isBlank(text)) {
            container.addView(constructTextView(text));
        }
    }

    private String createSecondaryString(long polygonID, String table, String textGeometryType) {
        if (table.equals("buildingprimitive")) {
            String floors = DatabaseHelper.executeOne(new BuildingPrimitiveFloorsByGeometryIdQuery(polygonID), String.class);
            if (!StringUtils.isBlank(floors)) {
                // Worked example: type "House" and floors "5" give "House, 5 " followed by the
                // word form for 5; a blank type gives just "5 " and the word form.
                String text = StringUtils.isBlank(textGeometryType) ? "" : textGeometryType + ", ";
                // floors must hold an integer string, since Integer.valueOf throws
                // NumberFormatException otherwise.
                text += floors + " " + StringsToolKit.constructCorrectStringForNumber(Integer.valueOf(floors),
                        Mobile4geo.getAppContext().getString(R.string.floor1),
                        Mobile4geo.getAppContext().getString(R.string.floor2),
                        Mobile4geo.getAppContext().getString(R.string.floor3));
                return text;
            } else return textGeometryType;
        }
        // For any other table the type is returned as read, possibly blank or null; the caller
        // then adds nothing.
        return textGeometryType;
    }

    @Override
    public void displayThumbnailOn(ViewGroup container) {
        // do nothing
    }
}
