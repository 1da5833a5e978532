package com.zenrorel.transport_dk.utils;

import android.location.Location;

/**
 * Static state shared by the whole process, filled in by CustomApplication.initServices;
 * MainActivity updates currentLocation with each location fix.
 */
public class CommonLogic {

    public static boolean isDebug = false;

    public static Location currentLocation;

}
