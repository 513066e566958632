// Stand-in of the Baidu map SDK (not served by any registry here; its search needs Baidu's servers): this class
// plays those servers, reading the bus lines of 莱西市 from the resource laixi_bus.json (stubs/data).
package com.baidu.mapapi.search.busline;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and parses laixi_bus.json afresh on every call, so lines() reads it twice, once through
 * stops(). A missing or malformed file throws a RuntimeException, whereas the SDK's searches
 * report failure in the result's error field.
 */
public class BusData {
    private static JSONObject load() throws Exception {
        try (InputStream in = BusData.class.getClassLoader().getResourceAsStream("laixi_bus.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** 所有站点：名称 -> 坐标，按文件中的顺序 */
    public static Map<String, LatLng> stops() {
        try {
            JSONObject all = load().getJSONObject("stops");
            Map<String, LatLng> stops = new LinkedHashMap<>();
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray point = all.getJSONArray(name);
                stops.put(name, new LatLng(point.getDouble(0), point.getDouble(1)));
            }
            return stops;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 所有线路，每条都是一个完整的查询结果 */
    public static List<BusLineResult> lines() {
        try {
            Map<String, LatLng> stops = stops();
            JSONArray all = load().getJSONArray("lines");
            SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
            List<BusLineResult> lines = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                BusLineResult line = new BusLineResult();
                line.uid = o.getString("uid");
                line.busLineName = o.getString("name");
                line.basePrice = (float) o.getDouble("basePrice");
                line.maxPrice = (float) o.getDouble("maxPrice");
                line.startTime = hm.parse(o.getString("startTime"));
                line.endTime = hm.parse(o.getString("endTime"));
                JSONArray names = o.getJSONArray("stops");
                for (int j = 0; j < names.length(); j++) {
                    line.stations.add(new BusLineResult.BusStation(names.getString(j), stops.get(names.getString(j))));
                }
                lines.add(line);
            }
            return lines;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 名称与关键字相符的那些：去掉关键字开头的 "莱西市" 后，名称包含剩下的部分（不能为空），完全相同的排在最前，
     * 如 "莱西市3路" 找到 "3路" 和 "13路"，"莱西市医院" 找到 "人民医院"。
     */
    public static List<String> find(Collection<String> names, String keyword) {
        String key = (keyword.startsWith("莱西市") ? keyword.substring(3) : keyword).trim();
        List<String> found = new ArrayList<>();
        for (String name : names) {
            if (!key.isEmpty() && name.contains(key)) {
                found.add(name.equals(key) ? 0 : found.size(), name);
            }
        }
        return found;
    }
}
