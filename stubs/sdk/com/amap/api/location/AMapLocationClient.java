// Stand-in for AMap's location client, on Android's LocationManager (last known position) and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Geocoder the stand-in asks for city and street (one per application; tests set its answer). */
    public static Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app) {
            geocoderContext = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    /** Answers the listener on the main thread with the last known position, or an error code. */
    public void startLocation() {
        final AMapLocation location = locate();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    break;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(12, "no location permission");
        }
        if (last == null) {
            return new AMapLocation(4, "no known position");
        }
        AMapLocation location = new AMapLocation(last);
        try {
            List<Address> found = getGeocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                location.setAddress(found.get(0).getLocality(), found.get(0).getThoroughfare());
            }
        } catch (IOException e) {
            // no address for the position: city and street stay empty
        }
        return location;
    }
}
