/*
 * Robolectric tests of the order-confirmation screen, run end to end against the backend the tests
 * reach through api and backend.log(). openOrder signs a user up, picks the first campus and
 * checks items out through the API. It then launches OrderActivity with the parsed Order in its
 * intent and waits for the confirmation title. Each test taps the screen like a user and checks
 * both the widgets and what the server stored. chooseDeliveryTime must run before any submit can
 * pass the time check. onlyOrder asserts that exactly one order reached the server.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.OrderActivity;
import sh.diqi.fadaojia.activity.OrderResultActivity;
import sh.diqi.fadaojia.activity.PaymentActivity;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.order.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sh.diqi.fadaojia.jobs.CartJobTest.text;

public class OrderJobTest extends AppTestSupport {

    /** Checks the items out and opens the order screen with the address in use, as the cart does. */
    private Activity openOrder(String itemId, int count, boolean withAddress) {
        // The account and the campus are set first, and every api call after this runs in that
        // state.
        signUp("13900000161", "secret16");
        useFirstCampus();
        // map(itemId, count) sends the checkout body as item id to quantity, and the reply is
        // parsed into the Order that the screen shows.
        Order order = Order.parse((Map) api("POST", "checkout", null, map(itemId, count)));
        if (withAddress) {
            // Here an address is created and read back through addresses/using so the order
            // already carries it. Without this branch the screen shows its address prompt, which
            // submitNeedsDeliveryTimeThenAddress relies on.
            api("POST", "addresses", null, map("name", "王五", "mobile", "13900000161", "address", "南区3号楼"));
            order.setAddress(Address.parse((Map) api("GET", "addresses/using", null, null)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra(OrderActivity.ARG_ORDER, order);
        Activity screen = launch(OrderActivity.class, intent);
        // Waiting for the title keeps later taps from reaching a screen that has not finished
        // loading.
        waitUntil("order", () -> screenText(screen).contains("订单确认"));
        return screen;
    }

    /** Opens the delivery-time picker of the (only) shop and confirms the preselected first time. */
    private static String chooseDeliveryTime(Activity order) {
        tap(order.findViewById(R.id.duration));
        // The picker is a PopupWindow, not a view of the activity, so it is taken from the
        // application shadow as the latest popup shown.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(findText(picker.getContentView(), "确定"));
        // The returned label is what the duration row shows after confirming, and
        // confirmAndSubmitOrder compares it with the time the server stored.
        return text(order, R.id.duration);
    }

    private static Map onlyOrder() {
        List<Map> orders = api("GET", "orders", null, null);
        // A second order, from a duplicate submit for example, fails this check.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** A delivery time and a remark, then "提交订单": the order is placed and payment opens. */
    @Test
    public void confirmAndSubmitOrder() {
        Activity order = openOrder("item-chips", 1, true);
        assertTrue(screenText(order).contains("王五"));
        ((EditText) order.findViewById(R.id.remarks)).setText("放宿管处");
        String time = chooseDeliveryTime(order);
        assertFalse(time.isEmpty());

        tapText(order, "提交订单");
        // Submitting finishes the order screen, and the next screen is read from the shadow rather
        // than launched.
        waitUntil("submitted", order::isFinishing);
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        // The server stores the time and the remark under delivery, and both must match what the
        // screen showed and what was typed.
        Map delivery = (Map) onlyOrder().get("delivery");
        assertEquals(time, delivery.get("time"));
        assertEquals("放宿管处", delivery.get("remarks"));
    }

    /** Submit checks, in order: each shop's delivery time, then the address; nothing is sent. */
    @Test
    public void submitNeedsDeliveryTimeThenAddress() {
        Activity order = openOrder("item-chips", 1, false);
        // Without an address the header shows the address prompt in place of a name.
        assertTrue(screenText(order).contains("请选择收货地址"));
        tapText(order, "提交订单");
        // The first failing check names the shop with no delivery time, so the address message can
        // only appear once a time is chosen.
        assertEquals("请选择商家 复旦便利店的配送时间", lastToast());
        chooseDeliveryTime(order);
        tapText(order, "提交订单");
        assertEquals("请添加收货地址", lastToast());
        assertFalse(order.isFinishing());
        // Neither refused submit reached the server, because the order list is still empty.
        assertTrue(((List) api("GET", "orders", null, null)).isEmpty());
    }

    /** Choosing cash on delivery shows in the header; the order then needs no online payment. */
    @Test
    public void chooseCashOnDelivery() {
        Activity order = openOrder("item-chips", 1, true);
        // Tapping the current payment label opens the list of payment methods, and its title is
        // awaited before cash is picked.
        tapText(order, "支付宝钱包支付");
        waitUntil("payments", () -> screenText(order).contains("支付方式"));
        tapText(order, "送货上门后现金付款");
        tapText(order, "返回");
        assertEquals("货到付款", text(order, R.id.payment));

        chooseDeliveryTime(order);
        tapText(order, "提交订单");
        waitUntil("submitted", order::isFinishing);
        // A cash order skips PaymentActivity and goes straight to the result screen, unlike the
        // online order in confirmAndSubmitOrder.
        assertEquals(OrderResultActivity.class.getName(),
                shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cash", onlyOrder().get("payment"));
    }

    /** A payment row the list hands on to another option, as a longer list does on scrolling, picks that option. */
    @Test
    public void recycledOptionRowSelectsItsOwnPayment() {
        Activity order = openOrder("item-chips", 1, true);
        tapText(order, "支付宝钱包支付");
        ListView options = order.findViewById(R.id.list);
        // Binding row 0 again as the view for position 1 copies what ListView recycling does. The
        // tap below must then select position 1's option, not the one the row was first built for.
        View row = options.getChildAt(0);
        options.getAdapter().getView(1, row, options);
        settle();

        tap(findText(row, "送货上门后现金付款"));
        tapText(order, "返回");
        assertEquals("货到付款", text(order, R.id.payment));
    }

    /** A disabled payment (this shop takes no cash) or the checked one sends nothing. */
    @Test
    public void disabledOrCheckedPaymentIsIgnored() {
        Activity order = openOrder("item-tj-cola", 1, true);
        tapText(order, "支付宝钱包支付");
        // The count is taken after the list has opened, so a request from either tap below would
        // raise it.
        int requests = backend.log().size();
        tapText(order, "送货上门后现金付款");
        // This second tap hits the online option, which is already checked.
        tapText(order, "推荐有支付宝账号的用户使用");
        assertEquals(requests, backend.log().size());
        tapText(order, "返回");
        assertEquals("支付宝钱包支付", text(order, R.id.payment));
    }

    /** Applying a coupon lowers the total and lists it; tapping it again removes it. */
    @Test
    public void applyAndRemoveCoupon() {
        Activity order = openOrder("item-chips", 4, true);
        // Four units come to ￥26.00 before any coupon, and the badge counts two usable coupons.
        assertEquals("￥26.00", text(order, R.id.cart_bar_total_price));
        assertEquals("2", text(order, R.id.coupon_badge));
        tapText(order, "请选择可用的现金券");
        waitUntil("coupons", () -> screenText(order).contains("可用现金券"));
        tapText(order, "新人专享券");
        tapText(order, "返回");
        assertTrue(screenText(order).contains("新人专享券\n-￥5.00"));
        // ￥26.00 less the ￥5.00 coupon gives ￥21.00.
        assertEquals("￥21.00", text(order, R.id.cart_bar_total_price));

        // The applied coupon's row reopens the coupon list, where tapping the same coupon again
        // deselects it.
        tapText(order, "现金券");
        tapText(order, "新人专享券");
        tapText(order, "返回");
        assertTrue(screenText(order).contains("请选择可用的现金券"));
        assertEquals("￥26.00", text(order, R.id.cart_bar_total_price));
    }

    /** A coupon the order does not reach is only greyed: the tap goes out and the server refuses. */
    @Test
    public void couponBelowItsThresholdIsRefused() {
        Activity order = openOrder("item-chips", 4, true);
        tapText(order, "请选择可用的现金券");
        tapText(order, "新人大额券");
        // The server's refusal shows as a toast naming the threshold, and the total stays at
        // ￥26.00.
        assertEquals("订单满50元才能使用该现金券", lastToast());
        tapText(order, "返回");
        assertEquals("￥26.00", text(order, R.id.cart_bar_total_price));
    }

    /** Promotion badges on the order screen are drawn opaque, as on the shop screens. */
    @Test
    public void promotionBadgesAreOpaque() {
        Activity order = openOrder("item-chips", 4, true);
        TextView stroked = (TextView) findText(order, "免");
        TextView filled = (TextView) findText(order, "赠");
        // An opaque colour has FF as its top byte. The outlined badge carries its colour in the
        // text, and the filled badge carries it in its GradientDrawable background.
        assertEquals(0xFF4CAF50, stroked.getCurrentTextColor());
        assertEquals(0xFFFF9800, ((GradientDrawable) filled.getBackground()).getColor().getDefaultColor());
    }
}
