package sh.diqi.fadaojia.jobs;

import android.app.Activity;

import org.junit.Test;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.activity.LocationActivity;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.manager.CampusManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocationJobTest extends AppTestSupport {

    /** J1: on a first start the app opens the city picker; picking a city and a campus stores it. */
    @Test
    public void firstStartPicksCityAndCampus() throws Exception {
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        Activity picker = launchNext(main);
        assertTrue(picker instanceof LocationActivity);

        tapText(picker, "北京");
        waitUntil("campus list", () -> screenText(picker).contains("北京大学"));
        tapText(picker, "北京大学");
        waitUntil("campus switch", () -> picker.isFinishing());

        assertEquals("campus-pku", CampusManager.instance().getCampusId());
        assertEquals("北京大学", CampusManager.instance().getCampusName());
    }
}
