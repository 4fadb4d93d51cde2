/*
 * Serializable voucher parsed from a server map: serial, title, description, value, required
 * amount, start and end time strings, a status code, and an extra map from which the rules and
 * usages string lists are taken. The list overload parses each map and drops the nulls.
 */
package sh.diqi.fadaojia.data.cart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.util.ParseUtil;

public class Voucher implements Serializable {

    /**
     * Status values to compare against getStatus; a number outside 0 to 3 matches none of them.
     */
    public final static int STATUS_VALID = 0;
    public final static int STATUS_CONSUMED = 1;
    public final static int STATUS_EXPIRED = 2;
    public final static int STATUS_INVALID = 3;

    private String objectId;
    private String serial;
    private int status;

    private String title;
    private String desc;
    private double value;
    private double required;

    private String startTime;
    private String endTime;

    /**
     * Kept whole, so callers can read keys other than rules and usages through getExtra.
     */
    private Map extra;
    private List<String> rules;
    private List<String> usages;

    /**
     * mapList must not be null; null maps are dropped from the result.
     */
    public static List<Voucher> parse(List<Map> mapList) {
        List<Voucher> voucherList = new ArrayList<Voucher>();
        for (Map map : mapList) {
            Voucher voucher = parse(map);
            if (voucher != null) {
                voucherList.add(voucher);
            }
        }
        return voucherList;
    }

    public static Voucher parse(Map map) {
        if (map == null) {
            return null;
        }
        Voucher voucher = new Voucher();
        voucher.objectId = ParseUtil.parseString(map, "objectId");
        voucher.serial = ParseUtil.parseString(map, "serial");
        voucher.title = ParseUtil.parseString(map, "title");
        voucher.desc = ParseUtil.parseString(map, "desc");
        voucher.value = ParseUtil.parseDouble(map, "value");
        voucher.required = ParseUtil.parseDouble(map, "required");
        // Start and end times are stored as the strings that were parsed; nothing here converts or
        // compares them.
        voucher.startTime = ParseUtil.parseString(map, "startTime");
        voucher.endTime = ParseUtil.parseString(map, "endTime");
        voucher.status = ParseUtil.parseInt(map, "status");
        voucher.extra = ParseUtil.parseMap(map, "extra");
        // Without an extra map, rules and usages stay null rather than empty, so getRules and
        // getUsages can return null.
        if (voucher.extra != null) {
            voucher.rules = ParseUtil.parseStringList(voucher.extra, "rules");
            voucher.usages = ParseUtil.parseStringList(voucher.extra, "usages");
        }
        return voucher;
    }

    private Voucher() {
    }

    public String getObjectId() {
        return objectId;
    }

    public String getSerial() {
        return serial;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public double getValue() {
        return value;
    }

    public double getRequired() {
        return required;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<String> getRules() {
        return rules;
    }

    public List<String> getUsages() {
        return usages;
    }

    public Map getExtra() {
        return extra;
    }
}
