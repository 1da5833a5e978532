/*
 * Holds the views of one standard arrival row and turns taps and long presses into
 * ArrivalEntryClickedEvent posts on the shared bus, carrying the entry that was last bound. The
 * holder registers on the bus when it is created and unregisters when a DestructionEvent arrives,
 * after which clicks post nothing until the bus field is set again.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.bus_events.ArrivalEntryClickedEvent;
import com.zenrorel.transport_dk.utils.bus_events.DestructionEvent;
import com.squareup.otto.Subscribe;

public class StandardArrivalEntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
{
    /**
     * Set by the delegate on each bind; it is null until the first bind.
     */
    public StandardArrivalEntry entry;

    public TextView title;
    public View background;
    public ViewGroup container;
    public CustomBus bus;

    public StandardArrivalEntryViewHolder(final View itemView, final CustomBus bus)
    {
        super(itemView);

        this.bus = bus;

        this.title = (TextView) itemView.findViewById(R.id.title);
        this.background = itemView.findViewById(R.id.background);
        // Looked up once in the item view; container receives the per-line child views that the
        // delegate adds or reuses.
        this.container = (ViewGroup) itemView.findViewById(R.id.lines);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        // Registering here means every created holder receives DestructionEvent, so bus must be
        // non-null when this runs.
        this.bus.register(this);
    }

    @Override
    public void onClick(final View v)
    {
        if (bus != null)
            bus.post(new ArrivalEntryClickedEvent(entry));
    }

    @Override
    public boolean onLongClick(final View v)
    {
        if (bus != null)
            bus.post(new ArrivalEntryClickedEvent(entry));

        // Returning true consumes the long press, so it posts the same event as a tap without
        // onClick also firing.
        return true;
    }

    @Subscribe
    public void onDestroy(final DestructionEvent event)
    {
        if (bus != null)
        {
            bus.unregister(this);
            // Clearing the field makes later DestructionEvents do nothing and stops onClick and
            // onLongClick from posting.
            bus = null;
        }
    }
}
