// Stand-in of the Baidu map SDK (not served by any registry here): a text at a point of the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {
    private String text;
    private LatLng position;

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }
}
