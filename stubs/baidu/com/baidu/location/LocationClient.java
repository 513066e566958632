// Stand-in of the Baidu location SDK (not served by any registry here; the real one needs a GPS device):
// takes Android's LocationManager GPS fixes, every scan span, and hands them on as BDLocations until stop(); when
// GPS is turned off it hands on a failed fix, as the SDK does when it has no way to locate.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    private final LocationListener fixes = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            BDLocation location = new BDLocation();
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
            location.setRadius(fix.getAccuracy());
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            BDLocation location = new BDLocation();
            location.setLocType(BDLocation.TypeCriteriaException);
            location.setLatitude(Double.MIN_VALUE);
            location.setLongitude(Double.MIN_VALUE);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, fixes, Looper.getMainLooper());
    }

    public void stop() {
        manager().removeUpdates(fixes);
    }
}
