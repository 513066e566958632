/*
 * Feeds a list of transit route summaries, one row per route, where tapping a row's header expands
 * its step list and collapses any other, and tapping its map icon opens a map screen for that
 * route. Row text comes from routeResults, and each row's nested step list gets a
 * BusRouteStepAdapter built from the whole routeSteps list plus the row position, so the two lists
 * must line up index for index.
 */
package com.alroria.busline.busrouteplan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroria.smartcity.R;

import java.util.ArrayList;

public class BusRouteAdapter extends BaseAdapter {
    private static class ViewHolder {
        private LinearLayout showArea, hideArea;
        private TextView routeResultTv;
        private ListViewNesting routeStepLv;
    }

    /**
     * Position of the single expanded row, or -1 when every row is collapsed; each row compares
     * its position against it on every redraw.
     */
    private int currentItem = -1;
    private Context mContext;
    private ArrayList<String> routeResults;
    private ArrayList<ArrayList<String>> routeSteps;

    public BusRouteAdapter(Context context, ArrayList<String> result, ArrayList<ArrayList<String>> stepList) {
        mContext = context;
        routeResults = result;
        routeSteps = stepList;
    }

    @Override
    public int getCount() {
        return routeResults.size();
    }

    @Override
    public Object getItem(int i) {
        return routeResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse the holder stored in the view's tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_routeresult, null);
            viewHolder = new ViewHolder();
            viewHolder.showArea = convertView.findViewById(R.id.layout_showArea);
            viewHolder.routeResultTv = convertView.findViewById(R.id.tv_routeResult);
            viewHolder.routeStepLv = convertView.findViewById(R.id.lv_routeStep);
            viewHolder.hideArea = convertView.findViewById(R.id.layout_hideArea);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position is stored on the header view because the click listener reads it back from
        // the view, and a recycled view can be rebound to a different position.
        viewHolder.showArea.setTag(position);
        viewHolder.routeResultTv.setText(routeResults.get(position));
        // A new step adapter is built on every bind, since a recycled row may have shown another
        // route's steps.
        BusRouteStepAdapter busRouteStepAdapter = new BusRouteStepAdapter(mContext, routeSteps, position);
        viewHolder.routeStepLv.setAdapter(busRouteStepAdapter);
        if (currentItem == position) {
            viewHolder.hideArea.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hideArea.setVisibility(View.GONE);
        }
        viewHolder.showArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int tag = (int) view.getTag();
                // Tapping the expanded row collapses it, and tapping any other row moves the
                // expansion there: with row 2 open, a tap on row 5 sets 5 and a tap on row 2 sets
                // -1.
                if (tag == currentItem) {
                    currentItem = -1;
                } else {
                    currentItem = tag;
                }
                // Redraws all visible rows, so the previously expanded row hides its area and the
                // new one shows its area.
                notifyDataSetChanged();
            }
        });
        ImageView mapIV = convertView.findViewById(R.id.iv_map);
        mapIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BusRoutePlanMapActivity.class);
                // The map screen receives only the route index, not the route data itself.
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
