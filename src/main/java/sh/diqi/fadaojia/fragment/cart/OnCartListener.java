/*
 * Callbacks from cart screens to their host, which hand off Alipay or WeChat payment parameters
 * and report order completion.
 */
package sh.diqi.fadaojia.fragment.cart;

public interface OnCartListener {

    void onAlipay(String tn);

    void onWechat(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign);

    void onOrderFinish();

    void onOrderResultFinish();
}
