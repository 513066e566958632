// Stand-in of the Baidu map SDK (not served by any registry here): the map's state, here only its centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public final LatLng target;

    MapStatus(LatLng target) {
        this.target = target;
    }
}
