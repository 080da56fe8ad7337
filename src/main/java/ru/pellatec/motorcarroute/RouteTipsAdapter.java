/*
 * Shows the turn-by-turn tips of a route in a list. The tip texts come from static strings loaded
 * from the application context when the class loads, and can be loaded again with
 * refreshStringResources. Row 0 always shows the route-start text. Every later row shows the
 * distance from the start and a description built from the gap to the previous tip and the tip
 * type.
 */
package ru.pellatec.motorcarroute;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.system.HumanizeToolkit;

public class RouteTipsAdapter extends BaseAdapter {
    /**
     * These strings are static, so every adapter shares them. They keep the resources read at
     * their last load.
     */
    private static String TIP_DESCRIPTION_TEMPLATE;
    private static String TURN_LEFT, TURN_RIGHT, ROUNDABOUT, ROUTE_START, ROUTE_FINISH;

    static {
        // The class can load only once Mobile4geo.getAppContext() returns a context, because this
        // runs on first use of the class.
        refreshStringResources();
    }

    private Activity activity;
    private List<Tip> tips;

    public RouteTipsAdapter(Activity activity, List<Tip> tips) {
        this.tips = tips;
        // A null list from the caller becomes an empty list, so a new adapter shows no rows
        // instead of failing.
        if (this.tips == null)
            this.tips = new ArrayList<Tip>();
        this.activity = activity;
    }

    /**
     * Reads all six strings again from the app context. All but ROUTE_START are lowercased.
     */
    public static void refreshStringResources() {
        Context context = Mobile4geo.getAppContext();

        // The template takes the distance and then the manoeuvre text.
        TIP_DESCRIPTION_TEMPLATE = context.getString(R.string.after) + " %s";
        TURN_LEFT = context.getString(R.string.turn_left).toLowerCase();
        TURN_RIGHT = context.getString(R.string.turn_right).toLowerCase();
        ROUNDABOUT = context.getString(R.string.roundabout).toLowerCase();
        ROUTE_START = context.getString(R.string.route_start);
        ROUTE_FINISH = context.getString(R.string.you_will_arrive_to_destination).toLowerCase();
    }

    public List<Tip> getTips() {
        return tips;
    }

    public void setTips(List<Tip> tips) {
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.route_tip, null);
        }

        ImageView tipImage = (ImageView) convertView.findViewById(R.id.tip_image);
        TextView distanceToTip = (TextView) convertView.findViewById(R.id.distance_to_tip);
        TextView tipDescription = (TextView) convertView.findViewById(R.id.tip_description);

        Tip tip = tips.get(position);
        tipImage.setImageResource(Tip.getImageResourceByTipType(tip.getType()));

        // The first tip has no previous tip to measure from, so it is handled in the else branch
        // as the route start.
        if (position > 0) {
            distanceToTip.setText(String.valueOf(tip.getHumanizedDistanceFromStart()));

            // The gap is this tip's distance from the start minus the previous tip's. For example,
            // 3.5 km minus 2.0 km gives 1.5, passed to HumanizeToolkit.length as a float.
            String deltaDistance = HumanizeToolkit.length((float) (tip.getDistanceFromStartInKilometers() - tips.get(position - 1).getDistanceFromStartInKilometers()));
            String description = "";

            if (tip.getType() == Tip.Type.ROTATE_LEFT) {
                description = String.format(TIP_DESCRIPTION_TEMPLATE, deltaDistance, TURN_LEFT);
            } else if (tip.getType() == Tip.Type.ROTATE_RIGHT) {
                description = String.format(TIP_DESCRIPTION_TEMPLATE, deltaDistance, TURN_RIGHT);
            } else if (tip.getType() == Tip.Type.FINISH_ENDPOINT) {
                description = String.format(TIP_DESCRIPTION_TEMPLATE, deltaDistance, ROUTE_FINISH);
            } else if (tip.getType() == Tip.Type.RING_EXIT_90 || tip.getType() == Tip.Type.RING_EXIT_180 || tip.getType() == Tip.Type.RING_EXIT_270 || tip.getType() == Tip.Type.RING_EXIT_360) {
                // Any of the four ring exit types uses the roundabout text formatted with the
                // tip's exit index. Tip types not matched by these branches leave the description
                // empty.
                description = String.format(TIP_DESCRIPTION_TEMPLATE, deltaDistance, String.format(ROUNDABOUT, tip.getExitIndex()));
            }

            tipDescription.setText(description);
        } else {
            // The start row clears the distance text, because a recycled view may still hold
            // another row's value.
            distanceToTip.setText("");
            tipDescription.setText(ROUTE_START);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Tips carry no ids of their own, so the position serves as the id.
        return position;
    }
}
