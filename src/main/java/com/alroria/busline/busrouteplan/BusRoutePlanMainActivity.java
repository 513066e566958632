/*
 * Collects start and end place names, normalises them, and opens BusRoutePlanListActivity with
 * them. Coordinates are added for any field whose text is exactly the current-location phrase. A
 * LocationClient is started in onCreate, and its listener keeps overwriting myAddressLat and
 * myAddressLon, so a search passes the last good fix, or -1 if none has arrived yet. The swap icon
 * exchanges the two fields, and onDestroy stops the client.
 */
package com.alroria.busline.busrouteplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alroria.smartcity.R;
import com.alroria.utils.Datum;
import com.alroria.utils.Utils;

/**
 * 点击 查找路径 按钮，以用户输入为准进行查询：
 *      如果 起始地 输入为 我的位置，则 起始点 为locationClient定位的地址，
 *      如果 起始地 包含 汽车站，则统一为 “莱西汽车站”，
 *      否则在起始地前面加上 “莱西市” （例如 莱西市火车北站），已包含则不加。
 *
 *      终点地址 与起点采用相同的方式。
 */
public class BusRoutePlanMainActivity extends Activity implements View.OnClickListener {
    private EditText startEt, endEt;
    /**
     * Updated by the location listener. Both values are -1, the marker the list screen checks for,
     * until the first fix arrives.
     */
    private double myAddressLat = -1, myAddressLon = -1;
    private LocationClient mLocClient;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_route_plan_main);
        startEt = findViewById(R.id.start);
        // The start field is prefilled with the phrase that selects the current location, so a
        // search left at its default starts from the device position.
        startEt.setText("我的位置");
        endEt = findViewById(R.id.end);
        Button searchBtn = findViewById(R.id.search);
        ImageView backIv = findViewById(R.id.iv_back);
        ImageView changeIv = findViewById(R.id.iv_change);
        searchBtn.setOnClickListener(this);
        backIv.setOnClickListener(this);
        changeIv.setOnClickListener(this);

        //定位，开始获取当前位置的地理信息
        location();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.search://搜索路径
                //用户输入 起点 和 终点
                String startNode = startEt.getText().toString().trim();
                String endNode = endEt.getText().toString().trim();
                // Input is trimmed first, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(startNode) || TextUtils.isEmpty(endNode)) {
                    Toast.makeText(this, "请输入完整信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent = new Intent(BusRoutePlanMainActivity.this, BusRoutePlanListActivity.class);
                /**
                 * 如果输入的地理位置为 “我的位置”，则使用定位获得的地址信息进行路径规划
                 * 如果包含“汽车站”，则统一为“莱西汽车站”；否则在前面补上“莱西市”
                 */
                if (startNode.equals("我的位置")) {
                    intent.putExtra("myStartAddressLat", myAddressLat);
                    intent.putExtra("myStartAddressLon", myAddressLon);
                    // The phrase itself is still sent as the node name, because the list screen
                    // runs a search by name in every case, and the coordinates may still be -1
                    // here.
                    intent.putExtra("startNode", startNode);
                } else if (startNode.contains("汽车站")){
                     startNode = "莱西汽车站";
                    intent.putExtra("startNode", startNode);
                } else if (startNode.contains("莱西市")) {
                    intent.putExtra("startNode", startNode);
                } else {
                    // Names without the city prefix get it prepended, so an input X becomes the
                    // prefix followed by X; names already containing the prefix anywhere are sent
                    // unchanged.
                    startNode = "莱西市" + startNode;
                    intent.putExtra("startNode", startNode);
                }
                // The end field follows the same rules independently of the start, so both fields
                // may use the location phrase and then carry the same coordinates.
                if (endNode.equals("我的位置")) {
                    intent.putExtra("myEndAddressLat", myAddressLat);
                    intent.putExtra("myEndAddressLon", myAddressLon);
                    intent.putExtra("endNode", endNode);
                } else if (endNode.contains("汽车站")) {
                    endNode = "莱西汽车站";
                    intent.putExtra("endNode", endNode);
                } else if (endNode.contains("莱西市")) {
                    intent.putExtra("endNode", endNode);
                } else {
                    endNode = "莱西市" + endNode;
                    intent.putExtra("endNode", endNode);
                }
                startActivity(intent);
                break;
            case R.id.iv_change:
                /**
                 * 将 起点 和 终点 的输入交换
                 */
                String startText = startEt.getText().toString().trim();
                String endText = endEt.getText().toString().trim();
                startEt.setText(endText);
                endEt.setText(startText);
                break;
        }
    }

    /**
     * 定位 方法
     * 百度地图提供的工具类
     *
     */
    private void location() {
        MyLocationListenner myListener = new MyLocationListenner();
        // The client is kept in a field so onDestroy can stop it, and it is built on the
        // application context.
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 1000 ms requests a new fix every second while the client runs, and each
        // good fix overwrites the stored coordinates.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 定位 监听方法
     * 百度地图提供的工具类
     *
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null or failed fix leaves the previous coordinates in place.
            if (location == null || location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation)
                return;

            // Only the latest fix is kept, in the bd09ll coordinate type set in the options.
            myAddressLat = location.getLatitude();
            myAddressLon = location.getLongitude();

            Log.i("tttt","当前位置的地理信息为:经度： " + myAddressLon + "  纬度：" + myAddressLat);
        }
    }

    @Override
    protected void onDestroy() {
        // This stops the location fixes with the screen.
        mLocClient.stop();
        super.onDestroy();
    }

}
