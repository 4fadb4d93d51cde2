/*
 * Builds shops from response maps, together with their promotion tags, categories and a contact
 * profile. Shop.parse calls Tag.parse and Category.parse on the nested lists and always creates a
 * Profile. Item.parse uses the same method for an item's shop.
 */
package sh.diqi.fadaojia.data.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A shop. status 2 means resting, 3 means not opened yet; anything else is open. Tags come from
 * "promotions", like the tags of items and orders.
 */
public class Shop implements Serializable {

    public static Shop parse(Map map) {
        // A null map gives null, which the list parse below and Item.parse depend on.
        if (map == null) {
            return null;
        }
        Shop shop = new Shop();
        shop.objectId = ParseUtil.parseString(map, "objectId");
        shop.name = ParseUtil.parseString(map, "name");
        shop.logo = ParseUtil.parseString(map, "logo");
        shop.desc = ParseUtil.parseString(map, "desc");
        shop.status = ParseUtil.parseInt(map, "status");
        // Tag.parse and Category.parse turn a missing list into an empty one, so the two lists are
        // never null after parsing.
        shop.tagList = Tag.parse(ParseUtil.parseMapList(map, "promotions"));
        shop.categoryList = Category.parse(ParseUtil.parseMapList(map, "categories"));
        // A shop without a profile still gets an empty one, so the detail page can read it.
        shop.profile = Profile.parse(ParseUtil.parseMap(map, "profile"));
        return shop;
    }

    /**
     * Null entries are skipped; a null list gives an empty list.
     */
    public static List<Shop> parse(List<Map> mapList) {
        // A new list is returned every time, even for a null input.
        List<Shop> shopList = new ArrayList<>();
        if (mapList == null) {
            return shopList;
        }
        for (Map map : mapList) {
            Shop shop = parse(map);
            if (shop != null) {
                shopList.add(shop);
            }
        }
        return shopList;
    }

    private String objectId;
    private String name;
    private String logo;
    private String desc;
    private int status;
    private List<Tag> tagList = new ArrayList<>(0);
    private List<Category> categoryList = new ArrayList<>(0);
    private Profile profile;

    /**
     * The private constructor leaves parse as the only way to build a Shop, so the lists and
     * profile are always filled.
     */
    private Shop() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * The shop's contact details and its long description.
     */
    public static class Profile implements Serializable {

        /**
         * Package-private, so only Shop builds profiles. The map may be null when the shop has no
         * "profile" entry.
         */
        static Profile parse(Map map) {
            Profile profile = new Profile();
            profile.phone = ParseUtil.parseString(map, "phone");
            profile.qq = ParseUtil.parseString(map, "qq");
            profile.detail = ParseUtil.parseString(map, "detail");
            return profile;
        }

        private String phone;
        private String qq;
        private String detail;

        /**
         * The private constructor leaves Profile.parse as the only way to build one.
         */
        private Profile() {
        }

        public String getPhone() {
            return phone;
        }

        public String getQq() {
            return qq;
        }

        public String getDetail() {
            return detail;
        }
    }
}
