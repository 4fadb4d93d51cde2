/*
 * One product line inside a cart shop, read from a server map: price, optional original price,
 * stock, quantity, images, promotion tags, owning shop, and the check, disabled and warning
 * values. The list overload turns each map into an item and drops null maps; there are no setters,
 * so changes come only from parsing a new map.
 */
package sh.diqi.fadaojia.data.cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.data.market.Shop;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.util.ParseUtil;

public class CartItem {
    private String objectId;
    private String name;
    private int status;
    private Shop shop;
    private double price;
    private boolean hasOrigin;
    private double origin;
    private int stock;
    private int count;
    private List<String> imageList = new ArrayList<String>();
    private List<Tag> tagList = new ArrayList<Tag>();
    private String desc;
    private boolean check;
    private boolean disabled;
    private String warning;

    public static CartItem parse(Map map) {
        if (map == null) {
            return null;
        }
        CartItem CartItem = new CartItem();
        CartItem.objectId = ParseUtil.parseString(map, "objectId");
        CartItem.name = ParseUtil.parseString(map, "name");
        CartItem.status = ParseUtil.parseInt(map, "status");
        CartItem.shop = Shop.parse(ParseUtil.parseMap(map, "shop"));
        CartItem.price = ParseUtil.parseDouble(map, "price");
        // hasOrigin depends only on whether the key is present, not on its value, so a key mapped
        // to null still counts.
        CartItem.hasOrigin = map.containsKey("originalPrice");
        CartItem.origin = ParseUtil.parseDouble(map, "originalPrice");
        // Integer.MAX_VALUE is passed as the fallback, so an item with no stock figure compares as
        // unlimited, e.g. a count of 3 against 2147483647.
        CartItem.stock = ParseUtil.parseInt(map, "stock", Integer.MAX_VALUE);
        CartItem.imageList = ParseUtil.parseStringList(map, "images");
        CartItem.tagList = Tag.parse(ParseUtil.parseMapList(map, "promotions"));
        CartItem.desc = ParseUtil.parseString(map, "desc");
        CartItem.count = ParseUtil.parseInt(map, "count");
        CartItem.check = ParseUtil.parseBoolean(map, "check");
        CartItem.disabled = ParseUtil.parseBoolean(map, "disabled");
        // Uses the three-argument form with an empty-string fallback, unlike the warning in Cart,
        // which uses the two-argument form.
        CartItem.warning = ParseUtil.parseString(map, "warning", "");
        return CartItem;
    }

    /**
     * mapList must not be null, since it is iterated directly; null entries are skipped.
     */
    public static List<CartItem> parse(List<Map> mapList) {
        List<CartItem> CartItemList = new ArrayList<CartItem>();
        for (Map map : mapList) {
            CartItem CartItem = parse(map);
            if (CartItem != null) {
                CartItemList.add(CartItem);
            }
        }
        return CartItemList;
    }

    private CartItem() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public boolean isHasOrigin() {
        return hasOrigin;
    }

    public double getOrigin() {
        return origin;
    }

    public int getStock() {
        return stock;
    }

    public int getCount() {
        return count;
    }

    public Shop getShop() {
        return shop;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getWarning() {
        return warning;
    }
}
