// Stand-in of the Baidu map SDK (not served by any registry here; its map is a native renderer): a plain View
// holding a BaiduMap that keeps what is put on it and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }
}
