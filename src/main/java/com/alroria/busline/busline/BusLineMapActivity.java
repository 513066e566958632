/*
 * Draws the stored bus line on the map: a text label at each station plus a polyline through all
 * station locations, then centres the map on the station chosen by the position extra.
 */
package com.alroria.busline.busline;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alroria.base.MyApplication;
import com.alroria.smartcity.R;
import com.alroria.utils.Datum;
import com.alroria.utils.Utils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示最近一次查询的公交线路：各站名称和连线，以点击的站（"position"，默认首站）为中心
 */
public class BusLineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_line_map);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BaiduMap baiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
        List<LatLng> points = new ArrayList<>();
        // Reads the result stored by MyApplication.setResult; each station adds its location to
        // the polyline points and one label overlay, so points keep station order.
        for (BusLineResult.BusStation station : MyApplication.getResult().getStations()) {
            points.add(station.getLocation());
            baiduMap.addOverlay(new TextOptions().text(station.getTitle()).position(station.getLocation()));
        }
        baiduMap.addOverlay(new PolylineOptions().points(points));
        // position indexes the same station list and defaults to 0, the first station; for example
        // position 2 centres on the third station, and an index at or past the station count
        // throws.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points.get(getIntent().getIntExtra("position", 0))));
    }
}
