package com.zenrorel.transport_dk.utils;

import android.location.Location;

/**
 * Static state filled in once by CustomApplication.initServices and shared by the whole process.
 */
public class CommonLogic {

    public static boolean isDebug = false;

    public static Location currentLocation;

}
