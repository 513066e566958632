// Stand-in of the Baidu location SDK (not served by any registry here): a fix as LocationClient hands it over.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;

    private double latitude, longitude;
    private float radius;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }
}
