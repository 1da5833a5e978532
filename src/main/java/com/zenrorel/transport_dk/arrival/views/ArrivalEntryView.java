/*
 * Inflates view_arrival_entry into itself at construction and has no state or behaviour beyond
 * that layout.
 */
package com.zenrorel.transport_dk.arrival.views;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenrorel.transport_dk.R;

public class ArrivalEntryView extends LinearLayout {
    public ArrivalEntryView(Context context) {
        super(context);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.view_arrival_entry, this);
    }
}
