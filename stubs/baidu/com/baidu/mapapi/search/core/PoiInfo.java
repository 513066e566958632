// Stand-in of the Baidu map SDK (not served by any registry here): one place found by the POI search.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public enum POITYPE {
        BUS_STATION, BUS_LINE, SUBWAY_LINE
    }

    public String name;
    public String uid;
    public POITYPE type;
}
