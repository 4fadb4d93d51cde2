/*
 * Builds a shop's item categories from response maps: an id, a name and an optional image shown on
 * the category row.
 */
package sh.diqi.fadaojia.data.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A category of a shop's items; superscript is an optional image URL shown on the category row.
 */
public class Category implements Serializable {

    public static Category parse(Map map) {
        // A null map gives null, which the list parse below skips.
        if (map == null) {
            return null;
        }
        Category category = new Category();
        category.objectId = ParseUtil.parseString(map, "objectId");
        // name and superscript have no fallback, so a category without an image keeps whatever
        // ParseUtil returns for a missing key, and the row has to check for it.
        category.name = ParseUtil.parseString(map, "name");
        category.superscript = ParseUtil.parseString(map, "superscript");
        return category;
    }

    /**
     * Null entries are skipped; a null list (no campus page loaded yet) gives an empty list.
     */
    public static List<Category> parse(List<Map> mapList) {
        // A new list is returned every time, so Shop.parse always stores a list, even when
        // "categories" is missing.
        List<Category> categoryList = new ArrayList<>();
        if (mapList == null) {
            return categoryList;
        }
        for (Map map : mapList) {
            Category category = parse(map);
            if (category != null) {
                categoryList.add(category);
            }
        }
        return categoryList;
    }

    private String objectId;
    private String name;
    private String superscript;

    /**
     * The private constructor leaves parse as the only way to build a Category.
     */
    private Category() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getSuperscript() {
        return superscript;
    }
}
