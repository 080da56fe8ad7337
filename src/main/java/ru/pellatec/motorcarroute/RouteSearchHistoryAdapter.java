/*
 * Binds a list of saved route searches to list rows. Each row shows the start and finish end
 * points and when the search was made. The constructor and setHistoryItems both go through the
 * same null check, so getCount and getView can rely on a non-null list. getView reuses a recycled
 * row when one is passed in and inflates a new one otherwise.
 */
package ru.pellatec.motorcarroute;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.system.HumanizeToolkit;

public class RouteSearchHistoryAdapter extends BaseAdapter {
    private Activity activity;
    private SimpleDateFormat dateFormatter;

    private List<RouteSearchHistoryItem> historyItems;

    public RouteSearchHistoryAdapter(List<RouteSearchHistoryItem> historyItems, Activity activity) {
        setHistoryItems(historyItems);
        this.activity = activity;
        dateFormatter = new SimpleDateFormat("HH:mm");
    }

    public List<RouteSearchHistoryItem> getHistoryItems() {
        return historyItems;
    }

    public void setHistoryItems(List<RouteSearchHistoryItem> historyItems) {
        // A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
        this.historyItems = historyItems != null ? historyItems : new ArrayList<RouteSearchHistoryItem>();
    }

    @Override
    public int getCount() {
        return historyItems.size();
    }

    @Override
    public Object getItem(int position) {
        return historyItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own stored id rather than its position, so ids stay with the
        // same items when the list changes.
        return ((RouteSearchHistoryItem) getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are all the same layout, so a recycled view can be refilled as is; only the first
        // call per row slot inflates.
        if(convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.route_search_history_item, null);
        }

        RouteSearchHistoryItem item = historyItems.get(position);

        EndPointsToolkit.fillEndPointsViewWith(convertView, R.drawable.a_pin, R.drawable.b_pin, item.getStart().toString(), item.getFinish().toString());

        TextView creationTime = (TextView) convertView.findViewById(R.id.history_item_creation_time);
        // The time is read as epoch milliseconds; SimpleDateFormat turns it into hours and
        // minutes, so a search made at 14:05 ends with "[14:05]". This is the same text that
        // RouteSearchHistoryItem.setup produces.
        creationTime.setText(String.format("%s [%s]", HumanizeToolkit.date(item.getTime()), dateFormatter.format(item.getTime())));

        return convertView;
    }
}
