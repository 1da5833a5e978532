package com.zenrorel.transport_dk.utils.bus_events;

import com.zenrorel.transport_dk.models.realm.Station;

/**
 * Shortcut was added for station
 */

public class AddShortcutEvent {
	/**
	 * There is no constructor, so station stays null until the sender assigns it.
	 */
	public Station station;
}
