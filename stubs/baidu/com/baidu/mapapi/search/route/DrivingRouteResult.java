// Stand-in of the Baidu map SDK (not served by any registry here): never produced by this stand-in.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
