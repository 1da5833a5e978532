/*
 * RecyclerView holder for a row shown while stations load, which doubles as a prompt for location
 * permission. It registers on the main bus when built and reads
 * CustomApplication.hasLocationPermission again on every LocationPermissionUpdated event. With
 * permission it shows the message and progress bar; without it, only the grant button, whose click
 * posts RequestLocationPermissionEvent.
 */
package com.zenrorel.transport_dk.navigation_drawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.utils.BusProvider;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.bus_events.LocationPermissionUpdated;
import com.zenrorel.transport_dk.utils.bus_events.RequestLocationPermissionEvent;
import com.squareup.otto.Subscribe;

public class StationListLoaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView messageView;
    public ProgressBar progressBar;
    public Button permissionButton;

    public StationListLoaderViewHolder(View itemView) {
        super(itemView);
        messageView = (TextView) itemView.findViewById(R.id.title);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        permissionButton = (Button) itemView.findViewById(R.id.grantButton);

        permissionButton.setOnClickListener(this);

        BusProvider.getMainBus().register(this);
        updateViews();
    }

    @Subscribe
    public void locationPermissionUpdated(LocationPermissionUpdated event) {
        updateViews();
    }

    private void updateViews()
    {
        if (CustomApplication.hasLocationPermission)
        {
            messageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            permissionButton.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            permissionButton.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String title)
    {
        messageView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The holder only posts the event and does not request the permission itself; its views
        // change only when a LocationPermissionUpdated event arrives.
        BusProvider.getMainBus().post(new RequestLocationPermissionEvent());
    }
}
