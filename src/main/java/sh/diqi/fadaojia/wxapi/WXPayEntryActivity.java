/*
 * Receives WeChat's payment callback and turns it into a WXPayEvent on the default EventBus. Both
 * onCreate and onNewIntent hand the delivered intent to the IWXAPI, which dispatches it to onReq
 * or onResp. An intent that the SDK does not handle closes the screen at once. onResp closes the
 * screen for every response but posts an event only for pay responses.
 */
package sh.diqi.fadaojia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Started by WeChat with the payment result. The result is posted as a WXPayEvent, which
 * PaymentActivity receives, and this screen closes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!mWXAPI.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent delivered to this running
        // instance, not the one it was created with.
        setIntent(intent);
        if (!mWXAPI.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests from WeChat are ignored; only responses are acted on.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            String message = resp.errStr;
            // WeChat often leaves errStr empty; PaymentActivity shows it on any code but 0.
            if (TextUtils.isEmpty(message)) {
                // For example, ERR_USER_CANCEL with an empty errStr gives 支付已取消, and any other
                // code with an empty errStr gives 支付失败.
                message = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败";
            }
            EventBus.getDefault().post(new WXPayEvent(resp.errCode, message));
        }
        // Finishing after any response, whether it is a pay response or not, keeps this screen
        // from staying on the back stack.
        finish();
    }

    /**
     * Carries the SDK's errCode and the message chosen in onResp; subscribers pick it out by this
     * type.
     */
    public static class WXPayEvent {
        public int errCode;
        public String errStr;

        public WXPayEvent(int errCode, String errStr) {
            this.errCode = errCode;
            this.errStr = errStr;
        }
    }
}
