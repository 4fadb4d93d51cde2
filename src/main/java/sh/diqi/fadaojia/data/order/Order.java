/*
 * Holds an order being prepared for checkout, built from a server map and refreshed in place:
 * parse creates an instance and feeds the map to update, and later maps for the same order go
 * through update again. Payment options, shops, coupons and promotions are replaced wholesale on
 * each update, while summary totals and the coupon selection change only when their nested maps
 * are present. The delivery address is never read from the map and is kept across updates, set
 * only through setAddress. Because the class is Serializable, its lists and Address are written
 * out along with it.
 */
package sh.diqi.fadaojia.data.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.util.ParseUtil;

public class Order implements Serializable {

    /**
     * Returns null for a null map; otherwise the new instance has no objectId yet, so update
     * accepts whatever id the map carries.
     */
    public static Order parse(Map orderMap) {
        if (orderMap == null) {
            return null;
        }
        Order order = new Order();
        order.update(orderMap);
        return order;
    }

    private String objectId;

    private List<OrderPaymentOption> paymentOptionList = new ArrayList<>(0);
    private List<OrderShop> shopList = new ArrayList<>(0);
    private List<OrderCoupon> couponList = new ArrayList<>(0);
    private List<Tag> promotionList = new ArrayList<>(0);

    private int count;
    private double origin;
    private double discount;
    private double fees;
    private double result;
    private String payment;
    private int enabledCouponCount;
    /**
     * Coupons selected for this order, parsed from summary.coupons.checked, kept apart from
     * couponList, which comes from the top-level coupons key.
     */
    private List<OrderCoupon> selectedCouponList = new ArrayList<>(0);

    private Address address;

    private Order() {

    }

    /**
     * Merges a map into this order in place; the list sections are always reassigned, but summary
     * values only when a summary map exists, so a map with no summary keeps the previous totals.
     */
    public void update(Map orderMap) {
        if (orderMap == null) {
            return;
        }
        // Once an id is set, a map is applied only if its objectId matches: an order with id A
        // ignores a map with id B, and a map whose objectId parses to null is ignored too, since
        // equals(null) is false.
        String objectId = ParseUtil.parseString(orderMap, "objectId");
        // Ignore data that belongs to a different order
        if (this.objectId != null && !this.objectId.equals(objectId)) {
            return;
        }
        this.objectId = objectId;
        paymentOptionList = OrderPaymentOption.parse(ParseUtil.parseMapList(orderMap, "payments"));
        shopList = OrderShop.parse(ParseUtil.parseMapList(orderMap, "shops"));
        couponList = OrderCoupon.parse(ParseUtil.parseMapList(orderMap, "coupons"));
        promotionList = Tag.parse(ParseUtil.parseMapList(orderMap, "promotions"));
        Map details = ParseUtil.parseMap(orderMap, "summary");
        if (details != null) {
            count = ParseUtil.parseInt(details, "count");
            origin = ParseUtil.parseDouble(details, "origin");
            discount = ParseUtil.parseDouble(details, "discount");
            fees = ParseUtil.parseDouble(details, "fees");
            result = ParseUtil.parseDouble(details, "result");
            payment = ParseUtil.parseString(details, "payment");
            // Coupon counts and the selected list sit in a coupons map nested inside summary; if
            // it is absent, enabledCouponCount and selectedCouponList keep their earlier values.
            Map coupons = ParseUtil.parseMap(details, "coupons");
            if (coupons != null) {
                enabledCouponCount = ParseUtil.parseInt(coupons, "enabled");
                selectedCouponList = OrderCoupon.parse(ParseUtil.parseMapList(coupons, "checked"));
            }
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public List<OrderPaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    public List<OrderShop> getShopList() {
        return shopList;
    }

    public List<OrderCoupon> getCouponList() {
        return couponList;
    }

    public List<Tag> getPromotionList() {
        return promotionList;
    }

    public int getCount() {
        return count;
    }

    public double getOrigin() {
        return origin;
    }

    public double getDiscount() {
        return discount;
    }

    public double getFees() {
        return fees;
    }

    public double getResult() {
        return result;
    }

    public String getPayment() {
        return payment;
    }

    public int getEnabledCouponCount() {
        return enabledCouponCount;
    }

    public List<OrderCoupon> getSelectedCouponList() {
        return selectedCouponList;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * The only place the address is set; update never touches it, so it survives every refresh.
     */
    public void setAddress(Address address) {
        this.address = address;
    }
}
