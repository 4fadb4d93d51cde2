/*
 * Holds the selected campus and the data fetched for it in a lazily created singleton, and mirrors
 * every field into Hawk key-value storage so the constructor can restore the last state at
 * startup. setCampus records which campus is chosen. setCampusPage and setCampusLottery replace
 * the page and lottery data from parsed server maps, and the getters hand back the cached values.
 * Popup version and date are stored under keys built from the current campus id, so they only work
 * after a campus has been set or restored.
 */
package sh.diqi.fadaojia.manager;

import com.orhanobut.hawk.Hawk;

import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.util.ParseUtil;

public class CampusManager {

    /**
     * Hawk keys: each field below is written under its key and read back by the constructor, so
     * renaming a key loses the value saved under the old name.
     */
    private static final String CAMPUS_ID = "campusId";
    private static final String CAMPUS_NAME = "campusName";
    private static final String CAMPUS_CITY = "campusCity";
    private static final String CAMPUS_HOME = "campusHome";
    private static final String CAMPUS_CATEGORY = "campusCategory";
    private static final String CAMPUS_POPUP = "campusPopup";
    private static final String CAMPUS_PHONE = "campusPhone";
    private static final String CAMPUS_QQ = "campusQQ";
    private static final String CAMPUS_QQGROUP = "campusQQGroup";
    private static final String SHOP_ID = "shopId";
    private static final String CAMPUS_HOME_ITEMS = "campusHomeItems";

    private static final String TEST_POPUP =
            "{\n" +
            "    \"version\": 1,\n" +
            "    \"frequency\": \"everyday\",\n" +
            "    \"image\": \"http://images.example/popup.jpg\",\n" +
            "    \"public\": true,\n" +
            "    \"width\": 0.8,\n" +
            "    \"ratio\": 0.875,\n" +
            "    \"schemes\": [\n" +
            "        \"xiaohehe://org.xiaohehe.app/items\"\n" +
            "    ],\n" +
            "    \"title\": \"1234\"\n" +
            "}";

    private String campusId;
    private String campusName;
    private String campusCity;
    private List<Map> campusHome;
    private List<Map> campusCategory;
    private Map campusPopup;
    private String campusPhone;
    private String campusQQ;
    private String campusQQGroup;
    private String shopId;
    private List<Map> campusHomeItems;

    /**
     * Creates the singleton on the first call; because the constructor reads Hawk, Hawk must be
     * initialized before this runs.
     */
    public static CampusManager instance() {
        if (sInstance == null) {
            sInstance = new CampusManager();
        }
        return sInstance;
    }
    private static CampusManager sInstance = null;

    /**
     * Restores each cached field from Hawk; a key that was never written yields null, except
     * lotteryEnable, which falls back to false.
     */
    private CampusManager() {
        campusId = Hawk.get(CAMPUS_ID);
        campusName = Hawk.get(CAMPUS_NAME);
        campusCity = Hawk.get(CAMPUS_CITY);
        campusHome = Hawk.get(CAMPUS_HOME);
        campusCategory = Hawk.get(CAMPUS_CATEGORY);
        campusPopup = Hawk.get(CAMPUS_POPUP);
        campusPhone = Hawk.get(CAMPUS_PHONE);
        campusQQ = Hawk.get(CAMPUS_QQ);
        campusQQGroup = Hawk.get(CAMPUS_QQGROUP);
        shopId = Hawk.get(SHOP_ID);
        campusHomeItems = Hawk.get(CAMPUS_HOME_ITEMS);
        lotteryEnable = Hawk.get(kLotteryEnable, false);
        lotteryTips = Hawk.get(kLotteryTips);
        lotteryUrl = Hawk.get(kLotteryUrl);
    }

    public String getCampusId() {
        return campusId;
    }

    public String getCampusName() {
        return campusName;
    }

    public String getCampusCity() {
        return campusCity;
    }

    public List<Map> getCampusHome() {
        return campusHome;
    }

    public Map getCampusPopup() {
        return campusPopup;
    }

    public List<Map> getCampusCategory() {
        return campusCategory;
    }

    public String getCampusPhone() {
        return campusPhone;
    }

    public String getCampusQQ() {
        return campusQQ;
    }

    public String getCampusQQGroup() {
        return campusQQGroup;
    }

    public String getShopId() {
        return shopId;
    }

    public List<Map> getCampusHomeItems() {
        return campusHomeItems;
    }

    /**
     * Only id, name and city change and are persisted here; the page-derived fields keep the
     * previous campus's values until setCampusPage is called.
     */
    public void setCampus(Campus campus) {
        campusId = campus.getObjectId();
        campusName = campus.getName();
        campusCity = campus.getCity();

        Hawk.chain()
                .put(CAMPUS_ID, campusId)
                .put(CAMPUS_NAME, campusName)
                .put(CAMPUS_CITY, campusCity)
                .commit();
    }

