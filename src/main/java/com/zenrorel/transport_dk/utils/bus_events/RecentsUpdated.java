package com.zenrorel.transport_dk.utils.bus_events;

/**
 * Recent list was updated.
 */

public class RecentsUpdated {
}
