package com.zenrorel.transport_dk.utils.bus_events;

/**
 * The location permissions were updated
 */

public class LocationPermissionUpdated {
}
