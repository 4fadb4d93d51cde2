// Stand-in for the old WeChat SDK's IWXAPI implementation (com.tencent.mm.sdk, not served): "pays" by
// starting the app's <package>.wxapi.WXPayEntryActivity with the answer in its extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Answers payment requests without WeChat: sendReq accepts only a PayReq once an app id is set,
 * and handleIntent rebuilds the PayResp from the extras sendReq wrote.
 */
class StandInWXAPI implements IWXAPI {

    /** The API level the stand-in client reports: the first one that supports payment. */
    private static final int SUPPORTED_API = 570425345;

    private static final String EXTRA_COMMAND = "wx.standin.command";
    private static final String EXTRA_ERR_CODE = "wx.standin.errCode";
    private static final String EXTRA_ERR_STR = "wx.standin.errStr";

    private final Context mContext;
    private String mAppId;

    StandInWXAPI(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here, whereas the real SDK reports whether WeChat is installed.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq) || mAppId == null) {
            return false;
        }
        boolean paid = WXAPIFactory.sAnswerPaid;
        Intent intent = new Intent();
        intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
        intent.putExtra(EXTRA_ERR_STR, paid ? "" : "用户取消");
        mContext.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
