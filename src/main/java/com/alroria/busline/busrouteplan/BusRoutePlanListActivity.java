/*
 * Runs transit route searches between two endpoints and turns each returned route line into a
 * summary row and a list of step instructions for BusRouteAdapter. onCreate reads the endpoint
 * names and optional coordinates from the intent and then starts up to three searches, and results
 * come back through onGetTransitRouteResult. On success, that callback appends to routeResult and
 * routeStepLists and installs a new adapter. The lists are created once and never cleared, so
 * routes from every successful callback accumulate in the same list. The search object is released
 * in onDestroy.
 */
package com.alroria.busline.busrouteplan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.alroria.base.MyApplication;
import com.alroria.smartcity.R;
import com.alroria.utils.Datum;
import com.alroria.utils.Utils;

import java.util.ArrayList;

public class BusRoutePlanListActivity extends Activity implements OnGetRoutePlanResultListener {
    /**
     * Counts ambiguous-address callbacks; a hint toast shows each time it reaches two, and the
     * count then restarts at zero.
     */
    private int ambiguousCount;
    private String startNodeStr, endNodeStr;
    private double startLocationLat, startLocationLon, endLocationLat, endLocationLon;
    private ListView routeResultLv;
    private LatLng myStartLocationLatLng, myEndLocationLatLng;
    private ArrayList<ArrayList<String>> routeStepLists;
    private ArrayList<String> currentRouteSteps, routeResult;
    private BusRouteAdapter busRouteAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, Datum.getNormalActivityStatusBarColor());
        setContentView(R.layout.activity_bus_route_plan_list);
        initView();
        /**
         * 百度地图提供的搜索公交路径服务
         * 起止点可以设置为地点和坐标
         */
        searchProcess();
    }

    private void initView() {
        ImageView backIv = findViewById(R.id.iv_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        routeResultLv = findViewById(R.id.lv_routeResult);
        startNodeStr = getIntent().getStringExtra("startNode");
        endNodeStr = getIntent().getStringExtra("endNode");
        // -1 is the default when an extra is absent, and it is the value searchProcess treats as
        // having no coordinate.
        startLocationLat = getIntent().getDoubleExtra("myStartAddressLat", -1);
        startLocationLon = getIntent().getDoubleExtra("myStartAddressLon", -1);
        endLocationLat = getIntent().getDoubleExtra("myEndAddressLat", -1);
        endLocationLon = getIntent().getDoubleExtra("myEndAddressLon", -1);
        routeResult = new ArrayList<>();
        routeStepLists = new ArrayList<>();
    }

    /**
     * Assigned in searchProcess and destroyed in onDestroy.
     */
    RoutePlanSearch mSearch = null;
    /**
     * 搜索发起，使用百度地图提供的搜索
     * 起点和终点按名称在青岛市内搜索
     *
     * 如果传入了定位坐标（用户输入“我的位置”），则另外采用定位到的地址坐标搜索公交路线，
     * 最后总是以起终点名称搜索一次
     */
    private void searchProcess() {
        /**
         * STEP 1: 发起检索请求
         */
        PlanNode stNode = PlanNode.withCityNameAndPlaceName("青岛", startNodeStr);
        PlanNode enNode = PlanNode.withCityNameAndPlaceName("青岛", endNodeStr);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        // A coordinate counts only when both parts differ from -1; a start coordinate is paired
        // with the named end.
        if (startLocationLat != -1 && startLocationLon != -1) {
            myStartLocationLatLng = new LatLng(startLocationLat, startLocationLon);
            PlanNode locationNode = PlanNode.withLocation(myStartLocationLatLng);
            mSearch.transitSearch(new TransitRoutePlanOption().from(locationNode).city("青岛").to(enNode));
        }
        // An end coordinate is paired with the named start, so with both coordinates set three
        // searches run, none of them from coordinate to coordinate.
        if (endLocationLat != -1 && endLocationLon != -1) {
            myEndLocationLatLng = new LatLng(endLocationLat, endLocationLon);
            PlanNode locationNode = PlanNode.withLocation(myEndLocationLatLng);
            mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city("青岛").to(locationNode));
        }
        // The name-to-name search runs in every case, whether or not any coordinates were given.
        mSearch.transitSearch(new TransitRoutePlanOption().from(stNode).city("青岛").to(enNode));
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        // A null result only shows a toast and returns, leaving the list as it was.
        if (transitRouteResult == null) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            Log.i("bus", "起点: " + startNodeStr + "  终点：" + endNodeStr + "  定位失败，原因：未查询到结果");
            return;
        }
        SearchResult.ERRORNO error = transitRouteResult.error;
        if (error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
        } else if (error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {//起终点模糊
            //起终点模糊两次，提示用户输入详细地址
            transitRouteResult.getSuggestAddrInfo();
            ambiguousCount ++;
            // The toast appears on the second ambiguous reply counted since the last reset,
            // whichever of the searches produced them.
            if (ambiguousCount == 2) {
                Toast.makeText(this, "起点或终点模糊，请输入详细查询地址", Toast.LENGTH_LONG).show();
                ambiguousCount = 0;
            }
            Log.i("bus", "起点: " + startNodeStr + "  终点：" + endNodeStr + "  定位失败，原因：起终点模糊");
        } else if (error == SearchResult.ERRORNO.NO_ERROR) {//正常返回了路线，进行一些逻辑处理
            int distance;
            int duration;
            double distanceKm;
            String timeStr;
            // Stores the whole result in the application object before the rows are built.
            MyApplication.setResult1(transitRouteResult);
            for (int i = 0; i < transitRouteResult.getRouteLines().size(); i++) {
                //遍历每条公交路线，计算距离（公里）和耗时
                distance = transitRouteResult.getRouteLines().get(i).getDistance();
                // Rounds metres to kilometres with one decimal: 12345 m gives 123.45, which rounds
                // to 123 and then becomes 12.3 km.
                distanceKm = Math.round(distance / 100.0) / 10.0;
                duration = transitRouteResult.getRouteLines().get(i).getDuration();
                // Integer division chooses the format: 1500 s has 0 hours and shows 25 minutes,
                // while 4500 s shows 1 hour and (4500 % 3600) / 60 = 15 minutes. Seconds are
                // dropped, so a route under 60 s shows 0 minutes.
                if (duration / 3600 == 0) {
                    timeStr = duration / 60 + "分钟";
                } else {
                    timeStr = duration / 3600 + "小时" + ((duration % 3600) / 60) + "分钟";
                }
                //获取多条路线的名称，并添加进ListView的数据源
                String firstInstruction = "", lastInstruction = "";
                // Takes the vehicle title of the first riding step, then scans backwards for the
                // last riding step. If no step contains "乘坐", both titles stay empty.
                for (int j = 0; j < transitRouteResult.getRouteLines().get(i).getAllStep().size(); j++) {
                    String instructions = transitRouteResult.getRouteLines().get(i).getAllStep().get(j).getInstructions();
                    if (instructions.contains("乘坐")) {
                        firstInstruction = transitRouteResult.getRouteLines().get(i).getAllStep().get(j).getVehicleInfo().getTitle();
                        // The backward scan starts at the last step and stops at the first riding
                        // step it meets, which at worst is step j itself, so lastInstruction is
                        // set whenever firstInstruction is.
                        for (int k = 0; k < transitRouteResult.getRouteLines().get(i).getAllStep().size(); k++) {
                            instructions = transitRouteResult.getRouteLines().get(i).getAllStep().get(
                                    transitRouteResult.getRouteLines().get(i).getAllStep().size() - 1 - k).getInstructions();
                            if (instructions.contains("乘坐")) {
                                lastInstruction = transitRouteResult.getRouteLines().get(i).getAllStep().get(
                                        transitRouteResult.getRouteLines().get(i).getAllStep().size() - 1 - k).getVehicleInfo().getTitle();
                                break;
                            }
                        }
                        break;
                    }
                }

                // A route with one vehicle, or with the same vehicle title at both ends, shows a
                // single title instead of a first→last pair.
                if (firstInstruction.equals(lastInstruction)) {
                    routeResult.add(firstInstruction + "\n大约需要:" + timeStr + "\n距离大约为:" + distanceKm + "公里");
                } else {
                    routeResult.add(firstInstruction + "→" + lastInstruction + "\n大约需要:" + timeStr + "\n距离大约:" + distanceKm + "公里");
                }

                //获取每个子Item点击后 显示的详情
                currentRouteSteps = new ArrayList<>();
                for (int x = 0; x < transitRouteResult.getRouteLines().get(i).getAllStep().size(); x++) {
                    currentRouteSteps.add(transitRouteResult.getRouteLines().get(i).getAllStep().get(x).getInstructions());
                }
                routeStepLists.add(currentRouteSteps);
            }


            Log.i("bus", "起点: " + startNodeStr + "  终点：" + endNodeStr + "  定位成功");
            // A new adapter is built on each successful callback over the same growing lists, so
            // the view shows all routes gathered so far.
            busRouteAdapter = new BusRouteAdapter(this, routeResult, routeStepLists);
            routeResultLv.setAdapter(busRouteAdapter);
        }
    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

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
        // The null check covers destruction before searchProcess has assigned the search object.
        if (mSearch != null) {
            mSearch.destroy();
        }
        super.onDestroy();
    }
}
