// Stand-in of the Baidu map SDK (not served by any registry here): a named point of a line or route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
    private final String title;
    private final LatLng location;

    public RouteNode(String title, LatLng location) {
        this.title = title;
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getLocation() {
        return location;
    }
}
