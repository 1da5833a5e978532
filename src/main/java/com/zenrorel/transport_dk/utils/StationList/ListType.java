/*
 * Selects which station sections a list shows; ALL shows every section.
 */
package com.zenrorel.transport_dk.utils.StationList;

public enum ListType {
    ALL,
    RECENTS,
    FAVORITES,
    NEARBY
}
