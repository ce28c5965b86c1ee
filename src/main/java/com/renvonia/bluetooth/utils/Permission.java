/*
 * Reports whether location services are on, counting either the GPS provider or the network
 * provider as enough.
 */
package com.renvonia.bluetooth.utils;

import android.content.Context;
import android.location.LocationManager;

public class Permission {
    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider alone gives true, so this returns false only when both are disabled.
        return gps || network;
    }
}
