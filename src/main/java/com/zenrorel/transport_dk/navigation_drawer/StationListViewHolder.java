/*
 * RecyclerView holder for one station row: bind shows the name and distance and remembers the
 * station, and a tap on the row passes that station to the ClickListener given at construction.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.CommonLogic;
import com.zenrorel.transport_dk.utils.Utilities;

public class StationListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameView;
    public TextView distanceView;
    private ClickListener listener;
    private Station station;

    public StationListViewHolder(View itemView, ClickListener listener) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.title);
        distanceView = (TextView) itemView.findViewById(R.id.distance);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bind(Station s)
    {
        station = s;
        nameView.setText(s.getName());

        // Distance is shown only when CommonLogic.currentLocation is set; otherwise the text is
        // cleared so a recycled holder does not keep the previous row's distance.
        if (CommonLogic.currentLocation != null) {
            distanceView.setText(Utilities.formatDistance(s, CommonLogic.currentLocation));
        } else {
            distanceView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before the first bind, or with no listener, are ignored.
        if (station != null && listener != null)
        {
            listener.onStationSelected(station);
        }
    }

    public interface ClickListener
    {
        void onStationSelected(Station station);
    }
}
