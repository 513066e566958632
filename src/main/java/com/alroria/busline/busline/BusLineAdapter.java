/*
 * Array adapter that shows each station name in the tv_stationName text view of one item_busline
 * row.
 */
package com.alroria.busline.busline;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alroria.smartcity.R;

import java.util.List;

/**
 * 公交线路的站点列表，每行一个站名
 */
public class BusLineAdapter extends ArrayAdapter<String> {
    public BusLineAdapter(Context context, List<String> stations) {
        super(context, R.layout.item_busline, R.id.tv_stationName, stations);
    }
}
