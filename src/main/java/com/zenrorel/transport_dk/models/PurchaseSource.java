/*
 * Closed set of four purchase-source values, with no fields or behavior.
 */
package com.zenrorel.transport_dk.models;

public enum PurchaseSource {
    Unknown,
    ActionBar,
    Snackbar,
    StartFragment
}
