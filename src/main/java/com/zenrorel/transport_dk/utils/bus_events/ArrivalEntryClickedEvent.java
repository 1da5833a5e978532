/*
 * Holds the clicked arrival entry in a public field that the constructor sets; the class has no
 * other state or behavior.
 */
package com.zenrorel.transport_dk.utils.bus_events;

import com.zenrorel.transport_dk.arrival.models.BaseArrivalEntry;

/**
 * An arrival entry was clicked
 */

public class ArrivalEntryClickedEvent {
	public BaseArrivalEntry arrivalEntry;

	public ArrivalEntryClickedEvent(BaseArrivalEntry arrivalEntry) {
		this.arrivalEntry = arrivalEntry;
	}
}
