/*
 * Exercises MarketActivity as a shop page and a shop list. Covered are the home banner entry,
 * category chips, the shop detail card, resting shops and a failed load with reload. Network
 * effects are checked through the backend's request log and by stopping the backend; navigation is
 * checked through the shadow's next started intent. arg_target picks the screen: 0 gives a shop
 * list for the campus parameter, 1 gives one shop's page by object id.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.HashMap;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.MarketActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopJobTest extends AppTestSupport {

    /** The home banner opens the shop page; each category chip filters it, with no row twice; the detail card shows and dials the shop. */
    @Test
    public void shopPageFiltersByCategoryAndShowsDetailCard() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        waitUntil("home", () -> screenText(main).contains("乐事薯片 原味 70g"));
        // The banner is found through its caption: the caption's parent view holds the
        // banner_image that takes the tap.
        tap(((View) findText(main, "开学季，复旦大学(邯郸校区)小店全场满减").getParent()).findViewById(R.id.banner_image));
        Activity shop = launchNext(main);
        waitUntil("shop page", () -> screenText(shop).contains("康师傅 红烧牛肉面"));
        assertTrue(screenText(shop).contains("店铺首页\n搜索\n复旦便利店\n宿舍楼下的24小时小超市"));
        tap(shop.findViewById(R.id.nav_right_image_button));
        // The shop page's search button passes this shop's id as search_value, the same extra that
        // openSearch sets in the search tests.
        assertEquals("shop-fudan", shadowOf(shop).getNextStartedActivity().getStringExtra("search_value"));

        tapText(shop, "饮料");
        // The wait needs the new category's item to appear and the old category's item to
        // disappear. It therefore passes only once the list has been replaced, not appended to.
        waitUntil("drinks", () -> screenText(shop).contains("农夫山泉 550ml") && !screenText(shop).contains("康师傅 红烧牛肉面"));
        assertTrue(backend.log().toString().contains("categories=cat-fd-drink"));
        tapText(shop, "零食");
        waitUntil("snacks", () -> screenText(shop).contains("康师傅 红烧牛肉面") && !screenText(shop).contains("农夫山泉 550ml"));
        ListView rows = ((PullToRefreshListView) shop.findViewById(R.id.list_container)).getRefreshableView();
        // Counts the adapter's rows without the pull-to-refresh list's header and footer views.
        // Getting 6 snacks after switching categories twice shows that returning to a category
        // does not add its rows again.
        assertEquals("each snack once", 6, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // The detail card opens on the same screen, and its text is read without waiting.
        tap(shop.findViewById(R.id.shop_detail));
        String card = screenText(shop);
        assertTrue(card, card.contains("店铺详情\n复旦便利店\n北区宿舍12号楼底商，每天8:00-23:00配送"));
        assertTrue(card.contains("800001") && card.contains("满20元免运费") && card.contains("满30元赠农夫山泉一瓶"));
        tapText(shop, "联系店家");
        Intent dial = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02155550101", dial.getDataString());
    }

    /** A shop list shows each shop's status; a resting shop opens with its items unbuyable. */
    @Test
    public void shopListShowsStatusAndOpensShop() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("campus", "campus-fudan");
        Activity list = launch(MarketActivity.class, new Intent().putExtra("arg_target", 0)
                .putExtra("arg_params", params).putExtra("arg_title", "复旦小店"));
        waitUntil("shops", () -> screenText(list).contains("复旦水果铺"));
        assertTrue(screenText(list).contains("复旦小店\n复旦便利店"));
        // Row lines run name, a short mark, description, then the resting status for a closed
        // shop.
        assertTrue(screenText(list).contains("复旦水果铺\n免\n新鲜水果当日送达\n休息中"));

        tapText(list, "复旦水果铺");
        waitUntil("fruit shop", () -> screenText(list).contains("烟台红富士苹果 500g"));
        // findViewById returns the first good_buy view, so only the first item's button is checked
        // for being disabled.
        View buy = list.findViewById(R.id.good_buy);
        assertFalse(buy.isEnabled());
        assertTrue(screenText(list).contains("进口香蕉 500g\n￥5\n休息中"));
    }

    /** Rule: a tap on the shop's header opens no item. */
    @Test
    public void headerTapOpensNoItem() throws Exception {
        // arg_target 1 with arg_object_id opens one shop's page directly, without the home screen.
        Activity shop = launch(MarketActivity.class, new Intent().putExtra("arg_target", 1).putExtra("arg_object_id", "shop-fudan"));
        waitUntil("shop page", () -> screenText(shop).contains("康师傅 红烧牛肉面"));
        tap(shop.findViewById(R.id.shop_logo));
        assertTrue(screenText(shop).contains("复旦便利店\n宿舍楼下的24小时小超市"));
        // A header tap that opened an item would be logged as a request for an item with a null
        // id; its absence means no item was opened.
        assertFalse(backend.log().toString().contains("items/null"));
    }

    /** Rule: a shop that fails to load shows the error view; reload brings the shop. */
    @Test
    public void shopLoadFailureOffersReload() throws Exception {
        // The backend is stopped before launch, so the shop's first load fails.
        backend.stop();
        Activity shop = launch(MarketActivity.class, new Intent().putExtra("arg_target", 1).putExtra("arg_object_id", "shop-pku"));
        waitUntil("error view", () -> screenText(shop).contains("加载失败，请检查网络"));

        restartBackend();
        // The reload must send a new request once the backend is back, replacing the error view
        // with the shop and its items.
        tapText(shop, "重新加载");
        waitUntil("shop", () -> screenText(shop).contains("北大小卖部") && screenText(shop).contains("北冰洋 桔汁汽水 248ml"));
        assertFalse(screenText(shop).contains("加载失败，请检查网络"));
    }
}
