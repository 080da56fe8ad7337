/*
 * Stores one past route search: its start and finish end points, creation time, id and town id. It
 * also renders itself into a list row through the AbstractArrayAdapterElement contract. isSuitable
 * decides whether a recycled view can be reused, inflate creates a new row, setup fills it and
 * clear blanks its text. The row text matches what RouteSearchHistoryAdapter shows.
 */
package ru.pellatec.motorcarroute;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapterElement;
import ru.pellatec.system.HumanizeToolkit;

public class RouteSearchHistoryItem implements AbstractArrayAdapterElement {
    private EndPoint start, finish;

    private long time;
    private int id;
    private long townId;
    private SimpleDateFormat dateFormatter;

    /**
     * The no-argument form gives empty end points and zero time, id and town id; it suits filling
     * the fields through setters afterwards.
     */
    public RouteSearchHistoryItem() {
        this(new EndPoint(), new EndPoint(), 0, 0, 0);
    }

    public RouteSearchHistoryItem(EndPoint start, EndPoint finish, long time, int id, long townId) {
        this.start = start;
        this.finish = finish;
        this.time = time;
        this.id = id;
        this.townId = townId;
        this.dateFormatter = new SimpleDateFormat("HH:mm");
    }

    public EndPoint getStart() {
        return start;
    }

    public void setStart(EndPoint start) {
        this.start = start;
    }

    public EndPoint getFinish() {
        return finish;
    }

    public void setFinish(EndPoint finish) {
        this.finish = finish;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTownId() {
        return townId;
    }

    public void setTownId(long townId) {
        this.townId = townId;
    }

    @Override
    public boolean equals(Object o) {
        // Only the two end points take part, so two searches for the same route made at different
        // times or in different towns count as equal.
        if(!(o instanceof RouteSearchHistoryItem)) return false;
        return start.equals(((RouteSearchHistoryItem) o).start) && finish.equals(((RouteSearchHistoryItem) o).finish);
    }

    @Override
    public boolean isSuitable(View view) {
        // A recycled view is accepted only if it contains all five child views that setup writes
        // to. Views from other element types therefore fail this check and a fresh row is inflated
        // instead.
        return  view.findViewById(R.id.a_end_point_pin) != null &&
                view.findViewById(R.id.a_end_point_text) != null &&
                view.findViewById(R.id.b_end_point_pin) != null &&
                view.findViewById(R.id.b_end_point_text) != null &&
                view.findViewById(R.id.history_item_creation_time) != null;
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.route_search_history_item, null);
    }

    @Override
    public void setup(View view) {
        EndPointsToolkit.fillEndPointsViewWith(view, R.drawable.a_pin, R.drawable.b_pin, getStart().toString(), getFinish().toString());
        TextView creationTime = (TextView) view.findViewById(R.id.history_item_creation_time);
        creationTime.setText(String.format("%s [%s]", HumanizeToolkit.date(getTime()), dateFormatter.format(getTime())));
    }

    @Override
    public void clear(View view) {
        TextView aEndPointText = (TextView) view.findViewById(R.id.a_end_point_text),
                bEndPointText = (TextView) view.findViewById(R.id.b_end_point_text);
        TextView creationTimeText = (TextView) view.findViewById(R.id.history_item_creation_time);
        // Only the three texts are blanked; the pin images stay as they are until the next setup.
        aEndPointText.setText("");
        bEndPointText.setText("");
        creationTimeText.setText("");
    }
}
