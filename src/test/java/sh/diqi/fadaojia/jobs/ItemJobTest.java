/*
 * Checks MarketActivity's item detail in three cases: reached from a home tile, opened directly by
 * id, and after a failed load. Buying rules are read from the add-to-cart button's label and
 * enabled state. The backend log confirms that no cart request was ever sent.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.MarketActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ItemJobTest extends AppTestSupport {

    /** Opens an item by id, as the scheme …/items/{id} does. */
    private static MarketActivity openItem(String itemId) {
        return launch(MarketActivity.class, new Intent().putExtra("arg_target", 3).putExtra("arg_object_id", itemId));
    }

    /** A home item opens its detail: images with a counter, prices, tags, description, buy buttons; back leaves. */
    @Test
    public void itemDetailFromHome() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        waitUntil("home items", () -> screenText(main).contains("奥利奥 夹心饼干 388g"));
        tapText(main, "奥利奥 夹心饼干 388g");
        Activity detail = launchNext(main);
        assertTrue(detail instanceof MarketActivity);
        String screen = screenText(detail);
        // 1/2 is the image counter, the first of two images; then come the name, prices, tag,
        // description and both buy buttons.
        assertTrue(screen, screen.contains("1/2\n奥利奥 夹心饼干 388g\n￥9.9\n￥12\n特价\n扭一扭，舔一舔，泡一泡\n立即购买\n加入购物车"));

        findText(detail, "返回");
        tap(detail.findViewById(R.id.btn_back));
        assertTrue(detail.isFinishing());
    }

    /** Rules: a sold-out item and the items of a resting or unopened shop can't be added or bought. */
    @Test
    public void soldOutOrClosedShopItemsCannotBeBought() throws Exception {
        String[][] cases = {{"item-chocolate", "售完"}, {"item-apple", "休息中"}, {"item-th-nuts", "筹备中"}};
        for (String[] c : cases) {
            MarketActivity detail = openItem(c[0]);
            // The test waits for the add button's label, because it is only set once the item has
            // loaded.
            waitUntil(c[0], () -> ((Button) detail.findViewById(R.id.good_addcart)).getText().toString().equals(c[1]));
            assertFalse(detail.findViewById(R.id.good_addcart).isEnabled());
            assertEquals(View.INVISIBLE, detail.findViewById(R.id.good_buy).getVisibility());
        }
        // Across all three items the backend log holds no cart/ request.
        assertFalse(backend.log().toString().contains("cart/"));
    }

    /** Rule: a failed load shows the error view and toast; reload fetches the item. */
    @Test
    public void itemLoadFailureOffersReload() throws Exception {
        // Stopping the backend before launch makes the first load fail.
        backend.stop();
        MarketActivity detail = openItem("item-chips");
        waitUntil("error view", () -> screenText(detail).contains("加载失败，请检查网络"));
        assertEquals("网络连接失败", lastToast());

        restartBackend();
        // After restartBackend, reloading fetches the item again and the error view goes away.
        tapText(detail, "重新加载");
        waitUntil("item", () -> screenText(detail).contains("乐事薯片 原味 70g"));
        assertFalse(screenText(detail).contains("加载失败，请检查网络"));
    }
}
