package com.zenrorel.transport_dk.utils.bus_events;

import android.location.Location;

/**
 * A new location was found
 */

public class LocationUpdateEvent {
	public Location location;

	/**
	 * Stores the given Location as passed, including null.
	 */
	public LocationUpdateEvent(Location location) {
		this.location = location;
	}
}
