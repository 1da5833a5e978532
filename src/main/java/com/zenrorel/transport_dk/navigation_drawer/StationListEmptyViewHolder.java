/*
 * RecyclerView holder for an empty-list row; it finds the title TextView once in its constructor,
 * and setTitle just writes text into it.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;

public class StationListEmptyViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public StationListEmptyViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }
}
