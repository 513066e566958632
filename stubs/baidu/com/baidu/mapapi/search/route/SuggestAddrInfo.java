// Stand-in of the Baidu map SDK (not served by any registry here): this stand-in suggests no addresses.
package com.baidu.mapapi.search.route;

public class SuggestAddrInfo {
}
