/*
 * Copies the fragment's saved fields into a Bundle and back, passing each key through the helper
 * `H`, which is built with this class's name prefix and the shared bundler map. `save` lets the
 * superclass write first, then stores six values: the camera, panel state, category, destination
 * station, journey list and list expand state. `restore` reads the same six keys, then hands the
 * bundle to the superclass.
 */
package com.zenrorel.transport_dk.journey;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.zenrorel.transport_dk.journey.models.SimpleStation;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class JourneyFragment$$Icepick<T extends JourneyFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.zenrorel.transport_dk.journey.JourneyFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle leaves the target untouched, so `savedPanelState` and `savedCategory` keep
    // their -1 defaults and the other fields stay null.
    if (state == null) return;
    target.savedCamera = H.getParcelable(state, "savedCamera");
    target.savedPanelState = H.getInt(state, "savedPanelState");
    target.savedCategory = H.getInt(state, "savedCategory");
    target.destinationStation = H.getParcelable(state, "destinationStation");
    target.savedJourneys = H.getParcelableArrayList(state, "savedJourneys");
    target.savedRecyclerViewExpandState = H.getParcelable(state, "savedRecyclerViewExpandState");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "savedCamera", target.savedCamera);
    H.putInt(state, "savedPanelState", target.savedPanelState); 
    H.putInt(state, "savedCategory", target.savedCategory); 
    H.putParcelable(state, "destinationStation", target.destinationStation);
    H.putParcelableArrayList(state, "savedJourneys", target.savedJourneys);
    H.putParcelable(state, "savedRecyclerViewExpandState", target.savedRecyclerViewExpandState);
  }
}
