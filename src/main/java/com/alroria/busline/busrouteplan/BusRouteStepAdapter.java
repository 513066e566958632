package com.alroria.busline.busrouteplan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alroria.smartcity.R;

import java.util.ArrayList;

/**
 * 一条路线的各个步骤（步行、乘车），取 stepLists 中第 position 条
 */
public class BusRouteStepAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> steps;

    public BusRouteStepAdapter(Context context, ArrayList<ArrayList<String>> stepLists, int position) {
        mContext = context;
        steps = stepLists.get(position);
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    @Override
    public Object getItem(int i) {
        return steps.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_routestep, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_routeStep)).setText(steps.get(position));
        return convertView;
    }
}
