/*
 * Turns payment type codes into display labels and narrows a list of codes to the three known
 * ones.
 */
package sh.diqi.fadaojia.util;

import java.util.ArrayList;
import java.util.List;

public class PaymentUtil {
    public static final String TYPE_ALIPAY = "alipay";
    public static final String TYPE_WECHAT = "wechat";
    public static final String TYPE_CASH = "cash";

    /**
     * Walks the fixed order alipay, wechat, cash, so output order ignores source order, duplicates
     * collapse to one, unknown codes drop out, and a null source throws.
     */
    public static List<String> filterPaymentTypeList(List<String> source) {
        List<String> standard = new ArrayList<>();
        standard.add(TYPE_ALIPAY);
        standard.add(TYPE_WECHAT);
        standard.add(TYPE_CASH);
        List<String> filtered = new ArrayList<>(standard.size());
        for (String type : standard) {
            if (source.contains(type))
                filtered.add(type);
        }
        return filtered;
    }

    /**
     * Unknown or null codes are returned unchanged.
     */
    public static String getPaymentName(String type) {
        if (TYPE_ALIPAY.equals(type))
            type = "支付宝钱包支付";
        else if (TYPE_WECHAT.equals(type))
            type = "微信支付";
        else if (TYPE_CASH.equals(type))
            type = "货到付款";
        return type;
    }
}
