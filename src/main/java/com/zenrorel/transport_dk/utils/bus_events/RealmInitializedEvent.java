package com.zenrorel.transport_dk.utils.bus_events;

/**
 * The realm database was initialized
 */

public class RealmInitializedEvent {
}
