package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import org.apache.android.FragmentActivity;

public class LocationTracker implements LocationListener {
    private final FragmentActivity activity;
    private final int userId;
    private final LocationManager locationManager;

    public LocationTracker(FragmentActivity activity, int userId, LocationManager locationManager) {
        this.activity = activity;
        this.userId = userId;
        this.locationManager = locationManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            locationManager.removeUpdates(this);
            return;
        }
        if (location == null) {
            return;
        }
        Log.d("LocationTracker", "user " + userId + " at " + location.getLatitude()
                + "," + location.getLongitude() + " (" + location.getProvider() + ")");
    }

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
