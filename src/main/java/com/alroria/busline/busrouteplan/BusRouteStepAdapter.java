/*
 * Array adapter over one inner list of stepLists, chosen by position, showing each step text in
 * tv_routeStep of an item_routestep row.
 */
package com.alroria.busline.busrouteplan;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alroria.smartcity.R;

import java.util.ArrayList;

/**
 * 一条路线的各个步骤（步行、乘车），取 stepLists 中第 position 条
 */
public class BusRouteStepAdapter extends ArrayAdapter<String> {
    public BusRouteStepAdapter(Context context, ArrayList<ArrayList<String>> stepLists, int position) {
        super(context, R.layout.item_routestep, R.id.tv_routeStep, stepLists.get(position));
    }
}
