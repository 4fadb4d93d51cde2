/*
 * Runs payment for one billing and hands off to the Alipay or WeChat SDK when PaymentFragment
 * calls onAlipay or onWechat. The billing id, amount and payment list arrive as intent extras and
 * feed the first fragment. Alipay results return from a worker thread through mHandler. WeChat
 * results arrive as a WXPayEvent through EventBus, so the activity registers in onCreate and
 * unregisters in onDestroy. Both success paths end in goToOrderResult, and back presses go first
 * to the fragment last passed to setSelectedFragment.
 */
package sh.diqi.fadaojia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BackEventFragment;
import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.fragment.payment.PaymentFragment;
import sh.diqi.fadaojia.util.AlipayUtil;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.wxapi.WXPayEntryActivity;

public class PaymentActivity extends BaseActivity implements BackEventFragment.BackEventInterface, PaymentFragment.PaymentListener {
    public static final String ARG_BILLING_ID = "billing_id";
    public static final String ARG_BILLING_RESULT = "billing_result";
    public static final String ARG_PAYMENTS = "billing_payments";

    /**
     * Message code that mHandler matches for an Alipay result. SDK_CHECK_FLAG has no case there
     * and would fall to the default branch.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Fragment that gets the first chance to handle the back key; while null, the key goes
     * straight to the superclass.
     */
    private BackEventFragment mBackEventFragment;

    private String mBillingId;
    private double mBillingResult;
    private ArrayList<Map> mPayments;

    IWXAPI mWXAPI;

    @Override
    protected BaseFragment getFirstFragment() {
        return PaymentFragment.newInstance(mBillingId, mBillingResult, mPayments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Without extras, the three billing fields keep their defaults (null, 0, null) and are
        // passed to PaymentFragment that way.
        if (intent.getExtras() != null) {
            mBillingId = intent.getStringExtra(ARG_BILLING_ID);
            mBillingResult = intent.getDoubleExtra(ARG_BILLING_RESULT, 0);
            mPayments = (ArrayList)intent.getSerializableExtra(ARG_PAYMENTS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this screen, opens OrderResultActivity, then posts to orders/{billingId}/paid, for
     * example orders/abc/paid for id "abc". Both callbacks are empty, so the outcome of the
     * request does not change the UI.
     */
    private void goToOrderResult() {
        finish();

        Intent intent = new Intent(this, OrderResultActivity.class);
        startActivity(intent);

        Api.call(null, "POST", String.format("orders/%s/paid", mBillingId), null, null, new Api.Callback<Object>() {
            @Override
            public void onSuccess(Object object, String error) {

            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * EventBus calls this with the WeChat pay result. errCode 0 counts as success; any other code
     * shows errStr in a toast and leaves the user on this screen.
     */
    public void onEvent(WXPayEntryActivity.WXPayEvent event) {
        switch (event.errCode) {
            case 0:
                goToOrderResult();
                break;

            default:
                Toast.makeText(this, event.errStr, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onAlipay(final String payInfo) {
        // PayTask.pay blocks until Alipay returns, so it runs on its own thread. The raw result
        // string is passed back to the main thread as an SDK_PAY_FLAG message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PaymentActivity.this);
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onWechat(Map map) {
        // The WeChat API object is created and registered on the first call and reused by later
        // calls.
        if (mWXAPI == null) {
            mWXAPI = WXAPIFactory.createWXAPI(PaymentActivity.this, null);
            mWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        }

        if (!mWXAPI.isWXAppInstalled()) {
            //提醒用户没有安装微信
            Toast.makeText(PaymentActivity.this, "您没有安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        int wxSdkVersion = mWXAPI.getWXAppSupportAPI();
        // lowest WeChat API level that supports payment
        if(wxSdkVersion < 570425345) {
            //提醒用户微信版本需升级
            Toast.makeText(PaymentActivity.this, "您的微信客户端版本不支持微信支付", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each field comes from the server-supplied map under its lowercase key, for example
        // prepayId from "prepayid" and packageValue from "package".
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = ParseUtil.parseString(map, "partnerid");
        request.prepayId = ParseUtil.parseString(map, "prepayid");
        request.packageValue = ParseUtil.parseString(map, "package");
        request.nonceStr = ParseUtil.parseString(map, "noncestr");
        request.timeStamp = ParseUtil.parseString(map, "timestamp");
        request.sign = ParseUtil.parseString(map, "sign");
        mWXAPI.sendReq(request);
    }

    @Override
    public void setSelectedFragment(BackEventFragment backEventFragment) {
        mBackEventFragment = backEventFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returns true, consuming the press, only when the selected fragment reports it
            // handled back; otherwise the superclass decides.
            if (mBackEventFragment != null && mBackEventFragment.onBackPressed()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    AlipayUtil.PayResult payResult = new AlipayUtil.PayResult((String) msg.obj);
                    payResult.getResult();
                    // Only status 9000 moves on to the order result. Status 8000 and every other
                    // status show a toast and keep the user here.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        goToOrderResult();
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
