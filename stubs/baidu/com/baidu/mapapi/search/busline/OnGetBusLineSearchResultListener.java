// Stand-in of the Baidu map SDK (not served by any registry here).
package com.baidu.mapapi.search.busline;

public interface OnGetBusLineSearchResultListener {
    void onGetBusLineResult(BusLineResult result);
}
