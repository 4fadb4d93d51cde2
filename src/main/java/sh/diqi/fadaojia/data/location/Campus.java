/*
 * Builds campuses from response maps and matches them against a search keyword. Each field is read
 * through ParseUtil. Name, district and pinyin get a "" fallback so that the keyword match and the
 * campus list's sort can use them without null checks.
 */
package sh.diqi.fadaojia.data.location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

/**
 * A campus. The campus list sorts by district, then pinyin, so both are never null. status 1
 * means open. city is the name of the campus's city.
 */
public class Campus implements Serializable {

    public static Campus parse(Map map) {
        // A null map gives null, which the list parse below skips.
        if (map == null) {
            return null;
        }
        Campus campus = new Campus();
        // objectId, city and status are read without an explicit fallback, so objectId and city
        // can come back as whatever ParseUtil returns for a missing key.
        campus.objectId = ParseUtil.parseString(map, "objectId");
        campus.name = ParseUtil.parseString(map, "name", "");
        campus.city = ParseUtil.parseString(map, "city");
        campus.district = ParseUtil.parseString(map, "district", "");
        campus.pinyin = ParseUtil.parseString(map, "pinyin", "");
        campus.status = ParseUtil.parseInt(map, "status");
        return campus;
    }

    /**
     * Null entries are skipped; a null list gives an empty list.
     */
    public static List<Campus> parse(List<Map> mapList) {
        // A new list is returned every time, even for a null input, so callers can add to it or
        // iterate it without checks.
        List<Campus> campusList = new ArrayList<>();
        if (mapList == null) {
            return campusList;
        }
        for (Map map : mapList) {
            Campus campus = parse(map);
            if (campus != null) {
                campusList.add(campus);
            }
        }
        return campusList;
    }

    private String objectId;
    private String name;
    private String city;
    private String district;
    private String pinyin;
    private int status;

    /**
     * The private constructor makes parse the only way to build a Campus, so the fallbacks above
     * always apply.
     */
    private Campus() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getPinyin() {
        return pinyin;
    }

    public int getStatus() {
        return status;
    }

    /**
     * True when the name contains the keyword, or the pinyin contains it ignoring case.
     */
    public boolean containKeyword(String keyword) {
        if (keyword == null) {
            // A null keyword matches every campus, so a list filtered with it stays whole.
            return true;
        }
        // The name must contain the keyword exactly, case included. The pinyin is compared in
        // lower case under Locale.US, which avoids locale-specific case rules such as the Turkish
        // dotless i. For example, "Hua" matches pinyin "huaxi".
        return name.contains(keyword) || pinyin.toLowerCase(Locale.US).contains(keyword.toLowerCase(Locale.US));
    }
}
