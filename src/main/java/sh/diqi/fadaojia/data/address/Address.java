/*
 * Serializable delivery address built from a server map by parse, or refreshed in place by update;
 * both read the same keys, take the campus name from a nested campus map and the default flag from
 * the using key. Dorm and building are never read from the map and keep their single-space
 * default. getMobile exposes the number masked and getOriginMobile exposes it raw.
 */
package sh.diqi.fadaojia.data.address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ParseUtil;

public class Address implements Serializable {
    private String objectId;
    private String name;
    private String mobile;
    private String campus;
    private String dorm = " ";
    private String building = " ";
    private String address;

    /**
     * mapList must not be null; null entries are dropped, so the result can be shorter than the
     * input.
     */
    public static List<Address> parse(List<Map> mapList) {
        List<Address> addressList = new ArrayList<Address>();
        for (Map map : mapList) {
            Address address = parse(map);
            if (address != null) {
                addressList.add(address);
            }
        }
        return addressList;
    }

    public static Address parse(Map map) {
        if (map == null) {
            return null;
        }
        Address address = new Address();
        address.objectId = ParseUtil.parseString(map, "objectId");
        address.name = ParseUtil.parseString(map, "name");
        address.mobile = ParseUtil.parseString(map, "mobile");
        address.address = ParseUtil.parseString(map, "address");
        address.campus = ParseUtil.parseString(ParseUtil.parseMap(map, "campus"), "name");
        address.isDefaultAddress = ParseUtil.parseBoolean(map, "using");
        address.result = ParseUtil.parseString(map, "result");
        return address;
    }

    private boolean isDefaultAddress;
    private String result;

    private Address() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    /**
     * Passes 3 and 4 to FormatUtil.getMaskStr; use getOriginMobile wherever the full number is
     * needed.
     */
    public String getMobile() {
        return FormatUtil.getMaskStr(mobile, 3, 4);
    }

    public String getOriginMobile() {
        return mobile;
    }

    public String getCampus() {
        return campus;
    }

    public String getDorm() {
        return dorm;
    }

    public String getBuilding() {
        return building;
    }

    public String getAddress() {
        return address;
    }

    public String getResult() {
        return result;
    }

    public boolean isDefaultAddress() {
        return isDefaultAddress;
    }

    /**
     * Overwrites every parsed field with whatever ParseUtil returns, so a key missing from the map
     * does not keep the old value; dorm and building are left untouched.
     */
    public void update(Map map) {
        objectId = ParseUtil.parseString(map, "objectId");
        name = ParseUtil.parseString(map, "name");
        mobile = ParseUtil.parseString(map, "mobile");
        address = ParseUtil.parseString(map, "address");
        campus = ParseUtil.parseString(ParseUtil.parseMap(map, "campus"), "name");
        isDefaultAddress = ParseUtil.parseBoolean(map, "using");
        result = ParseUtil.parseString(map, "result");
    }
}
