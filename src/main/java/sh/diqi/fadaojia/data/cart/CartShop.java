/*
 * One shop's group in the cart: name, tips, check and disabled flags, its money figures, and the
 * CartItems parsed from its items list. Cart builds these through the list overload when it reads
 * the shops key, and null maps in that list are skipped.
 */
package sh.diqi.fadaojia.data.cart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class CartShop {
    private String objectId;
    private String name;
    private String tips;
    private int status;
    private boolean check;
    private boolean disabled;
    private double total;
    private double fees;
    private double discount;
    private double result;
    /**
     * Holds the new list that CartItem.parse creates on each parse, unlike Cart, which reuses its
     * own shop list.
     */
    private List<CartItem> itemList;

    /**
     * mapList must not be null, since it is iterated directly.
     */
    public static List<CartShop> parse(List<Map> mapList) {
        List<CartShop> CartShopList = new ArrayList<CartShop>();
        for (Map map : mapList) {
            CartShop CartShop = parse(map);
            if (CartShop != null) {
                CartShopList.add(CartShop);
            }
        }
        return CartShopList;
    }

    /**
     * Returns null for a null map, which the list overload then drops.
     */
    public static CartShop parse(Map map) {
        if (map == null) {
            return null;
        }
        CartShop CartShop = new CartShop();
        CartShop.objectId = ParseUtil.parseString(map, "objectId");
        CartShop.name = ParseUtil.parseString(map, "name");
        CartShop.tips = ParseUtil.parseString(map, "tips");
        CartShop.status = ParseUtil.parseInt(map, "status");
        CartShop.check = ParseUtil.parseBoolean(map, "check");
        CartShop.disabled = ParseUtil.parseBoolean(map, "disabled");
        // total, fees, discount and result are this shop's own figures taken from its map; only
        // total and fees have getters.
        CartShop.total = ParseUtil.parseDouble(map, "total");
        CartShop.fees = ParseUtil.parseDouble(map, "fees");
        CartShop.discount = ParseUtil.parseDouble(map, "discount");
        CartShop.result = ParseUtil.parseDouble(map, "result");
        CartShop.itemList = CartItem.parse(ParseUtil.parseMapList(map, "items"));
        return CartShop;
    }

    private CartShop() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getTips() {
        return tips;
    }

    public double getTotal() {
        return total;
    }

    public double getFees() {
        return fees;
    }

    public boolean isCheck() {
        return check;
    }

    public List<CartItem> getItemList() {
        return itemList;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
