package com.zenrorel.transport_dk.utils.bus_events;

/**
 * Open the map view
 */

public class OpenMapViewEvent {
}
