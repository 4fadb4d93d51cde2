/*
 * Drives the cart through the app's screens against the test backend, then checks the screen
 * against the backend's own cart count. Items reach the cart in one of two ways: through item
 * detail, opened by openItem, or straight through the backend API with putInCart. CartActivity is
 * then launched, and its bar totals, per-shop fees and stock toasts are read back. backendCount
 * reads the server's count and text reads a TextView by id; together they are the two probes. The
 * other job tests reuse openItem, putInCart and text statically.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.activity.LocationActivity;
import sh.diqi.fadaojia.activity.MarketActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CartJobTest extends AppTestSupport {

    /** Opens item detail as the lists and the items scheme do, and waits for the item. */
    static Activity openItem(String itemId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketActivity.class);
        intent.putExtra(MarketActivity.ARG_TARGET, MarketActivity.TARGET_GOODS_DETAIL);
        intent.putExtra(MarketActivity.ARG_OBJECT_ID, itemId);
        Activity item = launch(MarketActivity.class, intent);
        // The item loads after launch, so the test waits for its name; reading the screen earlier
        // would see a detail with no item in it.
        waitUntil(name, () -> screenText(item).contains(name));
        return item;
    }

    /**
     * Each PUT adds one unit, so times is the quantity: putInCart(shop, item, 10) leaves ten
     * units, as stockLimitsOnItemAndInCart later confirms with backendCount.
     */
    static void putInCart(String shop, String item, int times) {
        for (int i = 0; i < times; i++) {
            api("PUT", "cart/shops/" + shop + "/items/" + item, null, null);
        }
    }

    static int backendCount() {
        Map cart = api("GET", "cart", null, null);
        // The count is cast to Number, so whichever numeric type the parsed map holds converts to
        // an int.
        return ((Number) cart.get("count")).intValue();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "加入购物车" on item detail puts one unit in the cart and the float cart shows it. */
    @Test
    public void addItemToCart() {
        Activity item = openItem("item-chips", "乐事薯片 原味 70g");
        tapText(item, "加入购物车");
        waitUntil("cart badge", () -> "1".equals(text(item, R.id.widget_float_cart_count)));
        // The server count must agree with the badge, which shows that the tap reached the backend
        // and not only the local view.
        assertEquals(1, backendCount());
    }

    /** The cart shows its totals; plus, minus, unchecking, checking the shop and delete. */
    @Test
    public void viewAndEditCart() {
        putInCart("shop-fudan", "item-chips", 1);
        Activity cart = launch(CartActivity.class);
        waitUntil("cart", () -> screenText(cart).contains("乐事薯片 原味 70g"));
        // 8.50 is the item's 6.5 plus the 2 yuan delivery fee asserted on the next line.
        assertEquals("￥8.50", text(cart, R.id.cart_bar_total_price));
        assertEquals("含运费2元", text(cart, R.id.cart_bar_total_express));

        tapText(cart, "编辑");
        // One more unit: 2 × 6.5 = 13, plus the 2 yuan fee, gives the 15.00 checked below.
        tap(cart.findViewById(R.id.plus));
        assertEquals("总计2件", text(cart, R.id.cart_bar_total_quantity));
        assertEquals("￥15.00", text(cart, R.id.cart_bar_total_price));
        assertEquals("2", text(cart, R.id.cart_goods_amount));
        tap(cart.findViewById(R.id.minus));
        assertEquals("总计1件", text(cart, R.id.cart_bar_total_quantity));

        // Unchecking the only item drops the selection to zero units and 0.00, with no fee left
        // either.
        tap(cart.findViewById(R.id.check));
        assertEquals("总计0件", text(cart, R.id.cart_bar_total_quantity));
        assertEquals("￥0.00", text(cart, R.id.cart_bar_total_price));
        // findViewById returns the first matching view in the tree, here the shop's check, so
        // checking the shop brings its item back into the total.
        tap(cart.findViewById(R.id.checked));
        assertEquals("总计1件", text(cart, R.id.cart_bar_total_quantity));

        tapText(cart, "删除");
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "是否将商品 乐事薯片 原味 70g 从购物车中移除？"));
        tapDialogText("确定");
        // Confirming the dialog empties the cart, so the bar hides and the empty image shows; the
        // server count also falls to 0.
        assertEquals(View.GONE, cart.findViewById(R.id.cart_bar).getVisibility());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty_image).getVisibility());
        assertEquals(0, backendCount());
    }

    /** Each campus keeps its own cart; after a switch the cart shows the new campus's. */
    @Test
    public void eachCampusKeepsItsOwnCart() {
        // The unit is put in while the first campus is current, so it goes into that campus's
        // cart.
        useFirstCampus();
        putInCart("shop-fudan", "item-chips", 1);
        Activity picker = launch(LocationActivity.class);
        tapText(picker, "北京");
        waitUntil("campus list", () -> screenText(picker).contains("北京大学"));
        tapText(picker, "北京大学");
        // Finishing the picker marks the switch as done; launching the cart before that could
        // still show the old campus.
        waitUntil("campus switch", picker::isFinishing);

        Activity cart = launch(CartActivity.class);
        assertFalse(screenText(cart).contains("乐事薯片 原味 70g"));
        // The server count follows the current campus: 0 here, and 1 again after switching back.
        assertEquals(0, backendCount());
        useFirstCampus();
        assertEquals(1, backendCount());
    }

    /** Per-shop fees ("免运费" over the threshold), the discount in the bar, and the shop check. */
    @Test
    public void cartTotalsAndFeesPerShop() {
        putInCart("shop-fudan", "item-chips", 8);
        putInCart("shop-tongji", "item-tj-cola", 1);
        Activity cart = launch(CartActivity.class);
        waitUntil("cart", () -> screenText(cart).contains("同济超市"));
        String screen = screenText(cart);
        // Eight chips at 6.5 make 52.00, over the shop's free-delivery threshold, so no fee is
        // added.
        assertTrue(screen, screen.contains("（免运费）\n￥52.00"));
        // One cola costs 4.00 with a 1 yuan fee, so 3 yuan of goods; 12 yuan more reaches that
        // shop's free-delivery line of 15.
        assertTrue(screen, screen.contains("再买12元免运费\n（含运费1元）\n￥4.00"));
        // 52 + 4 less the shop's 5 yuan off over 50
        assertEquals("￥51.00", text(cart, R.id.cart_bar_total_price));
        assertEquals("含运费1元", text(cart, R.id.cart_bar_total_express));
        assertEquals("总计9件", text(cart, R.id.cart_bar_total_quantity));

        // Unchecking the Fudan shop leaves only the cola: 4.00 and one unit, and the over-50
        // discount no longer applies.
        tap(cart.findViewById(R.id.checked));
        assertEquals("￥4.00", text(cart, R.id.cart_bar_total_price));
        assertEquals("总计1件", text(cart, R.id.cart_bar_total_quantity));
    }

    /** Closed shops and sold-out items cannot be bought from item detail. */
    @Test
    public void closedShopOrSoldOutDisablesBuying() {
        // Each case holds an id, the displayed name, and the label expected on the disabled add
        // button: shop resting, shop not yet open, item sold out.
        String[][] cases = {{"item-apple", "烟台红富士苹果 500g", "休息中"},
                {"item-th-nuts", "三只松鼠 每日坚果", "筹备中"}, {"item-chocolate", "德芙 丝滑牛奶巧克力 43g", "售完"}};
        for (String[] c : cases) {
            Activity item = openItem(c[0], c[1]);
            assertFalse(c[2], findText(item, c[2]).isEnabled());
            assertEquals(View.INVISIBLE, item.findViewById(R.id.good_buy).getVisibility());
        }
    }

    /** Stock limits: adding past stock toasts the server's reason; item and cart plus stop at stock. */
    @Test
    public void stockLimitsOnItemAndInCart() {
        // Ten units already fill the item's stock of 10, so the server refuses any further add.
        putInCart("shop-pku", "item-pk-cake", 10);
        Activity item = openItem("item-pk-cake", "稻香村 京八件 礼盒");
        tapText(item, "加入购物车");
        // The toast shows the server's reason, including how many units remain.
        assertEquals("库存不足，仅剩10件", lastToast());

        tapText(item, "立即购买");
        // Ten plus taps must pass the stock of 10, so at least one is refused: the amount stays at
        // 10 and that refusal is toasted.
        for (int i = 0; i < 10; i++) {
            tap(item.findViewById(R.id.good_plus));
        }
        assertEquals("库存不足", lastToast());
        assertEquals("10", text(item, R.id.good_amount));

        Activity cart = launch(CartActivity.class);
        waitUntil("cart", () -> screenText(cart).contains("× 10"));
        tapText(cart, "编辑");
        // The cart row's plus is capped the same way, and the server count stays at 10.
        tap(cart.findViewById(R.id.plus));
        assertEquals("库存不足", lastToast());
        assertEquals(10, backendCount());
    }
}
