/*
 * Checks LocationActivity, the city and campus picker: the first-start redirect from
 * MainTabBarActivity, locating again on a tap, the hot-city grid and search. The chosen campus is
 * read back from CampusManager, and a position is supplied through the baidu.location system
 * property. Backend city data is changed in place before a pull refresh, to show that the grid
 * follows the server.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;

import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.LocationActivity;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.manager.CampusManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocationJobTest extends AppTestSupport {

    /** On a first start the app opens the city picker; picking a city and a campus stores it. */
    @Test
    public void firstStartPicksCityAndCampus() throws Exception {
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        // With no campus stored, home starts the picker as its next activity.
        Activity picker = launchNext(main);
        assertTrue(picker instanceof LocationActivity);

        tapText(picker, "北京");
        waitUntil("campus list", () -> screenText(picker).contains("北京大学"));
        tapText(picker, "北京大学");
        // The picker finishes once a campus is picked, and CampusManager then holds that campus's
        // id and name.
        waitUntil("campus switch", () -> picker.isFinishing());

        assertEquals("campus-pku", CampusManager.instance().getCampusId());
        assertEquals("北京大学", CampusManager.instance().getCampusName());
    }

    /** Without a position the row says so; a tap locates again and offers the campuses nearby. */
    @Test
    public void locatesOnRetryAndOffersNearCampuses() throws Exception {
        Activity picker = launch(LocationActivity.class);
        assertTrue(screenText(picker).contains("当前定位城市\n无法获取有效定位依据"));

        // The property is set only around the retry tap and cleared in finally, so other tests
        // still start with no position, as the first assertion above expects.
        System.setProperty("baidu.location", "31.2990;121.5015");
        try {
            tapText(picker, "无法获取有效定位依据");
            waitUntil("located city", () -> screenText(picker).contains("当前定位城市\n上海"));
        } finally {
            System.clearProperty("baidu.location");
        }
        // Once a city is located, the row offers 重新定位 to locate again.
        assertTrue(screenText(picker).contains("上海\n重新定位"));
        tap(findText(picker, "上海"));
        waitUntil("near campuses", () -> screenText(picker).contains("复旦大学(邯郸校区)"));
    }

    /** A refresh that brings one more hot city shows it in the hot-city grid. */
    @Test
    public void hotCityGridFollowsRefresh() throws Exception {
        Activity picker = launch(LocationActivity.class);
        assertNull(findText(picker.findViewById(R.id.hot_list), "杭州"));

        Map<String, Map<String, Object>> cities = backendData("cityById");
        // The backend's city map is changed in place, so the next request sees Hangzhou as a hot
        // city.
        cities.get("city-hz").put("hot", 3L);
        ((PullToRefreshBase<?>) picker.findViewById(R.id.list_container)).setRefreshing(true);
        // settle lets the refresh's request and redraw finish before the grid is read.
        settle();
        assertTrue(findText(picker.findViewById(R.id.hot_list), "杭州") != null);
    }

    /** Typing in the search bar lists the matching cities in the sticky-header list. */
    @Test
    public void searchListsMatchingCities() {
        Activity picker = launch(LocationActivity.class);
        EditText field = (EditText) picker.findViewById(R.id.widget_search_edit);
        field.requestFocus();
        // The query is typed in Latin letters, yet Hangzhou must be listed and Beijing must not.
        field.setText("hang");
        settle();

        View list = picker.findViewById(R.id.search_list);
        assertTrue(findText(list, "杭州") != null);
        assertNull(findText(list, "北京"));
    }
}
