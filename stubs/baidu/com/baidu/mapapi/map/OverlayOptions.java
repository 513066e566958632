// Stand-in of the Baidu map SDK (not served by any registry here): what can be put on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
