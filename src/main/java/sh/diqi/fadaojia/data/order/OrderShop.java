/*
 * Holds one shop's part of an order, parsed from a map: its name, item count, price breakdown,
 * status, promotions and line items. Order builds its shop list through the list parser here. Each
 * shop in turn parses its own promotions through Tag and its items through OrderItem, so one call
 * walks the whole nested shop block.
 */
package sh.diqi.fadaojia.data.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.util.ParseUtil;

public class OrderShop implements Serializable {

    public static OrderShop parse(Map shopMap) {
        if (shopMap == null) {
            return null;
        }
        OrderShop shopItem = new OrderShop();
        shopItem.objectId = ParseUtil.parseString(shopMap, "objectId");
        shopItem.name = ParseUtil.parseString(shopMap, "name");
        shopItem.count = ParseUtil.parseInt(shopMap, "count");
        shopItem.origin = ParseUtil.parseDouble(shopMap, "origin");
        shopItem.fees = ParseUtil.parseDouble(shopMap, "fees");
        shopItem.discount = ParseUtil.parseDouble(shopMap, "discount");
        // These amounts are taken as given; nothing here checks that result equals origin plus
        // fees minus discount, or that the shop values add up to the order summary.
        shopItem.result = ParseUtil.parseDouble(shopMap, "result");
        // status is a plain int with no constants in this class, and HistoryOrder's STATUS values
        // are not applied to it here.
        shopItem.status = ParseUtil.parseInt(shopMap, "status");
        shopItem.promotionList = Tag.parse(ParseUtil.parseMapList(shopMap, "promotions"));
        shopItem.itemList = OrderItem.parse(ParseUtil.parseMapList(shopMap, "items"));
        return shopItem;
    }

    /**
     * Requires a non-null list; null entries are skipped.
     */
    public static List<OrderShop> parse(List<Map> shopMapList) {
        List<OrderShop> shopList = new ArrayList<>();
        for (Map shopMap : shopMapList) {
            OrderShop shopItem = parse(shopMap);
            if (shopItem != null) {
                shopList.add(shopItem);
            }
        }
        return shopList;
    }

    private String objectId;
    private String name;

    private int count;
    private double origin;
    private double fees;
    private double discount;
    private double result;

    private int status;

    private List<Tag> promotionList;
    private List<OrderItem> itemList;

    private OrderShop() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getOrigin() {
        return origin;
    }

    public double getFees() {
        return fees;
    }

    public double getDiscount() {
        return discount;
    }

    public double getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public List<Tag> getPromotionList() {
        return promotionList;
    }

    public List<OrderItem> getItemList() {
        return itemList;
    }
}
