// Stand-in of the Baidu map SDK (not served by any registry here; its search needs Baidu's servers): finds the
// line by uid in BusData and answers later on the main looper, as the real search does.
package com.baidu.mapapi.search.busline;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class BusLineSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetBusLineSearchResultListener listener;

    public static BusLineSearch newInstance() {
        return new BusLineSearch();
    }

    public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchBusLine(final BusLineSearchOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BusLineResult found = new BusLineResult();
                found.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                for (BusLineResult line : BusData.lines()) {
                    if (line.uid.equals(option.mUid)) {
                        found = line;
                    }
                }
                listener.onGetBusLineResult(found);
            }
        });
        return true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
