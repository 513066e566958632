// Stand-in of the Baidu location SDK (not served by any registry here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
