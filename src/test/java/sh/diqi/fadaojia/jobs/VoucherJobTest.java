/*
 * Checks the voucher screens for newly signed-up users: the valid list, one voucher's detail, and
 * the expired tab, which opens as a separate activity. rows counts vouchers by their 券号 label in
 * the screen text. Moving the backend clock forward is what turns valid vouchers into expired
 * ones.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;

import org.junit.Test;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.activity.VoucherActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class VoucherJobTest extends AppTestSupport {

    private static int rows(Activity activity) {
        // split with limit -1 keeps trailing empty parts, so n labels always give n+1 parts. For
        // example, three labels give 4 parts and a count of 3.
        return screenText(activity).split("券号：", -1).length - 1;
    }

    /** A new user's vouchers, one voucher's detail, and the (empty) expired tab. */
    @Test
    public void viewsVouchersAndTheirDetail() throws Exception {
        useFirstCampus();
        signUp("13900000024", "secret24");

        VoucherActivity vouchers = launch(VoucherActivity.class);
        String text = screenText(vouchers);
        assertTrue(text, text.contains("我的现金券"));
        assertEquals(3, rows(vouchers));
        assertTrue(text, text.contains("满20元可用 [查看详情]"));
        assertTrue(text, text.contains("有效期："));

        tapText(vouchers, "满20元可用 [查看详情]");
        text = screenText(vouchers);
        assertTrue(text, text.contains("现金卷详情") && text.contains("每笔订单限用一张")
                && text.contains("在线支付和货到付款均可使用"));
        // Back closes the detail inside the same activity; settle lets that finish before the tab
        // is tapped.
        vouchers.onBackPressed();
        settle();

        tapText(vouchers, "已失效");
        Activity expired = launchNext(vouchers);
        assertTrue(screenText(expired).contains("已失效现金券\n您还没有现金券哦~"));
    }

    /** The server's expiry moves a voucher to the expired tab, where it opens no detail. */
    @Test
    public void expiredVouchersLeaveTheValidTab() throws Exception {
        useFirstCampus();
        signUp("13900000025", "secret25");
        // 31 days in seconds, 31*24*3600 = 2,678,400, which is past the end of every voucher a new
        // user gets here.
        backend.advanceClock(31L * 24 * 3600);

        VoucherActivity vouchers = launch(VoucherActivity.class);
        assertEquals(0, rows(vouchers));
        assertTrue(screenText(vouchers).contains("您还没有现金券哦~"));

        tapText(vouchers, "已失效");
        Activity expired = launchNext(vouchers);
        assertEquals(3, rows(expired));
        assertFalse(screenText(expired).contains("[查看详情]"));
        tapText(expired, "满20元可用");
        assertFalse(screenText(expired).contains("现金卷详情"));
    }
}
