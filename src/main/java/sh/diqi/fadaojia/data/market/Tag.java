/*
 * Builds promotion and shop tags from response maps. Shop and Item call the list form on their
 * "promotions" arrays, and it drops null entries.
 */
package sh.diqi.fadaojia.data.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A promotion or shop tag: a short badge text (key), its RGB colour, whether the badge is drawn as
 * an outline (stroke), and two lines of text (desc, info).
 */
public class Tag implements Serializable {

    public static Tag parse(Map map) {
        // A null map gives null, which the list parse below skips.
        if (map == null) {
            return null;
        }
        Tag tag = new Tag();
        tag.key = ParseUtil.parseString(map, "key");
        // The colour is read as a plain int, with nothing added for alpha.
        tag.color = ParseUtil.parseInt(map, "color");
        tag.stroke = ParseUtil.parseBoolean(map, "stroke");
        tag.desc = ParseUtil.parseString(map, "desc");
        tag.info = ParseUtil.parseString(map, "info");
        return tag;
    }

    /**
     * Null entries are skipped; a null list gives an empty list.
     */
    public static List<Tag> parse(List<Map> mapList) {
        // A new list is returned every time, so shops and items get an empty tag list when
        // "promotions" is missing.
        List<Tag> tagList = new ArrayList<>();
        if (mapList == null) {
            return tagList;
        }
        for (Map map : mapList) {
            Tag tag = parse(map);
            if (tag != null) {
                tagList.add(tag);
            }
        }
        return tagList;
    }

    private String key;
    private int color;
    private boolean stroke;
    private String desc;
    private String info;

    /**
     * The private constructor leaves parse as the only way to build a Tag.
     */
    private Tag() {
    }

    public String getKey() {
        return key;
    }

    public int getColor() {
        return color;
    }

    public boolean isStroke() {
        return stroke;
    }

    public String getDesc() {
        return desc;
    }

    public String getInfo() {
        return info;
    }
}
