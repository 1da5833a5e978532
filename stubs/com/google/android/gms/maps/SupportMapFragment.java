// Stand-in for the maps SDK's SupportMapFragment (placed in layouts with <fragment>): shows a plain
// placeholder view instead of map tiles and hands out the GoogleMap that works on it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xffe8e4da);
        map = new GoogleMap(view);
        return view;
    }

    /** Posted through the view, so the map arrives on the main thread once the view is attached. */
    public void getMapAsync(OnMapReadyCallback callback) {
        getView().post(() -> callback.onMapReady(map));
    }
}
