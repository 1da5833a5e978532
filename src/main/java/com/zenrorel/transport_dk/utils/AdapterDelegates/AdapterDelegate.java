package com.zenrorel.transport_dk.utils.AdapterDelegates;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * Base adapter delegate class
 */
public abstract class AdapterDelegate<T> {

    /**
     * Create a view holder for delegate
     *
     * @param parent ViewGroup
     * @return RecyclerView.ViewHolder
     */
    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    /**
     * Bind data to the item in {@link RecyclerView.Adapter#onBindViewHolder}.
     * Note that in <code>onBind...</code> method you have the fixed position of the item you are binding at your disposal.
     *
     * @param position  the position in the adapter.
     * @param viewHolder the current {@link RecyclerView.ViewHolder} for the type this delegate is managing.
     * @param payloads  partial change payloads, see {@link RecyclerView.Adapter#onBindViewHolder(RecyclerView.ViewHolder, int, List)}
     */
    protected abstract void onBindViewHolder(T items, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads);

    /**
     * Return true if the delegate is for the view type in position provided.
     *
     * @param items    {@link List} the current items set in the adapter.
     * @param position the position to check if this delegate responds to the ViewType
     * @return true if this delegate takes care of the item at the given position.
     */
    protected abstract boolean isForViewType(T items, int position);

    /**
     * Called when a view created by this adapter has been recycled.
     *
     * @param holder The ViewHolder containing the view that was recycled
     * @see RecyclerView.Adapter#onViewRecycled(RecyclerView.ViewHolder)
     */
    protected void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    /**
     * Called by RecyclerView when a view created by this adapter cannot be recycled
     * due to its transient state. Upon receiving this callback, Adapter can clear the
     * animation(s) that effect the View's transient state and return <code>true</code>
     * so that the View can be recycled. Keep in mind that the View in question is already detached from
     * RecyclerView.
     *
     * @param holder The ViewHolder containing the View that could not be recycled due to its transient state
     * @return True if the View should be recycled, false otherwise.
     * @see RecyclerView.Adapter#onFailedToRecycleView(RecyclerView.ViewHolder)
     */
    protected boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // By default a view with transient state is discarded rather than reused. A delegate that
        // clears its animations here should return true so that RecyclerView can recycle the view.
        // The other lifecycle hooks are no-ops, so a delegate overrides only the ones it needs.
        return false;
    }

    /**
     * Called when a view created by this adapter has been attached to a window.
     *
     * @param holder The ViewHolder containing the view that was attached
     */
    protected void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    /**
     * Called when a view created by this adapter has been detached from its window.
     *
     * @param holder The ViewHolder containing the view that was detached
     */
    protected void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

}
