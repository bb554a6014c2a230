/*
 * Reads a device position from the location providers' last known fixes and reports whether GPS or
 * network location is switched on. A caller runs getMyLocation and then reads getLatitude and
 * getLongitude. Both stay 0 when there is no permission or no cached fix. Nothing here asks for
 * fresh updates.
 */
package com.torrorel.othertools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import java.util.List;

public class GPSHelperClass  {
    private Context context;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private double latitude;
    private double longitude;
    private Location location; // location
    private LocationManager locationManager;

    public GPSHelperClass(Context context) {
        this.context = context;
        this.latitude = 0;
        this.longitude = 0;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void getMyLocation () {
        // Only enabled providers are listed; the first one that holds a last known location wins,
        // in the order getProviders returns them.
        List<String> providers = locationManager.getProviders(true);
        Location l = null;
        this.latitude = 0;
        this.longitude = 0;
        for (int i = 0; i < providers.size(); i++) {
            // Either fine or coarse permission is enough; with neither, the method returns early
            // with both coordinates left at 0.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            l = locationManager.getLastKnownLocation(providers.get(i));
            if (l != null)
                break;
        }
        if (l != null) {
            this.latitude = l.getLatitude();
            this.longitude = l.getLongitude();
        }
    }

    public boolean isGPSenabled() {
        // Both flags are refreshed on every call and kept in fields; either provider being on is
        // enough to return true.
        this.isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        this.isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isGPSEnabled || isNetworkEnabled) return true;
        else return false;
    }
}
