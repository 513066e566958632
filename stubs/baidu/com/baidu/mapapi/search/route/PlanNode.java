// Stand-in of the Baidu map SDK (not served by any registry here): a start or end, by place name or by location.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
    private final String name;
    private final LatLng location;

    private PlanNode(String name, LatLng location) {
        this.name = name;
        this.location = location;
    }

    public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
        return new PlanNode(placeName, null);
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(null, location);
    }

    public String getName() {
        return name;
    }

    public LatLng getLocation() {
        return location;
    }
}
