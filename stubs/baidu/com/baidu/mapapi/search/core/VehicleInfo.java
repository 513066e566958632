// Stand-in of the Baidu map SDK (not served by any registry here): the vehicle of a ride step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
    private final String title;

    public VehicleInfo(String title) {
        this.title = title;
    }

    /** 线路名称，如 "3路" */
    public String getTitle() {
        return title;
    }
}
