// Stand-in of the Baidu map SDK (not served by any registry here; its map is a native renderer): keeps its
// overlays and its status (centre) instead of drawing them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(null);

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** 此替身独有：地图上已加的覆盖物 */
    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    public MapStatus getMapStatus() {
        return status;
    }
}
