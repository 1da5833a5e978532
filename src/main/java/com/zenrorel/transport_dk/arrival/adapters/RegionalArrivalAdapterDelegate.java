/*
 * Renders RegionalArrivalEntry rows inside the delegating arrival list. It inflates
 * item_regional_arrival and binds the line color, direction, track, title and minutes. Each view
 * holder remembers its bound entry and posts an ArrivalEntryClickedEvent with it on the shared bus
 * when the row is tapped. On a DestructionEvent the holder unregisters and drops the bus.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.RegionalArrivalEntry;
import com.zenrorel.transport_dk.utils.AdapterDelegates.AdapterDelegate;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.bus_events.ArrivalEntryClickedEvent;
import com.zenrorel.transport_dk.utils.bus_events.DestructionEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

public class RegionalArrivalAdapterDelegate extends AdapterDelegate<List<BaseArrivalEntry>> {
    private LayoutInflater inflater;
    private final CustomBus bus;

    public RegionalArrivalAdapterDelegate(Context context, CustomBus bus) {
        this.bus = bus;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public boolean isForViewType(List<BaseArrivalEntry> items, int position) {
        // Claims only RegionalArrivalEntry items; other entries are left to the other delegates.
        return items.get(position) instanceof RegionalArrivalEntry;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Not attached to the parent here; RecyclerView adds the row itself.
        View view = inflater.inflate(R.layout.item_regional_arrival, parent, false);
        return new RegionalArrivalEntryViewHolder(view, bus);
    }

    @Override
    protected void onBindViewHolder(List<BaseArrivalEntry> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        RegionalArrivalEntryViewHolder viewHolder = (RegionalArrivalEntryViewHolder)holder;
        RegionalArrivalEntry entry = (RegionalArrivalEntry) items.get(position);

        // Holders are recycled, so the entry is stored at each bind so that a click reports the
        // row shown now.
        viewHolder.entry = entry;

        viewHolder.colorBar.setBackgroundColor(entry.getColor());
        viewHolder.titleText.setText(entry.direction);
        // An empty track hides the subtitle; the text is still set below even when it is hidden.
        viewHolder.subtitleText.setVisibility(entry.track.equalsIgnoreCase("") ? View.GONE : View.VISIBLE);
        viewHolder.subtitleText.setText(viewHolder.subtitleText.getContext().getString(R.string.track) + " " + entry.track);
        // The entry's title goes into the destination view, and its direction into the title view.
        viewHolder.destinationText.setText(entry.title);
        // Concatenating with an empty string passes text, since setText with an int would look the
        // number up as a string resource.
        viewHolder.minutesText.setText(entry.getMinutesUntil() + "");
    }

    public static class RegionalArrivalEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView minutesText;
        public TextView subtitleText;
        public TextView titleText;
        public View colorBar;
        public TextView destinationText;

        private CustomBus bus;
        public BaseArrivalEntry entry;

        public RegionalArrivalEntryViewHolder(View itemView, CustomBus bus) {
            super(itemView);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
            this.bus = bus;

            minutesText = itemView.findViewById(R.id.arrival_minutes);
            colorBar = itemView.findViewById(R.id.arrival_line);
            titleText = itemView.findViewById(R.id.arrival_title);
            subtitleText = itemView.findViewById(R.id.arrival_subtitle);
            destinationText = itemView.findViewById(R.id.arrival_destination);
        }

        @Override
        public void onClick(View v) {
            // Does nothing once onDestroy has cleared the bus.
            if(bus != null) bus.post(new ArrivalEntryClickedEvent(entry));
        }

        @Subscribe
        public void onDestroy(DestructionEvent event) {
            // Unregisters and nulls the bus, so later clicks post no events through it.
            if(bus != null) {
                bus.unregister(this);
                bus = null;
            }
        }
    }
}
