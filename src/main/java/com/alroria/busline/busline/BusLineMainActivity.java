/*
 * Searches for a bus or subway line by keyword and, once that line's details arrive, opens
 * BusLineListActivity with them. A tap on the search button starts a POI search within a fixed
 * city. onGetPoiResult keeps the uids of line-type results in busLineIDList and calls
 * searchNextBusline, which requests details for the uid at busLineIndex. onGetBusLineResult then
 * collects the station titles, stores the result in MyApplication, starts the list screen with
 * both as extras and finishes this one. The search button stays disabled from the tap until a
 * no-result callback enables it again.
 */
package com.alroria.busline.busline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.alroria.base.MyApplication;
import com.alroria.smartcity.R;
import com.alroria.utils.Datum;
import com.alroria.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BusLineMainActivity extends Activity implements
        View.OnClickListener, OnGetPoiSearchResultListener, OnGetBusLineSearchResultListener {
    private EditText keyEt;

    private Button searchBtn;

    /**
     * Uids of line-type POIs from the latest search, in result order; busLineIndex is the position
     * of the next uid searchNextBusline will request.
     */
    private List<String> busLineIDList = new ArrayList<String>();
    private int busLineIndex = 0;

    // poi 搜索服务
    private PoiSearch mSearch = null;
    private BusLineSearch mBusLineSearch = null;

    private ImageView backIv;
    private ArrayList<String> busStation = new ArrayList<String>();
    private ListView lv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_line_main);
        initView();
    }

    /**
     * 初始化控件和变量
     */
    private void initView() {
        try {
            // 初始化搜索模块，注册搜索事件监听
            mSearch = PoiSearch.newInstance();
            mSearch.setOnGetPoiSearchResultListener(this);
            // Both search objects are released in onDestroy; their answers arrive asynchronously
            // through this activity's listener methods.
            mBusLineSearch = BusLineSearch.newInstance();
            mBusLineSearch.setOnGetBusLineSearchResultListener(this);

            try {
                // 输入的搜索关键字
                keyEt = findViewById(R.id.searchkey);

                // 关键字搜索按钮
                searchBtn = findViewById(R.id.search);
                searchBtn.setOnClickListener(this);

                // 返回键按钮
                backIv = findViewById(R.id.iv_back);
                backIv.setOnClickListener(this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按钮点击回调
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                try {
                    searchProcess();
                    // Disabled after the request is sent so repeated taps cannot start overlapping
                    // searches; onGetPoiResult or onGetBusLineResult enables it again when nothing
                    // is found.
                    searchBtn.setEnabled(false);


                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }

                break;
            case R.id.iv_back:            // 返回键点击处理
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 搜索关键字请求
     */
    public void searchProcess() {
        try {
            // Reset before each search so uids from an earlier keyword are never requested.
            busLineIDList.clear();
            busLineIndex = 0;
            // The trimmed input is appended to a fixed place-name prefix, so input with
            // surrounding spaces, such as a padded 5, becomes the prefix followed directly by 5.
            mSearch.searchInCity((new PoiCitySearchOption()).city("青岛市").keyword("莱西市" + keyEt.getText().toString().trim()));
            /**
             * 上面mSearch.searchInCity()这行语句，向网络发起请求，
             * 网络请求数据后，我们要想拿到数据，必须有一个回调接口
             * 也就是下面这个
             */
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void searchNextBusline(View v) {
        try {
            // Wraps to the first uid after the last one has been requested; with three uids,
            // successive calls request indices 0, 1, 2, then 0 again.
            if (busLineIndex >= busLineIDList.size()) {
                busLineIndex = 0;
            }
            // With an empty list nothing is sent and the index stays 0; it advances only after a
            // request goes out.
            if (busLineIndex >= 0 && busLineIndex < busLineIDList.size() && busLineIDList.size() > 0) {
                mBusLineSearch.searchBusLine((new BusLineSearchOption()).city("青岛市").uid(busLineIDList.get(busLineIndex)));
                busLineIndex++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        mSearch.destroy();
        mBusLineSearch.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        result.error.toString();
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            busLineIDList.clear();
            // Keeps bus and subway lines only; other places matching the keyword are dropped.
            for (PoiInfo poi : result.getAllPoi()) {
                if (poi.type == PoiInfo.POITYPE.BUS_LINE
                        || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {
                    busLineIDList.add(poi.uid);
                }
            }
            // The user is told and the button is enabled again here; the searchNextBusline call
            // below then sends nothing because the list is empty.
            if (busLineIDList.size() == 0) {
                Toast.makeText(this, "抱歉，未查询到该线路", Toast.LENGTH_LONG).show();
                searchBtn.setEnabled(true);
            }
            searchNextBusline(null);
        } else {
            Toast.makeText(this, "抱歉，未查询到结果", Toast.LENGTH_LONG).show();
            searchBtn.setEnabled(true);
        }


    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onGetBusLineResult(BusLineResult result) {
        try {
            /**
             * 错误类型定位
             */
            String errorCode = result.error.toString();
            Log.i("errorCode", "定位结果: " + errorCode);

            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Kept in MyApplication as well as passed as a parcelable extra.
                MyApplication.setResult(result);
                busStation.clear();
                // 获取站点名称
                for (int i = 0; i < result.getStations().size(); i++) {
                    busStation.add(result.getStations().get(i).getTitle());
                }
                Intent intent = new Intent(BusLineMainActivity.this, BusLineListActivity.class);
                Bundle bundle = new Bundle();
                // Keys must match those read in BusLineListActivity.initView.
                bundle.putParcelable("_result", result);
                bundle.putStringArrayList("_busStation", busStation);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so pressing Back on the list
                // screen skips the search form.
                finish();
            } else {
                Toast.makeText(this, "抱歉，未查询到结果", Toast.LENGTH_LONG)
                        .show();
                searchBtn.setEnabled(true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
