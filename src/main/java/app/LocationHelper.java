/*
 * Registers itself with the platform's location service and hands each result to the given
 * handler. startLocation picks a provider, stores the manager and asks for updates on the main
 * looper. Each fix then passes through onLocationChanged, which reverse-geocodes it into the
 * message's bundle. Updates go on until stopLocation or destroy unregisters this listener, so
 * callers stop it once they have what they need.
 */
package app;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device with Android's location service and reports to the handler: message 456 with
 * latitude, longitude, addrStr, city and district (from the geocoder, "" where it knows none), or
 * message 123 when the device can't be located.
 */
public class LocationHelper implements LocationListener {

    private final Handler handler;
    /**
     * Set by startLocation so that stopLocation can unregister this listener; it is null before
     * the first start and after destroy.
     */
    private LocationManager manager;

    public LocationHelper(Handler handler) {
        this.handler = handler;
    }

    /** Asks for the next fix from the network provider, else from GPS. */
    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        // Network is preferred whenever it is enabled. For example, network off and GPS on picks
        // GPS, and both off gives null.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            handler.sendEmptyMessage(123);
            return;
        }
        try {
            // Zero minimum time and zero minimum distance ask for every update. The main looper
            // makes onLocationChanged run on the main thread.
            manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without location permission the request throws, and the caller hears the same 123 as
            // when there is no provider.
            handler.sendEmptyMessage(123);
        }
    }

    public void stopLocation() {
        if (manager != null) {
            manager.removeUpdates(this);
        }
    }

    public void destroy() {
        stopLocation();
        manager = null;
    }

    /** The distance in km between two points given in degrees. */
    public double getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] meters = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, meters);
        // distanceBetween writes meters into meters[0]. For example, 1500 m gives 1.5.
        return meters[0] / 1000.0;
    }

    @Override
    public void onLocationChanged(Location location) {
        Bundle data = new Bundle();
        data.putDouble("latitude", location.getLatitude());
        data.putDouble("longitude", location.getLongitude());
        // The geocoder is called on the main thread here, and it can block. A null result leaves
        // all three text fields empty.
        Address address = address(location);
        // getMaxAddressLineIndex is -1 when the address has no lines, so getAddressLine(0) is only
        // read when a line exists.
        data.putString("addrStr", address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0));
        data.putString("city", address == null || address.getLocality() == null ? "" : address.getLocality());
        data.putString("district", address == null || address.getSubLocality() == null ? "" : address.getSubLocality());
        Message msg = handler.obtainMessage(456);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private static Address address(Location location) {
        try {
            List<Address> found = new Geocoder(Utils.getApp(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // At most one result is asked for, and an empty or null list counts as no address.
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Status and provider changes are ignored, so only fixes reach the handler.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
