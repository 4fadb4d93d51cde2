/*
 * Parses coupon maps into read-only coupon entries, one at a time or as a list. Order uses the
 * list form both for all listed coupons and for the ones checked in its summary. Each entry
 * carries its value and two flags read straight from the map.
 */
package sh.diqi.fadaojia.data.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class OrderCoupon implements Serializable {

    public static OrderCoupon parse(Map couponMap) {
        if (couponMap == null) {
            return null;
        }
        OrderCoupon coupon = new OrderCoupon();
        coupon.objectId = ParseUtil.parseString(couponMap, "objectId");
        coupon.title = ParseUtil.parseString(couponMap, "title");
        coupon.desc = ParseUtil.parseString(couponMap, "desc");
        coupon.value = ParseUtil.parseDouble(couponMap, "value");
        coupon.enabled = ParseUtil.parseBoolean(couponMap, "enabled");
        coupon.checked = ParseUtil.parseBoolean(couponMap, "checked");
        return coupon;
    }

    /**
     * The list must be non-null because it is iterated directly; null entries parse to null and
     * are left out, so the result can be shorter than the input.
     */
    public static List<OrderCoupon> parse(List<Map> couponMapList) {
        List<OrderCoupon> couponList = new ArrayList<>();
        for (Map couponMap : couponMapList) {
            OrderCoupon coupon = parse(couponMap);
            if (coupon != null) {
                couponList.add(coupon);
            }
        }
        return couponList;
    }

    private String objectId;
    private String title;
    private String desc;
    private double value;
    /**
     * enabled and checked are read independently, and no code here ties checked to enabled.
     */
    private boolean enabled;
    private boolean checked;

    private OrderCoupon() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public double getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isChecked() {
        return checked;
    }
}
