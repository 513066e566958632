/*
 * Shows one bus line's name, fare range, first and last departure times and its stations, and
 * labels the station near the device's location. onCreate runs initView, which reads the line
 * result and station names from the launching Intent. Then showSearchResult fills the views, and
 * location starts Baidu location updates. Each update is checked against the line's stations, and
 * the first one within range is relabelled in busStation, the list backing the adapter. Tapping a
 * station or the map icon opens BusLineMapActivity.
 */
package com.alroria.busline.busline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.alroria.smartcity.R;
import com.alroria.utils.Datum;
import com.alroria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusLineListActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView lvSiteName;
    /**
     * Backs the adapter directly, and its indices match result.getStations() because
     * BusLineMainActivity built it in station order; the location listener relies on both.
     */
    private List<String> busStation = new ArrayList<String>();
    public BusLineResult result;

    private TextView busLineNameTv;     // 公交路线名称
    private TextView basePriceTv;       // 基础票价
    private TextView maxPriceTv;        // 最高票价
    private TextView startTimeTv;       // 起始车时间
    private TextView endTimeTv;         // 结束车时间
    private ImageView backIv;           // 返回键
    private ImageView showMapIv;        // 查看地图按钮

    private BusLineAdapter busLineAdapter;

    private LocationClient mLocClient;
    private LocationClientOption option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_line_list);
        initView();
        // Order matters: initView must set result and busStation first, and location runs last
        // because its fixes call busLineAdapter.notifyDataSetChanged.
        showSearchResult(result);
        location();
    }

    private void initView() {
        try {

            lvSiteName = findViewById(R.id.lv_busline);//站点显示
            lvSiteName.setOnItemClickListener(this);

            busLineNameTv = findViewById(R.id.tv_busLineName);
            basePriceTv = findViewById(R.id.tv_basePrice);
            maxPriceTv = findViewById(R.id.tv_maxPrice);
            startTimeTv = findViewById(R.id.tv_startTime);
            endTimeTv = findViewById(R.id.tv_endTime);

            backIv = findViewById(R.id.iv_back);
            backIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusLineListActivity.this.finish();
                }
            });

            showMapIv = findViewById(R.id.iv_showMap);
            showMapIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BusLineListActivity.this, BusLineMapActivity.class);
                    startActivity(intent);
                }
            });

            Intent intent = getIntent();
            // Keys match those BusLineMainActivity puts into the bundle; if the extras are
            // missing, the exception is printed and result stays null.
            result = intent.getExtras().getParcelable("_result");
            busStation = intent.getExtras().getStringArrayList("_busStation");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示公交线路查询结果
     */
    public void showSearchResult(BusLineResult result) {
        try {

            busLineAdapter = new BusLineAdapter(this, busStation);
            lvSiteName.setAdapter(busLineAdapter);
            busLineNameTv.setText(result.getBusLineName());

            Float basePrice = result.getBasePrice();
            Float maxPrice = result.getMaxPrice();
            String bp = String.valueOf(basePrice);
            String mp = String.valueOf(maxPrice);
            basePriceTv.setText(bp);
            maxPriceTv.setText(mp);

            Date startTime = result.getStartTime();
            Date endTime = result.getEndTime();
            // Keeps only hour and minute in 24-hour form, so a line ending at 10:30 pm shows
            // 22:30.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String st = sdf.format(startTime);
            String et = sdf.format(endTime);
            startTimeTv.setText(st);
            endTimeTv.setText(et);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // This stops the location fixes and releases the station names and the line result with the screen.
        mLocClient.stop();
        busStation.clear();
        result = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the tapped row's index, which is also the station's index in the line
        // result.
        Intent intent = new Intent(BusLineListActivity.this,
                BusLineMapActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    /**
     * 百度地图定位
     */
    private void location() {
        // The listener receives a fix about every 60000 ms until onDestroy stops the client.
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        option = new LocationClientOption();
        option.setOpenGps(true); //打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll"); //设置坐标类型
        option.setScanSpan(60000); //60秒更新1次位置
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // 设置附近过滤半径为300米
                location.setRadius(300f);
                // The radius is overwritten on the fix and read back, so the match distance is the
                // 300 m just set rather than the fix's own accuracy.
                Float locRadius = location.getRadius();

                double locLat = location.getLatitude();
                double locLon = location.getLongitude();
                // Stations are checked in route order and the loop returns at the first match, so
                // at most one station is labelled per fix. With stations 250 m and 120 m away in
                // that order, the 250 m one is labelled.
                for (int i = 0; i < result.getStations().size(); i++) {
                    LatLng staLatLng = result.getStations().get(i).getLocation();
                    LatLng locLatLng = new LatLng(locLat, locLon);
                    double distance = DistanceUtil.getDistance(staLatLng, locLatLng);
                    if (distance <= locRadius) {
                        // The label is built from the station title, not from the current entry,
                        // so repeated matches do not stack the suffix.
                        busStation.set(i, result.getStations().get(i).getTitle() + "(离我最近)");
                        busLineAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
