/*
 * Draws one transit route from the stored route plan result: the way points of all its steps
 * joined into one polyline, with start and end labels, and the map centred on the start.
 */
package com.alroria.busline.busrouteplan;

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
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示最近一次路线规划结果中的第 "position" 条路线：全程连线、起点和终点，以起点为中心
 */
public class BusRoutePlanMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_route_plan_map);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        BaiduMap baiduMap = ((MapView) findViewById(R.id.bmapView)).getMap();
        // The position extra picks the route from getRouteLines, defaulting to the first; the
        // result must have been stored with MyApplication.setResult1 before this activity starts.
        TransitRouteLine route = MyApplication.getResult1().getRouteLines().get(getIntent().getIntExtra("position", 0));
        List<LatLng> points = new ArrayList<>();
        for (TransitRouteLine.TransitStep step : route.getAllStep()) {
            // Way points of consecutive steps are appended in step order, so the first point is
            // the route start and the last is its end, which the labels below rely on.
            points.addAll(step.getWayPoints());
        }
        baiduMap.addOverlay(new PolylineOptions().points(points));
        // points.get(0) throws if the steps together supply no way points.
        baiduMap.addOverlay(new TextOptions().text("起点").position(points.get(0)));
        baiduMap.addOverlay(new TextOptions().text("终点").position(points.get(points.size() - 1)));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(points.get(0)));
    }
}
