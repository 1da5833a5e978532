package com.zenrorel.transport_dk.utils.bus_events;

/**
 * The purchase status changed
 */

public class PurchaseStatusChangedEvent {
}
