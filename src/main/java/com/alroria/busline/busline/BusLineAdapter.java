package com.alroria.busline.busline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alroria.smartcity.R;

import java.util.List;

/**
 * 公交线路的站点列表，每行一个站名
 */
public class BusLineAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> stations;

    public BusLineAdapter(Context context, List<String> stations) {
        mContext = context;
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int i) {
        return stations.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_busline, null);
        }
        TextView stationTv = (TextView) convertView.findViewById(R.id.tv_stationName);
        stationTv.setText(stations.get(position));
        return convertView;
    }
}
