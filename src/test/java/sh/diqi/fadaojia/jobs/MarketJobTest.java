/*
 * Checks the market tab and MarketActivity's item lists: category switching, state across
 * recreation, grid cells, load failure, a buy answered late, and paging. openMarketTab picks the
 * first campus, opens the market tab and waits for the first category's items. rows counts only
 * the data rows of a ListView. Most tests tap through the UI, wait for text, and then check the
 * screen or the backend log. One test builds a grid cell straight from an adapter to test the view
 * holder on its own.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.viewholder.GoodsGridViewHolder;
import uk.co.ribot.easyadapter.EasyAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MarketJobTest extends AppTestSupport {

    private MainTabBarActivity openMarketTab() {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        tap(main.findViewById(R.id.frame_market));
        waitUntil("snacks", () -> screenText(main).contains("康师傅 红烧牛肉面"));
        return main;
    }

    static int rows(ListView list) {
        // ListView's count includes its header and footer views, so both are subtracted to leave
        // only the item rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The market tab lists the items of the category the user picks; an item opens its detail. */
    @Test
    public void marketListsItemsOfChosenCategory() throws Exception {
        MainTabBarActivity main = openMarketTab();
        // From the top: the shop name, search, and the three categories.
        assertTrue(screenText(main).startsWith("示例手机超市\n搜索\n零食\n饮料\n日用品"));

        tapText(main, "饮料");
        waitUntil("drinks", () -> screenText(main).contains("农夫山泉 550ml"));
        String drinks = screenText(main);
        assertFalse(drinks.contains("康师傅 红烧牛肉面"));
        // The last drink is followed by the end-of-list marker 没有更多了.
        assertTrue(drinks.contains("蒙牛纯牛奶 250ml×12盒\n￥39.9\n购买\n没有更多了"));

        tapText(main, "农夫山泉 550ml");
        Activity detail = launchNext(main);
        waitUntil("item detail", () -> screenText(detail).contains("我们不生产水，我们只是大自然的搬运工"));
    }

    /** Rule: categories picked in quick succession list the last one's items alone. */
    @Test
    public void quickCategorySwitchListsTheLastCategory() throws Exception {
        MainTabBarActivity main = openMarketTab();
        ListView categories = (ListView) main.findViewById(R.id.category_list);
        // Positions 1 and 2, drinks then daily goods, are clicked back to back with no wait
        // between them.
        categories.performItemClick(null, 1, 1);
        categories.performItemClick(null, 2, 2);
        waitUntil("daily goods", () -> screenText(main).contains("清风抽纸 3包装"));
        // settle lets any late drinks answer arrive; it must not replace the daily goods on
        // screen.
        settle();
        assertFalse(screenText(main).contains("农夫山泉 550ml"));
    }

    /** Rule: the chosen category is still shown when the screen is recreated (a setting change, process death). */
    @Test
    public void chosenCategoryOutlivesRecreation() {
        useFirstCampus();
        // The controller is kept so that recreate() can destroy and rebuild the same activity.
        ActivityController<MainTabBarActivity> controller = Robolectric.buildActivity(MainTabBarActivity.class).setup();
        settle();
        tap(controller.get().findViewById(R.id.frame_market));
        tapText(controller.get(), "饮料");
        waitUntil("drinks", () -> screenText(controller.get()).contains("农夫山泉 550ml"));

        controller.recreate();
        settle();
        String screen = screenText(controller.get());
        assertTrue(screen, screen.contains("农夫山泉 550ml"));
        assertFalse(screen.contains("康师傅 红烧牛肉面"));
    }

    /** Rule: a grid cell, like a row, offers no buying of an open shop's item without stock, whatever its status. */
    @Test
    public void gridCellOfItemWithoutStockIsSoldOut() {
        Map chocolate = api("GET", "items/item-chocolate", null, null);
        // The status is forced to 1 while the item still has no stock, and the cell must show sold
        // out regardless.
        chocolate.put("status", 1);
        View cell = new EasyAdapter<>(RuntimeEnvironment.getApplication(), GoodsGridViewHolder.class,
                Item.parse(List.of(chocolate))).getView(0, null, null);
        Button buy = (Button) cell.findViewById(R.id.buy);
        assertEquals("售完", buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    /** Rule: a failed load shows the error view with toast; reload fetches the category again. */
    @Test
    public void marketLoadFailureOffersReload() throws Exception {
        MainTabBarActivity main = openMarketTab();
        // Stopping the backend after the first category has loaded makes only the next pick fail.
        backend.stop();
        tapText(main, "日用品");
        waitUntil("error view", () -> screenText(main).contains("加载失败，请检查网络"));
        assertEquals("网络连接失败", lastToast());

        restartBackend();
        tapText(main, "重新加载");
        waitUntil("daily goods", () -> screenText(main).contains("清风抽纸 3包装"));
        assertFalse(screenText(main).contains("加载失败，请检查网络"));
    }

    /** Rule: a buy answered after the user opened an item still ends its progress and counts the item. */
    @Test
    public void buyAnsweredAfterOpeningAnItemEndsItsProgress() throws Exception {
        useFirstCampus();
        HashMap<String, String> params = new HashMap<>();
        params.put("shop", "shop-fudan");
        MarketActivity list = launch(MarketActivity.class, new Intent().putExtra("arg_target", 2).putExtra("arg_params", params));
        waitUntil("items", () -> screenText(list).contains("乐事薯片 原味 70g"));

        ((View) findText(list, "购买")).performClick();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_container)).getRefreshableView();
        // Opens the first data row, just past the headers, right after the buy tap.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        // Commits the item's fragment transaction at once, so the buy's answer is handled with the
        // detail already shown.
        list.getSupportFragmentManager().executePendingTransactions();
        settle();
        // The buy's progress dialog must be closed, and the cart must count the item.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Cart.instance().getCount());
    }

    /** The home tile's item query lists the shop's items page by page and opens one. */
    @Test
    public void itemListFromQueryPagesAndOpensItem() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        waitUntil("home", () -> screenText(main).contains("乐事薯片 原味 70g"));
        // The fourth block of the home page holds the tile whose item query opens this list.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(3);
        tap(tiles.getChildAt(0));
        Activity list = launchNext(main);
        assertTrue(list instanceof MarketActivity);
        waitUntil("first page", () -> screenText(list).contains("逛逛小店\n乐事薯片 原味 70g"));

        ListView listView = ((PullToRefreshListView) list.findViewById(R.id.list_container)).getRefreshableView();
        assertEquals(10, rows(listView));
        // Selecting the last of the 10 rows requests the next page at offset 10, limit 10; two
        // more items come back, 12 rows in all.
        listView.setSelection(9);
        waitUntil("second page", () -> rows(listView) == 12);
        assertTrue(backend.log().toString().contains("items?offset=10&limit=10&shop=shop-fudan -> 200"));
        // Scrolling to the end again must bring no new rows, only 没有更多了.
        listView.setSelection(listView.getCount() - 1);
        waitUntil("end", () -> screenText(list).contains("没有更多了"));
        assertEquals(12, rows(listView));

        listView.setSelection(0);
        settle();
        tapText(list, "乐事薯片 原味 70g");
        // The detail opens inside the same activity, so its description is read from list.
        waitUntil("item detail", () -> screenText(list).contains("经典原味，香脆可口"));
    }
}
