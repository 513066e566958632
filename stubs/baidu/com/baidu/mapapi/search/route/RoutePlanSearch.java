// Stand-in of the Baidu map SDK (not served by any registry here; its search needs Baidu's servers): plans transit
// routes on the lines of BusData (no transfers) and answers later on the main looper, as the real search does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusData;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean transitSearch(final TransitRoutePlanOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the option's start and end are read and its city name is ignored, whereas
                // the Baidu SDK plans the route within that city.
                listener.onGetTransitRouteResult(plan(option.mFrom, option.mTo));
            }
        });
        return true;
    }

    /**
     * 起终点各取一个站（地名取名称相符的站，坐标取最近的站），每条经过这两站的线路（两个方向都行）是一条路线：
     * 步行到起点站，乘车，步行到终点。
     */
    private static TransitRouteResult plan(PlanNode from, PlanNode to) {
        TransitRouteResult result = new TransitRouteResult();
        Map<String, LatLng> stops = BusData.stops();
        String a = stopOf(stops, from), b = stopOf(stops, to);
        if (a == null || b == null) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR;
            return result;
        }
        LatLng start = from.getLocation() != null ? from.getLocation() : stops.get(a);
        LatLng end = to.getLocation() != null ? to.getLocation() : stops.get(b);
        for (BusLineResult line : BusData.lines()) {
            List<String> names = new ArrayList<>();
            for (BusLineResult.BusStation station : line.getStations()) {
                names.add(station.getTitle());
            }
            int i = names.indexOf(a), j = names.indexOf(b);
            if (i < 0 || j < 0 || i == j) {
                continue;
            }
            List<LatLng> ride = new ArrayList<>();
            for (int k = i, step = Integer.signum(j - i); k != j + step; k += step) {
                ride.add(line.getStations().get(k).getLocation());
            }
            TransitRouteLine route = new TransitRouteLine();
            route.addStep("到达" + a, null, Arrays.asList(start, stops.get(a)));
            route.addStep("乘坐" + line.getBusLineName() + "，经过" + (ride.size() - 1) + "站，到达" + b,
                    new VehicleInfo(line.getBusLineName()), ride);
            route.addStep("到达终点", null, Arrays.asList(stops.get(b), end));
            result.routeLines.add(route);
        }
        if (result.routeLines.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return result;
    }

    private static String stopOf(Map<String, LatLng> stops, PlanNode node) {
        if (node.getLocation() == null) {
            List<String> found = BusData.find(stops.keySet(), node.getName());
            return found.isEmpty() ? null : found.get(0);
        }
        String nearest = null;
        for (String stop : stops.keySet()) {
            if (nearest == null || DistanceUtil.getDistance(node.getLocation(), stops.get(stop))
                    < DistanceUtil.getDistance(node.getLocation(), stops.get(nearest))) {
                nearest = stop;
            }
        }
        return nearest;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
