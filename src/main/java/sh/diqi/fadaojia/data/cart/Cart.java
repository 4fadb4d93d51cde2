/*
 * Process-wide cart state held in one lazily created instance: update replaces every field and the
 * shop list from a server map, updateCount changes only the item count, and reset clears
 * everything. Each of the three posts an EventUpdateCartQuantity on the default EventBus after
 * changing the state, so subscribers can reread the cart.
 */
package sh.diqi.fadaojia.data.cart;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.util.events.EventUpdateCartQuantity;

public class Cart {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_STOCK = 1;
    public static final int RESULT_LIMIT = 2;

    private static Cart mInstance;

    public static Cart instance() {
        if (mInstance == null) {
            mInstance = new Cart();
        }
        return mInstance;
    }

    private String objectId;
    private boolean valid;
    private int count;
    private int check;
    private double total;
    private double fees;
    private double discount;
    private double result;
    private String warning;

    /**
     * The same list object is cleared and refilled and never replaced, so a list obtained from
     * getShopList sees later updates.
     */
    private List<CartShop> shopList = new ArrayList<CartShop>();

    public void update(Map map) {
        objectId = ParseUtil.parseString(map, "objectId");
        valid = ParseUtil.parseBoolean(map, "valid");
        warning = ParseUtil.parseString(map, "warning");
        count = ParseUtil.parseInt(map, "count");
        check = ParseUtil.parseInt(map, "check");
        total = ParseUtil.parseDouble(map, "total");
        fees = ParseUtil.parseDouble(map, "fees");
        discount = ParseUtil.parseDouble(map, "discount");
        result = ParseUtil.parseDouble(map, "result");
        // Cleared first so shops from the previous cart do not remain when the new map lists
        // fewer.
        shopList.clear();
        shopList.addAll(CartShop.parse(ParseUtil.parseMapList(map, "shops")));

        // Posted only after all fields are set, so a subscriber that reads the cart sees the new
        // values.
        EventBus.getDefault().post(new EventUpdateCartQuantity());
    }

    /**
     * Totals, flags and shops stay as they were, so they can lag behind the count until the next
     * full update.
     */
    public void updateCount(Map map) {
        count = ParseUtil.parseInt(map, "count");
        EventBus.getDefault().post(new EventUpdateCartQuantity());
    }

    public void reset() {
        objectId = null;
        valid = false;
        count = 0;
        check = 0;
        total = 0;
        fees = 0;
        discount = 0;
        result = 0;
        warning = null;
        shopList.clear();
        EventBus.getDefault().post(new EventUpdateCartQuantity());
    }

    public List<CartShop> getShopList() {
        return shopList;
    }

    public int getCount() {
        return count;
    }

    public int getCheck() {
        return check;
    }

    public double getFees() {
        return fees;
    }

    public double getResult() {
        return result;
    }

    public boolean isValid() {
        return valid;
    }

    public String getWarning() {
        return warning;
    }
}
