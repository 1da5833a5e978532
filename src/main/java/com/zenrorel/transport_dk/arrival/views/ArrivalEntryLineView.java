/*
 * Shows one direction's name and up to three minutes-until values in a horizontal row inflated
 * from view_arrival_entry_line. setData stores the list and fills the views. Every TimeTickEvent
 * on the secondary bus recomputes the minutes from that same stored list. The view stays
 * registered on that bus while attached and is unregistered on detach.
 */
package com.zenrorel.transport_dk.arrival.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.bus_events.TimeTickEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ArrivalEntryLineView extends LinearLayout {
    /**
     * Kept so that each tick can redraw from the current list.
     */
    private List<Arrival> arrivals;

    /**
     * Three slots, time_1 to time_3 in order; updateTimeViews fills exactly these three.
     */
    public List<TextView> timeViews;
    public TextView lineNameView;

    public ArrivalEntryLineView(Context context, List<Arrival> arrivals) {
        super(context);

        initViews();

        setData(arrivals);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_arrival_entry_line, this);

        timeViews = new ArrayList<TextView>();
        timeViews.add((TextView) findViewById(R.id.time_1));
        timeViews.add((TextView) findViewById(R.id.time_2));
        timeViews.add((TextView) findViewById(R.id.time_3));

        lineNameView = (TextView) findViewById(R.id.line_dest);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);

        // Stays registered until the view is detached, and registers again when it is attached
        // anew. Without the unregister below, the bus would keep the view reachable.
        BusProvider.getSecondaryBus().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Otto throws IllegalArgumentException when registering an object twice, as on the first
        // attach after the constructor registered it.
        try {
            BusProvider.getSecondaryBus().register(this);
        } catch (IllegalArgumentException ignored) {}
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Otto throws IllegalArgumentException when unregistering an object that is not
            // registered; that case is ignored here.
            BusProvider.getSecondaryBus().unregister(this);
        } catch (IllegalArgumentException ignored) {}
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void updateTime(TimeTickEvent event) {
        updateTimeViews();
    }

    public void setData(List<Arrival> arrivals) {
        this.arrivals = arrivals;

        // An empty list leaves the previous line name in place, while all three times become
        // dashes.
        if (arrivals.size() > 0) {
            lineNameView.setText(arrivals.get(0).direction);
        }

        updateTimeViews();
    }

    private void updateTimeViews() {
        if (arrivals == null)
            return;

        // For example, two arrivals fill time_1 and time_2 with their minutes and set time_3 to a
        // dash.
        for (int i = 0; i < 3; i++) {
            TextView timeView = timeViews.get(i);
            if (timeView != null) {
                if (i < arrivals.size()) {
                    Arrival arrival = arrivals.get(i);
                    timeView.setText(arrival.getMinutesUntil() + "");
                } else {
                    timeView.setText("-");
                }
            }
        }
    }
}
