package com.zenrorel.transport_dk.utils.bus_events;

import com.zenrorel.transport_dk.models.realm.Station;

/**
 * Closest station was updated
 */

public class ClosestStationUpdateEvent {

	/**
	 * This field is public and has no constructor, so receivers may see null if the sender never
	 * sets it.
	 */
	public Station station;

}
