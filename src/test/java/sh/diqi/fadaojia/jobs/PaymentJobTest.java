/*
 * Robolectric tests of paying a submitted bill and of the result screen that follows. openPayment
 * places an online order for two colas and copies the bill's id, amount and payment list from the
 * reply into PaymentActivity's extras. The bill field keeps that bill so the tests can match the
 * backend's paid notice to its id. PayTask and WXAPIFactory answer unpaid until
 * testAnswerPaid(true) is set, which drives the failed and successful branches. The last two tests
 * follow OrderResultActivity's share flow, with CampusManager's lottery settings deciding whether
 * a red packet is claimed.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.activity.OrderResultActivity;
import sh.diqi.fadaojia.activity.PaymentActivity;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentJobTest extends AppTestSupport {

    /** The bill of a submitted online order, as OrderFragment hands it to PaymentActivity. */
    private Map bill;

    private PaymentActivity openPayment() {
        useFirstCampus();
        signUp("13900000019", "secret19");
        // The reply carries the bill under "bill", and its result is the amount to pay, passed on
        // as a double.
        bill = (Map) placeOrder("item-cola", 2, "alipay").get("bill");
        // The payments are copied into an ArrayList because putExtra needs a concrete Serializable
        // type, which List is not.
        Intent intent = new Intent()
                .putExtra("billing_id", (String) bill.get("objectId"))
                .putExtra("billing_result", ((Number) bill.get("result")).doubleValue())
                .putExtra("billing_payments", new ArrayList<>((List<Map>) bill.get("payments")));
        return launch(PaymentActivity.class, intent);
    }

    private List<Map> unpaidOrders() {
        // Status 1 selects unpaid orders, so a failed or abandoned payment must leave exactly one
        // here.
        return api("GET", "orders", map("status", 1), null);
    }

    /** Paying the bill with Alipay, when Alipay confirms, ends on the order-result screen. */
    @Test
    public void paysWithAlipayAndSeesTheResult() throws Exception {
        PaymentActivity pay = openPayment();
        assertTrue(screenText(pay).contains("￥8"));
        // The paid answer is set before the tap, so Alipay reports success when the payment runs.
        PayTask.testAnswerPaid(true);

        tapText(pay, "支付宝钱包支付");
        waitUntil("payment result", pay::isFinishing);

        assertEquals("支付成功", lastToast());
        Activity result = launchNext(pay);
        assertTrue(result instanceof OrderResultActivity);
        assertTrue(screenText(result).contains("下单成功"));
        // The paid notice goes out after the screen has moved on, so the log is polled for a POST
        // to this bill's paid endpoint.
        waitUntil("the paid notice", () -> backend.log().stream()
                .anyMatch(l -> l.startsWith("POST /1.0/orders/" + bill.get("objectId") + "/paid")));
    }

    /** A payment the stand-ins answer as unpaid keeps the user on the screen and the order unpaid. */
    @Test
    public void unpaidAnswersKeepTheOrderUnpaid() throws Exception {
        PaymentActivity pay = openPayment();

        tapText(pay, "支付宝钱包支付");
        // Without testAnswerPaid, Alipay answers unpaid. The failure toast is awaited, and the
        // screen stays with no next screen started.
        waitUntil("alipay answer", () -> "支付失败".equals(lastToast()));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());

        tapText(pay, "微信支付");
        // WeChat's answer arrives through WXPayEntryActivity, which reports the cancel and
        // finishes itself.
        Activity wx = launchNext(pay);
        assertTrue(wx instanceof WXPayEntryActivity);
        assertTrue(wx.isFinishing());
        assertEquals("用户取消", lastToast());
        assertFalse(pay.isFinishing());
        assertEquals(1, unpaidOrders().size());
        // Posting the paid notice directly shows the server itself still treats the bill as
        // unpaid.
        Map paid = api("POST", "orders/" + bill.get("objectId") + "/paid", null, null);
        assertEquals(false, paid.get("paid"));

        WXAPIFactory.testAnswerPaid(true);
        tapText(pay, "微信支付");
        // The first launchNext runs the WeChat entry screen, whose paid answer finishes the
        // payment screen. The second launchNext is the result screen that this started.
        launchNext(pay);
        assertTrue(pay.isFinishing());
        assertTrue(launchNext(pay) instanceof OrderResultActivity);
    }

    /** Back does nothing for five seconds, then asks before leaving an unpaid bill. */
    @Test
    public void backIsHeldThenConfirmed() {
        PaymentActivity pay = openPayment();
        // A back press within five seconds of opening is ignored.
        pressBack(pay);
        assertFalse(pay.isFinishing());

        // Idling the main looper for six seconds passes the five-second hold.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pressBack(pay);
        tapDialogText("否");
        assertFalse(pay.isFinishing());
        pressBack(pay);
        tapDialogText("是");
        assertTrue(pay.isFinishing());
        // Leaving does not cancel anything, and the order stays unpaid.
        assertEquals(1, unpaidOrders().size());
    }

    /** Recreated within those five seconds (a configuration change), the old screen's delayed hint does not crash the app. */
    @Test
    public void recreatedBeforeTheHintLeaves() {
        PaymentActivity pay = openPayment();
        pay.recreate();
        // The old instance's delayed hint fires during this idle. The test passes as long as
        // nothing throws.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static void pressBack(Activity activity) {
        // A full press, down then up, is sent as the system delivers it, and settle then runs
        // whatever the handler posted.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Sharing the order claims the campus red packet, which the user then opens. */
    @Test
    public void sharesTheOrderAndClaimsTheRedPacket() throws Exception {
        useFirstCampus();
        // Loading the lottery metadata turns on the share reward for this campus.
        CampusManager.instance().setCampusLottery(api("GET", "lotteries/meta", null, null));
        signUp("13900000020", "secret20");
        OrderResultActivity result = launch(OrderResultActivity.class);
        assertTrue(screenText(result).contains("订单完成\n分享订单即可领取红包\n分享给朋友"));

        tapText(result, "分享给朋友");
        // The claim's reply comes later, so the congratulation text is awaited.
        waitUntil("red packet", () -> screenText(result).contains("恭喜你！"));
        assertTrue(screenText(result).contains("获得3元现金券一张"));
        List<Map> coupons = api("GET", "coupons", map("status", 0), null);
        // The won coupon is stored with status 0 under its share-packet title.
        assertTrue(coupons.stream().anyMatch(c -> "分享红包".equals(c.get("title"))));

        tapText(result, "去拆红包");
        Intent web = shadowOf(result).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The red packet opens the campus lottery URL in WebActivity through the web_url extra.
        assertEquals(CampusManager.instance().getLotteryUrl(), web.getStringExtra("web_url"));
        tapText(result, "完成");
        assertTrue(result.isFinishing());
    }

    /** Where the campus lottery is off, sharing claims nothing and the button shares again. */
    @Test
    public void sharingWithoutLotteryClaimsNothing() {
        List<Map> campuses = api("GET", "cities/city-bj/campuses", null, null);
        // The first campus of city-bj is used. Its lottery stays off even though the lottery
        // metadata is loaded below.
        CampusManager.instance().setCampus(Campus.parse(campuses.get(0)));
        CampusManager.instance().setCampusLottery(api("GET", "lotteries/meta", null, null));
        signUp("13900000021", "secret21");
        // A controller is built here so the same screen can be recreated below.
        ActivityController<OrderResultActivity> screen = Robolectric.buildActivity(OrderResultActivity.class).setup();
        OrderResultActivity result = screen.get();
        settle();

        tapText(result, "分享给朋友");
        assertEquals("分享成功", lastToast());
        assertTrue(screenText(result).contains("分享成功！\n分享给朋友"));
        // recreated (a configuration change), the screen shows the shared state it acts on
        assertTrue(screenText(screen.recreate().get()).contains("分享成功！\n分享给朋友"));
        // No share was reported to the backend.
        assertFalse(backend.log().stream().anyMatch(l -> l.startsWith("POST /1.0/shares/order")));
    }
}
