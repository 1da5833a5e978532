/*
 * Forwards every view-type, create, bind and holder-lifecycle callback of a RecyclerView adapter
 * to an AdapterDelegatesManager, passing along the current items object wherever the manager needs
 * data. The items are held as an opaque T, so subclasses still have to supply getItemCount for
 * their concrete container.
 */
package com.zenrorel.transport_dk.utils.AdapterDelegates;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class AbsDelegationAdapter<T> extends RecyclerView.Adapter {
    /**
     * Items data source.
     */
    protected T items;

    /**
     * Delegates manager.
     */
    protected AdapterDelegatesManager<T> delegatesManager;

    /**
     * Creates new {@link AbsDelegationAdapter} without adding delegates.
     */
    public AbsDelegationAdapter() {
        this(new AdapterDelegatesManager<T>());
    }

    /**
     * @param delegatesManager Delegates manager
     */
    public AbsDelegationAdapter(AdapterDelegatesManager<T> delegatesManager) {
        // Because a null manager is rejected here, every forwarding method below can use it
        // without checks.
        if (delegatesManager == null)
            throw new NullPointerException("AdapterDelegatesManager is null");
        this.delegatesManager = delegatesManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.delegatesManager.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The plain bind passes null as payloads, not an empty list, so the manager gets a full
        // bind with no partial-change data.
        this.delegatesManager.onBindViewHolder(this.items, position, holder, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        this.delegatesManager.onBindViewHolder(this.items, position, holder, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        // The manager chooses the type from the items and position; items stays null until
        // setItems is called.
        return this.delegatesManager.getItemViewType(this.items, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.delegatesManager.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return this.delegatesManager.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        this.delegatesManager.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        this.delegatesManager.onViewDetachedFromWindow(holder);
    }

    public T getItems() {
        return this.items;
    }

    /**
     * This only swaps the reference, so the caller must notify the adapter afterwards or
     * RecyclerView keeps showing the old rows.
     */
    public void setItems(T items) {
        this.items = items;
    }


}
