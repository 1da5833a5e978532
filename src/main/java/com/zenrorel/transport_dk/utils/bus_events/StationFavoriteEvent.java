/*
 * Empty marker class with no fields, so only its type carries meaning.
 */
package com.zenrorel.transport_dk.utils.bus_events;

public class StationFavoriteEvent {
}
