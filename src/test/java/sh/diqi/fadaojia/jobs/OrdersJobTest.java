/*
 * Robolectric tests of the my-orders screen, its item-list screen and the actions offered in each
 * order state. Orders are placed through placeOrder. orderId takes the first id in the reply's
 * orders list, and status reads that order's numeric status back from GET orders. count counts
 * screen lines exactly equal to a label, which is how the tests count buttons and status words.
 * openOrders launches OrdersActivity on the tab chosen by ARG_STATUS.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.ItemListActivity;
import sh.diqi.fadaojia.activity.OrdersActivity;
import sh.diqi.fadaojia.activity.PaymentActivity;
import sh.diqi.fadaojia.data.order.OrderItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrdersJobTest extends AppTestSupport {

    private static String orderId(Map placed) {
        return (String) ((List<?>) placed.get("orders")).get(0);
    }

    private static int status(String orderId) {
        List<Map> orders = api("GET", "orders", null, null);
        // getAsInt throws when the id is not in the list, so a missing order fails the test
        // instead of yielding a default.
        return orders.stream().filter(o -> orderId.equals(o.get("objectId")))
                .mapToInt(o -> ((Number) o.get("status")).intValue()).findFirst().getAsInt();
    }

    private static long count(Activity activity, String text) {
        // Lines must match whole, so the tab title 待处理订单 is not counted as 待处理.
        return Arrays.stream(screenText(activity).split("\n")).filter(text::equals).count();
    }

    private static OrdersActivity openOrders(int status) {
        // The tests pass -1 (all tabs' titles checked), 1 (two unpaid orders) and 2 (pending
        // orders).
        return launch(OrdersActivity.class, new Intent().putExtra(OrdersActivity.ARG_STATUS, status));
    }

    /** My orders in tabs; an unpaid order is checked (still unpaid) and cancelled after confirming. */
    @Test
    public void checksAndCancelsAnUnpaidOrder() throws Exception {
        useFirstCampus();
        signUp("13900000021", "secret21");
        String id = orderId(placeOrder("item-cola", 1, "alipay"));

        OrdersActivity orders = openOrders(-1);
        String text = screenText(orders);
        assertTrue(text, text.contains("我的订单\n待付款\n待处理\n配送中\n已取消\n已完成"));
        assertTrue(text, text.contains("复旦便利店"));
        assertEquals(1, count(orders, "去付款"));

        // Nothing has been marked paid, so the check reports the order as unpaid.
        tapText(orders, "查询付款");
        assertEquals("订单未付款", lastToast());
        tap(orders.findViewById(R.id.item_list));
        // The item row starts the item-list screen, and launchNext brings up that started
        // activity.
        Activity items = launchNext(orders);
        assertTrue(screenText(items).contains("可口可乐 330ml"));

        tapText(orders, "取消订单");
        tapDialogText("否");
        // Declining leaves the status at 1, the value an unpaid online order has here.
        assertEquals(1, status(id));
        tapText(orders, "取消订单");
        tapDialogText("是");
        assertEquals("订单已取消", lastToast());
        // Confirming cancels the order, which then reads back as status 0.
        assertEquals(0, status(id));
        // The list reloads after the toast, so the test waits for the pay button to disappear.
        waitUntil("the list to reload", () -> count(orders, "去付款") == 0);
    }

    /** A long item list keeps its place when the screen is recreated (a setting change, process death). */
    @Test
    public void itemListKeepsItsPlaceOnRecreation() {
        ArrayList<OrderItem> items = new ArrayList<>();
        // Twenty rows leave enough rows below position 10 for it to become the first visible row.
        for (int i = 0; i < 20; i++) {
            items.add(OrderItem.parse(map("name", "商品" + i, "price", 1, "count", 1, "images", new ArrayList<>())));
        }
        ActivityController<ItemListActivity> controller = Robolectric.buildActivity(ItemListActivity.class,
                new Intent().putExtra(ItemListActivity.ARG_LIST, items)).setup();
        settle();
        ((ListView) controller.get().findViewById(R.id.list)).setSelection(10);
        settle();

        // recreate() tears the activity down and rebuilds it from saved state, and the new list
        // must come back at position 10.
        controller.recreate();
        settle();
        assertEquals(10, ((ListView) controller.get().findViewById(R.id.list)).getFirstVisiblePosition());
    }

    /** Only unpaid orders and pending cash orders offer actions; paid ones show the pickup code. */
    @Test
    public void actionsFollowTheOrderState() {
        useFirstCampus();
        signUp("13900000022", "secret22");
        placeOrder("item-cola", 1, "cash");
        // One cash order and one online order that the backend marks paid; both belong on the
        // pending tab.
        backend.markPaid(orderId(placeOrder("item-water", 1, "alipay")));

        OrdersActivity pending = openOrders(2);
        assertTrue(screenText(pending).contains("待处理订单"));
        // Each of the two orders shows its own 待处理 line.
        assertEquals(2, count(pending, "待处理"));
        // Only the cash order offers cancelling, and the paid order offers neither cancel nor pay.
        assertEquals(1, count(pending, "取消订单"));
        assertEquals(0, count(pending, "去付款") + count(pending, "查询付款"));
        assertEquals(1, count(pending, "货到付款"));
        assertEquals(1, count(pending, "支付宝钱包支付"));
        assertTrue(screenText(pending).contains("取货验证码:"));
    }

    /** "查询付款" after the provider confirmed reloads the list; "去付款" opens the bill's payment. */
    @Test
    public void checkFindsAPaidOrderAndPayOpensPayment() throws Exception {
        useFirstCampus();
        signUp("13900000023", "secret23");
        placeOrder("item-cola", 2, "alipay");
        // Two unpaid online orders; the newer one's id is kept so it can be marked paid.
        String newest = orderId(placeOrder("item-water", 1, "alipay"));
        OrdersActivity unpaid = openOrders(1);
        assertEquals(2, count(unpaid, "去付款"));

        // The order is marked paid behind the screen's back, so only the check button can find it
        // out.
        backend.markPaid(newest);
        tapText(unpaid, "查询付款");
        assertEquals("订单已付款", lastToast());
        // One pay button remains, for the two-cola order placed first.
        waitUntil("the paid order to leave", () -> count(unpaid, "去付款") == 1);

        tapText(unpaid, "去付款");
        Activity pay = launchNext(unpaid);
        assertTrue(pay instanceof PaymentActivity);
        assertTrue(screenText(pay).contains("在线支付"));
        // That remaining bill is two colas, ￥8, the same total PaymentJobTest sees.
        assertTrue(screenText(pay).contains("￥8"));
    }
}
