/*
 * RecyclerView holder for a section header row; setTitle keeps the string in a private field and
 * shows it in the title TextView found once at construction.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;

public class StationListHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    private String title;

    public StationListHeaderViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
    }

    public void setTitle(String title) {
        this.title = title;
        this.titleView.setText(title);
    }
}
