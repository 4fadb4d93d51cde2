/*
 * Parses one payment method from a map, or a list of them, with its key, display name, two logo
 * strings, description and its enabled and checked flags. OrderPaymentOption calls the list form
 * to fill the payments inside each option, so these objects sit two levels below Order.
 */
package sh.diqi.fadaojia.data.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class OrderPayment implements Serializable {

    public static OrderPayment parse(Map paymentMap) {
        if (paymentMap == null) {
            return null;
        }
        OrderPayment payment = new OrderPayment();
        // key is kept separate from name; nothing in this class relates the two or checks that
        // keys are unique within a list.
        payment.key = ParseUtil.parseString(paymentMap, "key");
        payment.name = ParseUtil.parseString(paymentMap, "name");
        payment.enabled = ParseUtil.parseBoolean(paymentMap, "enabled");
        payment.checked = ParseUtil.parseBoolean(paymentMap, "checked");
        payment.logo1 = ParseUtil.parseString(paymentMap, "logo1");
        payment.logo2 = ParseUtil.parseString(paymentMap, "logo2");
        payment.desc = ParseUtil.parseString(paymentMap, "desc");
        return payment;
    }

    /**
     * Iterates the list directly, so it must be non-null; null maps are dropped rather than kept
     * as null entries.
     */
    public static List<OrderPayment> parse(List<Map> paymentMapList) {
        List<OrderPayment> paymentList = new ArrayList<>();
        for (Map paymentMap : paymentMapList) {
            OrderPayment payment = parse(paymentMap);
            if (payment != null) {
                paymentList.add(payment);
            }
        }
        return paymentList;
    }

    private String key;
    private String name;
    private boolean enabled;
    private boolean checked;
    private String logo1;
    private String logo2;
    private String desc;

    private OrderPayment() {
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getLogo1() {
        return logo1;
    }

    public String getLogo2() {
        return logo2;
    }

    public String getDesc() {
        return desc;
    }
}
