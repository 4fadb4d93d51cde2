/*
 * Parses a line item's name, unit price, image list and quantity from a map, singly or as a list.
 * Both HistoryOrder and OrderShop build their item lists through the list form, which skips null
 * entries.
 */
package sh.diqi.fadaojia.data.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class OrderItem implements Serializable {

    public static OrderItem parse(Map itemMap) {
        if (itemMap == null) {
            return null;
        }
        OrderItem item = new OrderItem();
        item.name = ParseUtil.parseString(itemMap, "name");
        item.price = ParseUtil.parseDouble(itemMap, "price");
        item.imageList = ParseUtil.parseStringList(itemMap, "images");
        item.count = ParseUtil.parseInt(itemMap, "count");
        return item;
    }

    /**
     * Requires a non-null list, since it is iterated directly; an empty list yields an empty
     * result.
     */
    public static List<OrderItem> parse(List<Map> itemMapList) {
        List<OrderItem> itemList = new ArrayList<>();
        for (Map itemMap : itemMapList) {
            OrderItem item = parse(itemMap);
            if (item != null) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    private String name;
    private double price;
    /**
     * Unlike the list fields in HistoryOrder, this has no initial value, so it holds exactly what
     * parseStringList returns.
     */
    private List<String> imageList;
    private int count;

    private OrderItem() {
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public double getPrice() {
        return price;
    }

    public List<String> getImageList() {
        return imageList;
    }
}
