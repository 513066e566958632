/*
 * Drives the bus menu, line search, stop list and line map screens end to end. Helpers type into
 * the search screen and flush the main looper so the asynchronous search result is delivered.
 * Tests then follow the Intent each screen starts into the next activity and read its views and
 * list rows. Location fixes are injected through the shadow LocationManager to test nearest-stop
 * marking and that the stop list stops getting fixes once destroyed.
 */
package com.alroria.busline;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.alroria.busline.busline.BusLineListActivity;
import com.alroria.busline.busline.BusLineMainActivity;
import com.alroria.busline.busline.BusLineMapActivity;
import com.alroria.busline.busrouteplan.BusRoutePlanMainActivity;
import com.alroria.smartcity.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 公交菜单，线路查询 */
@RunWith(RobolectricTestRunner.class)
public class BusLineTest {

    /**
     * Pops the next started Intent from the activity's shadow queue, so each call consumes one
     * entry.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 在查询页输入线路名并查询，等待异步的检索结果 */
    private static BusLineMainActivity search(String key) {
        BusLineMainActivity a = Robolectric.setupActivity(BusLineMainActivity.class);
        ((TextView) a.findViewById(R.id.searchkey)).setText(key);
        a.findViewById(R.id.search).performClick();
        // The button must already be disabled right after the click, before any result arrives.
        assertTrue(!a.findViewById(R.id.search).isEnabled());
        // Runs the queued result callback; without it the screen would still be waiting.
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading attached children, since the
     * list is never laid out here.
     */
    private static String row(ListView lv, int i) {
        return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
    }

    @Test
    public void menuOpensBothScreens() {
        BusMainActivity a = Robolectric.setupActivity(BusMainActivity.class);
        a.findViewById(R.id.rl_line_query).performClick();
        assertEquals(BusLineMainActivity.class.getName(), next(a).getComponent().getClassName());
        ShadowLooper.idleMainLooper();   // ButterKnife 的点击去抖在下一轮才放开
        a.findViewById(R.id.rl_bus_plan).performClick();
        // Runs the second click's queued work before next reads the started Intent.
        ShadowLooper.idleMainLooper();
        assertEquals(BusRoutePlanMainActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void lineNameShowsStopsFaresHoursAndNearestStop() {
        BusLineMainActivity a = search("1路");
        // A search that finds the line closes the query screen as it opens the stop list.
        assertTrue(a.isFinishing());
        Intent intent = next(a);
        assertEquals(BusLineListActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<BusLineListActivity> controller = Robolectric.buildActivity(BusLineListActivity.class, intent).setup();
        BusLineListActivity list = controller.get();
        assertEquals("1路", text(list, R.id.tv_busLineName));
        assertEquals("1.0", text(list, R.id.tv_basePrice));
        assertEquals("2.0", text(list, R.id.tv_maxPrice));
        assertEquals("06:00", text(list, R.id.tv_startTime));
        assertEquals("18:30", text(list, R.id.tv_endTime));
        ListView lv = list.findViewById(R.id.lv_busline);
        // The line has six stops in the server data, and row 0 is the first of them.
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("莱西汽车站", row(lv, 0));

        // 定位到离 "市政府" 约 100 米处：该站标为最近
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.8859);
        fix.setLongitude(120.5150);
        fix.setTime(System.currentTimeMillis());
        shadowOf(list.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Only the stop nearest the fix gets the suffix; the row before it stays plain.
        assertEquals("市政府(离我最近)", row(lv, 2));
        assertEquals("威海路", row(lv, 1));

        // 关闭站点列表后的定位不再送到这里
        controller.pause().stop().destroy();
        // Moves the clock past a minute and gives the new fix fresh wall and elapsed times, so a
        // stale timestamp cannot be why the fix is not used.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        fix.setLatitude(36.8760);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(list.getSystemService(LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // After destroy the adapter has no rows, and the later fix does not fill it again.
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void unknownLineGivesMessage() {
        BusLineMainActivity a = search("汽车站");   // 只有站点，没有线路
        assertEquals("抱歉，未查询到该线路", ShadowToast.getTextOfLatestToast());
        // A search that fails turns the button back on.
        assertTrue(a.findViewById(R.id.search).isEnabled());
        search("99路");                            // 什么都没有
        // A name matching no line and no stop gets a different message from one matching only a
        // stop.
        assertEquals("抱歉，未查询到结果", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineMapShowsStopsCentredOnTappedStop() {
        search("3路");
        // position 2 indexes the stop list produced by the last search, here a list for the third
        // line.
        BusLineMapActivity map = Robolectric.buildActivity(BusLineMapActivity.class,
                new Intent().putExtra("position", 2)).setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        assertEquals(7, baiduMap.getOverlays().size());   // 6 个站名 + 连线
        TextOptions third = (TextOptions) baiduMap.getOverlays().get(2);
        assertEquals("市政府", third.getText());
        // The camera centres on the tapped stop's label position.
        assertEquals(third.getPosition(), baiduMap.getMapStatus().target);
    }
}
