package com.zenrorel.transport_dk.utils.bus_events;

/**
 * A refresh was triggered
 */

public class RefreshTriggeredEvent {
}