    /**
     * Replaces the page data from the server map: "content" becomes the home list, "popups" the
     * popup map, and the shop section supplies categories, contact details and shop id.
     */
    public void setCampusPage(Map page) {
        campusHome = ParseUtil.parseMapList(page, "content");
        campusPopup = ParseUtil.parseMap(page, "popups");
        Map shop = ParseUtil.parseMap(page, "shop");
        // Without a shop section, the category, contact and shop id fields are cleared.
        if (shop != null) {
            campusCategory = ParseUtil.parseMapList(shop, "categories");
            Map profile = ParseUtil.parseMap(shop, "profile");
            campusPhone = ParseUtil.parseString(profile, "phone");
            campusQQ = ParseUtil.parseString(profile, "qq");
            campusQQGroup = ParseUtil.parseString(profile, "group");
            shopId = ParseUtil.parseString(shop, "objectId");
        } else {
            campusCategory = null;
            campusPhone = null;
            campusQQ = null;
            campusQQGroup = null;
            shopId = null;
        }

        // Each field is then persisted one by one; a null value removes its key instead of storing
        // it, so the constructor reads it back as null on the next launch.
        if (campusHome == null) {
            Hawk.remove(CAMPUS_HOME);
        } else {
            Hawk.put(CAMPUS_HOME, campusHome);
        }

        if (campusCategory == null) {
            Hawk.remove(CAMPUS_CATEGORY);
        } else {
            Hawk.put(CAMPUS_CATEGORY, campusCategory);
        }

        if (campusPopup == null) {
            Hawk.remove(CAMPUS_POPUP);
        } else {
            Hawk.put(CAMPUS_POPUP, campusPopup);
        }

        if (campusPhone == null) {
            Hawk.remove(CAMPUS_PHONE);
        } else {
            Hawk.put(CAMPUS_PHONE, campusPhone);
        }

        if (campusQQ == null) {
            Hawk.remove(CAMPUS_QQ);
        } else {
            Hawk.put(CAMPUS_QQ, campusQQ);
        }

        if (campusQQGroup == null) {
            Hawk.remove(CAMPUS_QQGROUP);
        } else {
            Hawk.put(CAMPUS_QQGROUP, campusQQGroup);
        }

        if (shopId == null) {
            Hawk.remove(SHOP_ID);
        } else {
            Hawk.put(SHOP_ID, shopId);
        }
    }

    public void setCampusHomeItems(List<Map> campusHomeItems) {
        this.campusHomeItems = campusHomeItems;
        Hawk.put(CAMPUS_HOME_ITEMS, campusHomeItems);
    }

    private static final String kLotteryEnable = "kLotteryEnable";
    private static final String kLotteryTips = "kLotteryTips";
    private static final String kLotteryUrl = "kLotteryUrl";

    private boolean lotteryEnable;
    private String lotteryTips, lotteryUrl;

    public boolean isLotteryEnable() {
        return lotteryEnable;
    }

    public String getLotteryTips() {
        return lotteryTips;
    }

    public String getLotteryUrl() {
        return lotteryUrl;
    }

    /**
     * The open flag defaults to false when absent and is always stored, while tips and url have
     * their keys removed when null.
     */
    public void setCampusLottery(Map data) {
        lotteryEnable = ParseUtil.parseBoolean(data, "open", false);
        lotteryTips = ParseUtil.parseString(data, "tips");
        lotteryUrl = ParseUtil.parseString(data, "url");
        Hawk.put(kLotteryEnable, lotteryEnable);
        if (lotteryTips == null) {
            Hawk.remove(kLotteryTips);
        } else {
            Hawk.put(kLotteryTips, lotteryTips);
        }
        if (lotteryUrl == null) {
            Hawk.remove(kLotteryUrl);
        } else {
            Hawk.put(kLotteryUrl, lotteryUrl);
        }
    }

    /**
     * The version is stored under the campus id itself, so each campus keeps its own last-shown
     * popup version; with no campus set, nothing is saved.
     */
    public void setCampusPopupVersion(int version) {
        if (campusId != null) {
            Hawk.put(campusId, version);
        }
    }

    /**
     * Returns -1 when no campus is set or no version was stored; for example, a fresh install with
     * campus "a1" reads key "a1", finds nothing and yields -1.
     */
    public int getCampusPopupVersion() {
        return campusId == null ? -1 : (int)Hawk.get(campusId, -1);
    }

    /**
     * Stored under the campus id plus the suffix "date", e.g. "a1date", which is the same key
     * getCampusDate reads.
     */
    public void setCampusPopupDate(String date) {
        if (campusId != null) {
            Hawk.put(campusId + "date", date);
        }
    }

    /**
     * Returns null when no campus is set or no date was stored for it.
     */
    public String getCampusDate() {
        return campusId == null ? null : (String)Hawk.get(campusId + "date", null);
    }
}
