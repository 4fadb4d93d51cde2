// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app; the served 15.8.x has no pay(String)): a billing stand-in that answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sAnswerPaid;

    /** The real task opens Alipay from this activity; the stand-in opens nothing. */
    public PayTask(Activity activity) {
    }

    /**
     * For tests only: true makes every later payment answer paid (resultStatus 9000); the default,
     * false, answers cancelled by the user (6001). The setting is static: reset it when the test ends.
     */
    public static void testAnswerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    /** Answers as the Alipay client would once the user has finished; call it off the main thread. */
    public String pay(String orderInfo) {
        // Returns at once, decided only by the static switch; the real pay call blocks until the
        // user leaves Alipay.
        if (sAnswerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
