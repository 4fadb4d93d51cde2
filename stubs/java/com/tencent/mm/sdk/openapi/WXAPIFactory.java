// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk, not served): a billing stand-in that answers unpaid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    static boolean sAnswerPaid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    /**
     * For tests only: true makes every later payment answer paid (errCode 0); the default, false,
     * answers cancelled (errCode -2). The setting is static: reset it when the test ends.
     */
    public static void testAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }
}
