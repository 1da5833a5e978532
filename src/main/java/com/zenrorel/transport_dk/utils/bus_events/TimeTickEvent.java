package com.zenrorel.transport_dk.utils.bus_events;

import android.util.Log;

/**
 * A time tick event. Logs each time one is created.
 */

public class TimeTickEvent {

	/**
	 * Every construction writes a debug line, so frequent ticks show up in the log.
	 */
	public TimeTickEvent() {
		Log.d("TransportDK_debug", "Time tick sent");
	}
}
