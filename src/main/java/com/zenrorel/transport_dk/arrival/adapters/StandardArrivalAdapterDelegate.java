/*
 * Binds StandardArrivalEntry rows of a RecyclerView list. isForViewType claims the positions that
 * hold that entry type, and onCreateViewHolder wraps a new ArrivalEntryView in a
 * StandardArrivalEntryViewHolder that shares the delegate's bus. onBindViewHolder sets the entry's
 * colour and title, then groups its arrivals by line through Utilities.sortArrivals. It reuses the
 * holder's existing ArrivalEntryLineView children, trims any extras and appends new ones, so the
 * container ends with one child per non-empty group.
 */
package com.zenrorel.transport_dk.arrival.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrorel.transport_dk.arrival.models.Arrival;
import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;
import com.zenrorel.transport_dk.arrival.models.StandardArrivalEntry;
import com.zenrorel.transport_dk.arrival.views.ArrivalEntryLineView;
import com.zenrorel.transport_dk.arrival.views.ArrivalEntryView;
import com.zenrorel.transport_dk.utils.AdapterDelegates.AdapterDelegate;
import com.zenrorel.transport_dk.utils.CustomBus;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.Collections;
import java.util.List;

public class StandardArrivalAdapterDelegate extends AdapterDelegate<List<BaseArrivalEntry>>
{
    private final Context context;
    private final CustomBus bus;

    public StandardArrivalAdapterDelegate(final Context context, final CustomBus bus)
    {
        super();

        this.context = context;
        this.bus = bus;
    }

    @Override
    public boolean isForViewType(final List<BaseArrivalEntry> items, final int position)
    {
        // Returns true only for StandardArrivalEntry items, which is what makes both casts in
        // onBindViewHolder hold.
        return items.get(position) instanceof StandardArrivalEntry;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent)
    {
        // parent is not used; the view is built from the stored context, and the holder registers
        // itself on the shared bus in its constructor.
        return new StandardArrivalEntryViewHolder(new ArrivalEntryView(context), bus);
    }

    @Override
    protected void onBindViewHolder(final List<BaseArrivalEntry> items, final int position, final RecyclerView.ViewHolder holder, final List<Object> payloads)
    {
        final StandardArrivalEntryViewHolder viewHolder = (StandardArrivalEntryViewHolder) holder;
        final StandardArrivalEntry entry = (StandardArrivalEntry) items.get(position);

        viewHolder.entry = entry;

        viewHolder.background.setBackgroundColor(entry.getColor());
        viewHolder.title.setText(entry.title);
        // The holder's onDestroy sets its own bus field to null after unregistering, so binding
        // sets it again, and onClick posts only while it is non-null.
        viewHolder.bus = bus;

        final List<List<Arrival>> arrivalsSorted = Utilities.sortArrivals(entry.arrivalsByLine);
        // An empty group gets no line view, so it is dropped here and child i stays group i.
        arrivalsSorted.removeAll(Collections.singleton(Collections.emptyList()));

        // Update arrival lines, or create if none exist on element
        final int lines = viewHolder.container.getChildCount();
        // lines is the child count before trimming, so after trimming, i < lines means child i
        // exists. For example, 3 children and 2 groups loses one child and reuses both; 1 child
        // and 3 groups reuses child 0 and adds two.
        while (viewHolder.container.getChildCount() > arrivalsSorted.size())
            viewHolder.container.removeViewAt(viewHolder.container.getChildCount() - 1);
        for (int i = 0; i < arrivalsSorted.size(); i++)
        {
            final List<Arrival> arrivals = arrivalsSorted.get(i);
            // Every group left after removeAll is non-empty, so this branch runs for each index.
            if (arrivals.size() > 0)
            {
                if (i < lines)
                    ((ArrivalEntryLineView) viewHolder.container.getChildAt(i)).setData(arrivals);
                else
                    viewHolder.container.addView(new ArrivalEntryLineView(context, arrivals));
            }
        }
    }
}
