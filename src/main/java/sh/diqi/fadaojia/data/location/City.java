/*
 * Builds cities from response maps, makes sure every city has a one-character index letter for the
 * grouped list, and matches cities against a search keyword.
 */
package sh.diqi.fadaojia.data.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A city. The city list sorts by pinyin and groups by first letter, so both are never null and
 * the first letter is never empty.
 */
public class City implements Serializable {

    public static City parse(Map map) {
        if (map == null) {
            return null;
        }
        City city = new City();
        city.objectId = ParseUtil.parseString(map, "objectId");
        // A "" fallback for name and pinyin keeps containKeyword and the pinyin sort from meeting
        // a null.
        city.name = ParseUtil.parseString(map, "name", "");
        city.pinyin = ParseUtil.parseString(map, "pinyin", "");
        city.firstLetter = ParseUtil.parseString(map, "firstLetter", "");
        // Without a first letter from the server it is the capitalised start of the pinyin.
        if (city.firstLetter.isEmpty()) {
            // For example, pinyin "shanghai" with no firstLetter gives "S", and a city with
            // neither gets "#". The isEmpty check protects substring(0, 1).
            city.firstLetter = city.pinyin.isEmpty() ? "#" : city.pinyin.substring(0, 1).toUpperCase(Locale.US);
        }
        return city;
    }

    /**
     * Null entries are skipped; a null list gives an empty list.
     */
    public static List<City> parse(List<Map> mapList) {
        // A new list is returned every time, even for a null input.
        List<City> cityList = new ArrayList<>();
        if (mapList == null) {
            return cityList;
        }
        for (Map map : mapList) {
            City city = parse(map);
            if (city != null) {
                cityList.add(city);
            }
        }
        return cityList;
    }

    private String objectId;
    private String name;
    private String pinyin;
    private String firstLetter;

    /**
     * The private constructor makes parse the only way to build a City, so firstLetter is always
     * set.
     */
    private City() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * True when the name contains the keyword, or the pinyin contains it ignoring case.
     */
    public boolean containKeyword(String keyword) {
        if (keyword == null) {
            // A null keyword matches every city.
            return true;
        }
        // The name must contain the keyword exactly, case included. The pinyin comparison ignores
        // case under Locale.US, so "SH" matches "shanghai".
        return name.contains(keyword) || pinyin.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US));
    }
}
