/*
 * Tests route planning. The planner screen turns typed place names into Intent extras, the result
 * list shows each route's steps with one detail area open at a time, and the map screen draws the
 * chosen route. plan types start and end, clicks search and returns whatever activity was started.
 * routes opens the result list with such an Intent and flushes the looper so the asynchronous
 * search result is shown. Injected location fixes cover "my location" as start or end.
 */
package com.alroria.busline;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alroria.busline.busrouteplan.BusRoutePlanListActivity;
import com.alroria.busline.busrouteplan.BusRoutePlanMainActivity;
import com.alroria.busline.busrouteplan.BusRoutePlanMapActivity;
import com.alroria.smartcity.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 路线规划 */
@RunWith(RobolectricTestRunner.class)
public class BusRoutePlanTest {

    /** 在规划页填入起终点并点查找，返回发出的 Intent（提示信息时为 null） */
    private static Intent plan(BusRoutePlanMainActivity a, String start, String end) {
        ((TextView) a.findViewById(R.id.start)).setText(start);
        ((TextView) a.findViewById(R.id.end)).setText(end);
        a.findViewById(R.id.search).performClick();
        // Returns null when the click only shows a message and starts nothing, since the shadow
        // queue is then empty.
        return shadowOf(a).getNextStartedActivity();
    }

    /** 打开路线列表并等待检索结果 */
    private static ListView routes(Intent intent) {
        BusRoutePlanListActivity a = Robolectric.buildActivity(BusRoutePlanListActivity.class, intent).setup().get();
        // Lets the search callback run and set the adapter; a search with no route leaves the
        // adapter null.
        ShadowLooper.idleMainLooper();
        return a.findViewById(R.id.lv_routeResult);
    }

    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Each route row holds its own nested step list, read through that list's adapter.
     */
    private static String step(View row, int i) {
        ListView steps = row.findViewById(R.id.lv_routeStep);
        return ((TextView) steps.getAdapter().getView(i, null, steps)).getText().toString();
    }

    @Test
    public void namesFollowTheRulesAndMyLocationSendsTheFix() {
        ActivityController<BusRoutePlanMainActivity> controller = Robolectric.buildActivity(BusRoutePlanMainActivity.class).setup();
        BusRoutePlanMainActivity a = controller.get();
        // Before any fix arrives, the start latitude extra is sent as -1.
        assertEquals(-1, plan(a, "我的位置", "火车北站").getDoubleExtra("myStartAddressLat", 0), 0);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.8700);
        fix.setLongitude(120.5010);
        fix.setTime(System.currentTimeMillis());
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // Once a fix is in, "my location" keeps its name and carries the fix's coordinates, while
        // a bare place name gets a prefix added.
        Intent intent = plan(a, "我的位置", "火车北站");
        assertEquals("我的位置", intent.getStringExtra("startNode"));
        assertEquals(36.8700, intent.getDoubleExtra("myStartAddressLat", 0), 1e-9);
        assertEquals("莱西市火车北站", intent.getStringExtra("endNode"));

        // The swap button exchanges the two fields, so the old end becomes the start and "my
        // location" at the end now sends the fix as end extras.
        a.findViewById(R.id.iv_change).performClick();
        intent = plan(a, ((TextView) a.findViewById(R.id.start)).getText().toString(), "我的位置");
        assertEquals("莱西市火车北站", intent.getStringExtra("startNode"));
        assertEquals(120.5010, intent.getDoubleExtra("myEndAddressLon", 0), 1e-9);

        // A start alias is mapped to a different stop name; a name that already has the prefix
        // passes through unchanged.
        intent = plan(a, "长途汽车站", "莱西市市政府");
        assertEquals("莱西汽车站", intent.getStringExtra("startNode"));
        assertEquals("莱西市市政府", intent.getStringExtra("endNode"));

        // A whitespace-only end counts as missing: nothing starts and a message is shown.
        assertNull(plan(a, "市政府", " "));
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());

        // 从定位处出发：步行到最近的站（莱西汽车站），乘坐1路；按名称 "我的位置" 的检索不出路线
        ListView lv = routes(plan(a, "我的位置", "火车北站"));
        assertEquals(1, lv.getAdapter().getCount());
        // The walking distance depends on the fix, so only its shape is checked.
        assertTrue(step(row(lv, 0), 0).matches("步行约\\d+米，到达莱西汽车站"));
        assertEquals("乘坐1路，经过5站，到达火车北站", step(row(lv, 0), 1));

        // 关掉GPS时的定位失败不改已有的位置；关闭规划页后不再定位
        LocationManager manager = a.getSystemService(LocationManager.class);
        // Turning GPS off must not overwrite the stored fix, so the next plan still sends the
        // earlier latitude.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertEquals(36.8700, plan(a, "我的位置", "火车北站").getDoubleExtra("myStartAddressLat", 0), 1e-9);
        controller.pause().stop().destroy();
        // Destroying the planner removes every location listener it registered.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void routesListExpandAndShowOnMap() {
        ListView lv = routes(new Intent().putExtra("startNode", "莱西市市政府").putExtra("endNode", "莱西市火车北站"));
        ListAdapter adapter = lv.getAdapter();
        // Two routes join these places: the first row's summary begins with its line name and an
        // estimated time, and the second rides the third line three stops.
        assertEquals(2, adapter.getCount());
        assertTrue(((TextView) row(lv, 0).findViewById(R.id.tv_routeResult)).getText().toString()
                .startsWith("1路\n大约需要:"));
        assertEquals("乘坐3路，经过3站，到达火车北站", step(row(lv, 1), 0));

        // Opening one row closes the other, and tapping an open row again closes it, so at most
        // one detail area is visible.
        row(lv, 0).findViewById(R.id.layout_showArea).performClick();
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.layout_hideArea).getVisibility());
        row(lv, 1).findViewById(R.id.layout_showArea).performClick();
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.layout_hideArea).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.layout_hideArea).getVisibility());
        row(lv, 1).findViewById(R.id.layout_showArea).performClick();
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.layout_hideArea).getVisibility());

        row(lv, 1).findViewById(R.id.iv_map).performClick();
        // The start made from inside a list row is read from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BusRoutePlanMapActivity.class.getName(), intent.getComponent().getClassName());
        BaiduMap map = ((MapView) Robolectric.buildActivity(BusRoutePlanMapActivity.class, intent).setup().get()
                .findViewById(R.id.bmapView)).getMap();
        // The first overlay is the route line, and the camera centres on its first point.
        PolylineOptions line = (PolylineOptions) map.getOverlays().get(0);
        assertEquals(4, line.getPoints().size());   // 3路 市政府 → 火车北站 的 4 个站
        assertEquals(line.getPoints().get(0), map.getMapStatus().target);
    }

    @Test
    public void returnTripRidesBackAndUnknownPlaceOrNoLineGivesNoRoute() {
        ListView lv = routes(new Intent().putExtra("startNode", "莱西市月湖公园").putExtra("endNode", "汽车站"));
        assertEquals(1, lv.getAdapter().getCount());
        // Travelling against the order the line lists its stops still gives a three-stop route.
        assertEquals("乘坐1路，经过3站，到达莱西汽车站", step(row(lv, 0), 0));

        // An unknown place and a place no line serves both leave the list with no adapter.
        assertNull(routes(new Intent().putExtra("startNode", "莱西市火星").putExtra("endNode", "莱西市火车北站"))
                .getAdapter());
        assertNull(routes(new Intent().putExtra("startNode", "莱西市姜山镇").putExtra("endNode", "莱西市火车北站"))
                .getAdapter());
    }
}
