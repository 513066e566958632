// Stand-in of the Baidu map SDK (not served by any registry here; its search needs Baidu's servers): looks the
// keyword up among the lines and stops of BusData and answers later on the main looper, as the real search does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.busline.BusData;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** 先线路后站点 */
    public boolean searchInCity(final PoiCitySearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The option's city is never read here, so every line and stop in BusData is
                // searched and only bus lines and stations are returned, whereas a Baidu SDK city
                // search is limited to the named city and returns places of every kind.
                PoiResult result = new PoiResult();
                List<BusLineResult> lines = BusData.lines();
                List<String> names = new ArrayList<>();
                for (BusLineResult line : lines) {
                    names.add(line.getBusLineName());
                }
                for (String name : BusData.find(names, option.mKeyword)) {
                    add(result, name, lines.get(names.indexOf(name)).getUid(), PoiInfo.POITYPE.BUS_LINE);
                }
                for (String stop : BusData.find(BusData.stops().keySet(), option.mKeyword)) {
                    add(result, stop, stop, PoiInfo.POITYPE.BUS_STATION);
                }
                if (result.pois.isEmpty()) {
                    result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                }
                listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    private static void add(PoiResult result, String name, String uid, PoiInfo.POITYPE type) {
        PoiInfo poi = new PoiInfo();
        poi.name = name;
        poi.uid = uid;
        poi.type = type;
        result.pois.add(poi);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
