package com.zenrorel.transport_dk.utils.bus_events;

/**
 * The application requests location permissions.
 */

public class RequestLocationPermissionEvent {
}
