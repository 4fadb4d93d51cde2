/*
 * Turns one past order, received as a loosely typed map, into a read-only view object, and turns a
 * list of such maps into a list of them. The list parse hands each map to the single-map parse and
 * drops null results. The single-map parse reads flat keys from the top level, then pulls delivery
 * time and remarks, address, shop name and totals out of nested maps. Any nested block that is
 * absent leaves its fields at Java defaults, and only status can change after parsing.
 */
package sh.diqi.fadaojia.data.order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class HistoryOrder {

    /**
     * Possible values of status as read from the "status" key; nothing in this class checks that a
     * parsed value falls within 0 to 4.
     */
    public static final int STATUS_CANCELED = 0;
    public static final int STATUS_PAYING = 1;
    public static final int STATUS_ORDERED = 2;
    public static final int STATUS_SHIPPING = 3;
    public static final int STATUS_COMPLETED = 4;

    /**
     * Iterates the given list directly, so the list itself must not be null; a null entry yields
     * null from parse(Map) and is skipped, so a three-map list with one null entry gives two
     * orders.
     */
    public static List<HistoryOrder> parse(List<Map> orderMapList) {
        List<HistoryOrder> orderList = new ArrayList<>();
        for (Map orderMap : orderMapList) {
            HistoryOrder order = parse(orderMap);
            if (order != null) {
                orderList.add(order);
            }
        }
        return orderList;
    }

    public static HistoryOrder parse(Map orderMap) {
        if (orderMap == null) {
            return null;
        }
        HistoryOrder order = new HistoryOrder();
        order.objectId = ParseUtil.parseString(orderMap, "objectId");
        order.orderTime = ParseUtil.parseString(orderMap, "createdAt");
        order.code = ParseUtil.parseString(orderMap, "serial");
        order.status = ParseUtil.parseInt(orderMap, "status");
        order.payment = ParseUtil.parseString(orderMap, "payment");
        order.itemList = OrderItem.parse(ParseUtil.parseMapList(orderMap, "items"));
        order.giftList = ParseUtil.parseStringList(orderMap, "gifts");
        // The same local is reused for each nested block, and each block is optional: when one is
        // missing, the fields it would fill stay null or zero, for example address stays null
        // without a contact map.
        Map details = ParseUtil.parseMap(orderMap, "delivery");
        if (details != null) {
            order.duration = ParseUtil.parseString(details, "time");
            // Unlike every other read here, this one passes a fallback string as a third argument
            // when reading remarks.
            order.remarks = ParseUtil.parseString(details, "remarks", "无");
        }
        details = ParseUtil.parseMap(orderMap, "contact");
        if (details != null) {
            order.address = ParseUtil.parseString(details, "address");
        }
        details = ParseUtil.parseMap(orderMap, "shop");
        if (details != null) {
            order.shopName = ParseUtil.parseString(details, "name");
        }
        details = ParseUtil.parseMap(orderMap, "summary");
        if (details != null) {
            order.count = ParseUtil.parseInt(details, "count");
            order.origin = ParseUtil.parseDouble(details, "origin");
            order.discount = ParseUtil.parseDouble(details, "discount");
            order.fees = ParseUtil.parseDouble(details, "fees");
        }
        // The final total comes from the top-level result key, not from the summary block that
        // holds the other amounts.
        order.result = ParseUtil.parseDouble(orderMap, "result");
        order.confirmCode = ParseUtil.parseString(orderMap, "confirmCode");
        return order;
    }

    String objectId;
    String code;
    String orderTime;
    int status;

    String payment;
    double origin;
    double discount;
    double result;
    double fees;
    String duration;

    String address;
    String shopName;
    String remarks;

    int count;

    /**
     * parse always reassigns both lists, and the private constructor makes parse the only shown
     * way to create an instance.
     */
    List<OrderItem> itemList = new ArrayList<>(0);
    List<String> giftList = new ArrayList<>(0);

    String confirmCode;

    private HistoryOrder() {
    }

    public String getCode() {
        return code;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public int getStatus() {
        return status;
    }

    public String getShopName() {
        return shopName;
    }

    public String getAddress() {
        return address;
    }

    public String getDuration() {
        return duration;
    }

    public String getRemarks() {
        return remarks;
    }

    public double getDiscount() {
        return discount;
    }

    public double getResult() {
        return result;
    }

    public double getOrigin() {
        return origin;
    }

    public double getFees() {
        return fees;
    }

    public String getPayment() {
        return payment;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getCount() {
        return count;
    }

    /**
     * The sole mutator, so a caller can change the status of an already parsed order without
     * parsing it again.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<OrderItem> getItemList() {
        return itemList;
    }

    public List<String> getGiftList() {
        return giftList;
    }

    public String getConfirmCode() {
        return confirmCode;
    }
}
