// Stand-in of the Baidu map SDK (not served by any registry here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    /** 把地图中心移到该点 */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(new MapStatus(latLng));
    }
}
