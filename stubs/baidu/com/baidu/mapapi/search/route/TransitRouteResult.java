// Stand-in of the Baidu map SDK (not served by any registry here): the routes a transit search found.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {
    final List<TransitRouteLine> routeLines = new ArrayList<>();

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    /** 起终点模糊时的建议地址：此替身不给建议 */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
