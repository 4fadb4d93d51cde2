/*
 * Builds market products from response maps, including the nested shop, price fields, stock,
 * images and promotion tags. The list form drops null entries. Defaults chosen during parsing mean
 * that a missing stock never limits and that the original price only counts when its key is
 * present.
 */
package sh.diqi.fadaojia.data.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A product as listed in the market, read with the same keys as a cart line (CartItem) without
 * the cart's own fields.
 */
public class Item implements Serializable {

    public static Item parse(Map map) {
        // A null map gives null, which the list parse below skips.
        if (map == null) {
            return null;
        }
        Item item = new Item();
        item.objectId = ParseUtil.parseString(map, "objectId");
        item.name = ParseUtil.parseString(map, "name");
        item.status = ParseUtil.parseInt(map, "status");
        // The nested shop is parsed in full, with its own tags and categories. Shop.parse returns
        // null for a null map, so getShop can be null.
        item.shop = Shop.parse(ParseUtil.parseMap(map, "shop"));
        item.price = ParseUtil.parseDouble(map, "price");
        // hasOrigin reflects only whether the key is present.
        item.hasOrigin = map.containsKey("originalPrice");
        // origin is read whether or not the key exists, so it is only meaningful when isHasOrigin
        // is true.
        item.origin = ParseUtil.parseDouble(map, "originalPrice");
        // A missing stock never limits.
        item.stock = ParseUtil.parseInt(map, "stock", Integer.MAX_VALUE);
        item.imageList = ParseUtil.parseStringList(map, "images");
        // Tag.parse turns a null promotions list into an empty list, so tagList is never null.
        item.tagList = Tag.parse(ParseUtil.parseMapList(map, "promotions"));
        item.desc = ParseUtil.parseString(map, "desc");
        return item;
    }

    /**
     * Null entries are skipped; a null list (home items not loaded yet) gives an empty list.
     */
    public static List<Item> parse(List<Map> mapList) {
        // A new list is returned every time, even for a null input.
        List<Item> itemList = new ArrayList<>();
        if (mapList == null) {
            return itemList;
        }
        for (Map map : mapList) {
            Item item = parse(map);
            if (item != null) {
                itemList.add(item);
            }
        }
        return itemList;
    }

    private String objectId;
    private String name;
    private int status;
    private Shop shop;
    private double price;
    private boolean hasOrigin;
    private double origin;
    private int stock;
    /**
     * These empty lists are only defaults and are replaced by whatever parse assigns.
     */
    private List<String> imageList = new ArrayList<>(0);
    private List<Tag> tagList = new ArrayList<>(0);
    private String desc;

    /**
     * The private constructor leaves parse as the only way to build an Item.
     */
    private Item() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public Shop getShop() {
        return shop;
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

    public List<String> getImageList() {
        return imageList;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public String getDesc() {
        return desc;
    }
}
