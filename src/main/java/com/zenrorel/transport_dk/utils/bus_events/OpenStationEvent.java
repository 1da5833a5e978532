/*
 * Wraps one Station in a public field, which the constructor assigns and which stays mutable
 * afterwards.
 */
package com.zenrorel.transport_dk.utils.bus_events;

import com.zenrorel.transport_dk.models.realm.Station;

/**
 * Open the given station
 */

public class OpenStationEvent {
	public Station station;

	public OpenStationEvent(Station station) {
		this.station = station;
	}
}
