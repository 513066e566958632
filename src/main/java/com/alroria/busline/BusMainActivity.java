/*
 * Shows the bus entry screen and opens either the line query screen or the route planning screen,
 * depending on which of its two tiles is tapped. ButterKnife fills the two layout fields and wires
 * onClick to both tile ids.
 */
package com.alroria.busline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alroria.busline.busline.BusLineMainActivity;
import com.alroria.busline.busrouteplan.BusRoutePlanMainActivity;
import com.alroria.smartcity.R;
import com.alroria.utils.Datum;
import com.alroria.utils.Utils;

public class BusMainActivity extends Activity implements View.OnClickListener {
    @BindView(R.id.rl_line_query)
    RelativeLayout rlLineQuery;
    @BindView(R.id.rl_bus_plan)
    RelativeLayout rlBusPlan;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_main);
        // Must come after setContentView, because the @BindView and @OnClick ids are looked up in
        // the content view that was just set.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.rl_line_query, R.id.rl_bus_plan})
    public void onClick(View view) {
        // Any id other than the two tiles falls to default and does nothing.
        switch (view.getId()) {
            case R.id.rl_line_query:
                startActivity(new Intent(BusMainActivity.this, BusLineMainActivity.class));
                break;
            case R.id.rl_bus_plan:
                startActivity(new Intent(BusMainActivity.this, BusRoutePlanMainActivity.class));
                break;
            default:
                break;
        }
    }
}
