/*
 * Keeps the logged-in user's identity, order counts, voucher count, sign-in points, apply link and
 * push-binding state in one lazily created shared instance, and mirrors every field into Hawk
 * storage. The private constructor reloads all fields from Hawk. Each update method parses a
 * response map through ParseUtil and writes the result to both the fields and Hawk, and reset
 * clears both. The static bind methods compare the stored remote values with the current push
 * token, user id and campus id, and contact the push service or the API only when they differ,
 * recording the new values on success. Being logged in simply means a user id is held.
 */
package sh.diqi.fadaojia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.orhanobut.hawk.Hawk;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.util.ParseUtil;

/*
 * @Description 用户管理类
 */
public class UserManager {
    /**
     * Created on the first call to instance() and kept for the life of the process; reset() clears
     * its fields but keeps the object.
     */
    private static UserManager sInstance = null;
    private String userId;
    private String sessionToken;
    private String mobilePhoneNumber;
    private String yiqiToken;
    //用于持久化保存用户基本信息的Key
    private final static String kUserObjectId = "kUserObjectId";                     // String
    private final static String kUserSessionToken = "kUserSessionToken";             // String
    private final static String kUserMobilePhoneNumber = "kUserMobilePhoneNumber";   // String
    private final static String kUserYiqiToken = "kUserYiqiToken";                   // String
    //用户各类订单的数值
    private int order1;
    private int order2;
    private int order3;
    private int order4;
    private final static String kUserOrder1 = "kUserOrder1";         // int
    private final static String kUserOrder2 = "kUserOrder2";         // int
    private final static String kUserOrder3 = "kUserOrder3";         // int
    private final static String kUserOrder4 = "kUserOrder4";         // int
    //优惠券的key
    private int voucher;
    private final static String kUserVoucher = "kUserVoucher";       // int
    //用于签到封装的key
    private int totalPoints;
    private boolean needSignIn;
    private int signInDays;
    private String signInDesc;
    private String pointsUrl;
    private final static String kTotalPoints = "kTotalPoints";          // int
    private final static String kNeedSignIn = "kNeedSignIn";           // boolean
    private final static String kSignInDays = "kSignInDays";          // int
    private final static String kSignInDesc = "kSignInDesc";          // String
    private final static String kPointUrl = "kPointUrl";             // String
    //用于缓存申请链接的Key
    private String applyUrl;
    private final static String kApplyUrl = "kApplyUrl";             // String
    //储存在本地的key，用于推送消息绑定的token，绑定token，绑定用户id，最后绑定的是学校id
    private String remoteToken;
    /**
     * Holds the account the push token was last registered under: either the user id, or "*" when
     * no user was logged in.
     */
    private String remoteUserId;
    private String remoteCampusId;
    private final static String kRemoteToken = "kRemoteToken";       // String
    private final static String kRemoteUserId = "kRemoteUserId";     // String
    private final static String kRemoteCampusId = "kRemoteCampusId"; // String


    //获取单例
    public static UserManager instance() {
        // Every static helper below goes through this method, so the first of them to run also
        // triggers the Hawk reload in the constructor.
        if (sInstance == null)
            sInstance = new UserManager();
        return sInstance;
    }
    //从Hawk中读取已持久化的用户数据
    private UserManager() {
        // String values have no fallback and stay null when never stored, while counters default
        // to 0 and needSignIn to false, so a fresh install starts logged out with zeroed counts.
        userId = Hawk.get(kUserObjectId);
        sessionToken = Hawk.get(kUserSessionToken);
        mobilePhoneNumber = Hawk.get(kUserMobilePhoneNumber);
        yiqiToken = Hawk.get(kUserYiqiToken);
        order1 = Hawk.get(kUserOrder1, 0);
        order2 = Hawk.get(kUserOrder2, 0);
        order3 = Hawk.get(kUserOrder3, 0);
        order4 = Hawk.get(kUserOrder4, 0);
        voucher = Hawk.get(kUserVoucher, 0);
        totalPoints = Hawk.get(kTotalPoints, 0);
        needSignIn = Hawk.get(kNeedSignIn, false);
        signInDays = Hawk.get(kSignInDays, 0);
        signInDesc = Hawk.get(kSignInDesc);
        pointsUrl = Hawk.get(kPointUrl);
        applyUrl = Hawk.get(kApplyUrl);
        remoteToken = Hawk.get(kRemoteToken);
        remoteUserId = Hawk.get(kRemoteUserId);
        remoteCampusId = Hawk.get(kRemoteCampusId);
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getYiqiToken() {
        return yiqiToken;
    }

    //存放用户信息，需要一个map数据
    public void update(Map user) {
        // A null map leaves everything untouched. Otherwise all four identity fields are replaced:
        // a missing or non-string objectId, sessionToken or mobilePhoneNumber becomes null (a null
        // objectId makes hasLoggedIn() false), while yiqiToken falls back to an empty string.
        if (user != null) {
            // “objectId”为Key的String类型的数据
            this.userId = ParseUtil.parseString(user, "objectId");
            // “sessionToken”为Key的String类型的数据
            this.sessionToken = ParseUtil.parseString(user, "sessionToken");
            //  “mobilePhoneNumber”为Key的String类型的数据
            this.mobilePhoneNumber = ParseUtil.parseString(user, "mobilePhoneNumber");
            // yiqiToken为Key的String类型的数据
            this.yiqiToken = ParseUtil.parseString(user, "yiqiToken", "");
            // All four keys are written in one chained batch and committed together, so the stored
            // identity changes as a unit.
            Hawk.chain()
                    .put(kUserObjectId, this.userId)
                    .put(kUserSessionToken, this.sessionToken)
                    .put(kUserMobilePhoneNumber, this.mobilePhoneNumber)
                    .put(kUserYiqiToken, this.yiqiToken)
                    .commit();
        }
    }

    public int getOrder1() {
        return order1;
    }

    public int getOrder2() {
        return order2;
    }

    public int getOrder3() {
        return order3;
    }

    public int getOrder4() {
        return order4;
    }
    //缓存用户订单分类的持久数据的key和数据，需要的是一个map
    public void updateOrder(Map orders) {
        // Keys are the strings "1" to "4", and a key that is absent or not numeric yields 0. For
        // example, {"1": 3, "2": "x"} gives order1 = 3 and order2, order3, order4 = 0.
        if (orders != null) {
            // 此方法用于解析Key为“1”的Integer类型的数据
            this.order1 = ParseUtil.parseInt(orders, "1");
            this.order2 = ParseUtil.parseInt(orders, "2");
            this.order3 = ParseUtil.parseInt(orders, "3");
            this.order4 = ParseUtil.parseInt(orders, "4");
            Hawk.chain()
                    .put(kUserOrder1, this.order1)
                    .put(kUserOrder2, this.order2)
                    .put(kUserOrder3, this.order3)
                    .put(kUserOrder4, this.order4)
                    .commit();
        }
    }

    public int getVoucher() {
        return voucher;
    }
    //有关优惠券，只存在一个数值
    public void updateVoucher(Map voucher) {
        // A map without a numeric count sets the voucher count to 0 and stores that 0.
        if (voucher != null) {
            // 此方法用于解析Key为“count”的Integer类型的数据
            this.voucher = ParseUtil.parseInt(voucher, "count");
            Hawk.put(kUserVoucher, this.voucher);
        }
    }

    public String getApplyUrl() {
        return applyUrl;
    }
    //更新并持久化申请链接
    public void updateApply(Map apply) {
        // Unlike the counters, a missing or non-string url keeps the current link, which is then
        // written back unchanged.
        if (apply != null) {
            // 此方法用于解析Key为“url”的String类型的数据
            this.applyUrl = ParseUtil.parseString(apply, "url", this.applyUrl);
            Hawk.put(kApplyUrl, this.applyUrl);
        }
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public boolean isNeedSignIn() {
        return needSignIn;
    }

    public int getSignInDays() {
        return signInDays;
    }

    public String getSignInDesc() {
        return signInDesc;
    }

    public String getPointsUrl() {
        return pointsUrl;
    }
    //针对更新签到用户的各种数据的处理
    public void updatePoints(Map points) {
        // Total, days and desc are replaced even when absent (0 or null), but url keeps its
        // previous value. needSignIn is the inverse of punched, so {"punched": 1} or true gives
        // false, and a missing punched gives true.
        if (points != null) {
            // 此方法用于解析Key为“total”的Integer类型的数据
            this.totalPoints = ParseUtil.parseInt(points, "total");
            // 此方法用于解析 Key为“punched”的boolean类型的数据
            this.needSignIn = !ParseUtil.parseBoolean(points, "punched");
            this.signInDays = ParseUtil.parseInt(points, "days");
            this.signInDesc = ParseUtil.parseString(points, "desc");
            this.pointsUrl = ParseUtil.parseString(points, "url", this.pointsUrl);
            Hawk.chain()
                    .put(kTotalPoints, this.totalPoints)
                    .put(kNeedSignIn, this.needSignIn)
                    .put(kSignInDays, this.signInDays)
                    .put(kSignInDesc, this.signInDesc)
                    .put(kPointUrl, this.pointsUrl)
                    .commit();
        }
    }

    public boolean isTokenSynchronized(Context context) {
        // True only when a token has been stored and it equals the token the push SDK reports now;
        // a changed or absent SDK token counts as unsynchronized.
        return remoteToken != null && remoteToken.equals(XGPushConfig.getToken(context));
    }

    public boolean isUserIdSynchronized() {
        // A logged-out user matches only the "*" placeholder. For example, a null userId with
        // remoteUserId "*" is synchronized, but after login with userId "a1" it is not, until the
        // device is registered again.
        return remoteUserId != null && (userId == null ? "*".equals(remoteUserId) : userId.equals(remoteUserId));
    }

    public boolean isCampusIdSynchronized() {
        // Compares against the campus currently selected in CampusManager; a null stored value
        // always counts as unsynchronized.
        return remoteCampusId != null && remoteCampusId.equals(CampusManager.instance().getCampusId());
    }
    //绑定的token
    public static void bindTokenWithUser(Context context) {
        // Registration is skipped only when both the token and the account already match, so
        // repeated calls after login, logout or launch do nothing once bound.
        if (!UserManager.instance().isTokenSynchronized(context) || !UserManager.instance().isUserIdSynchronized()) {
            // A device with no logged-in user registers under "*", the same placeholder
            // isUserIdSynchronized expects when userId is null.
            final String account = UserManager.instance().userId != null ? UserManager.instance().userId : "*";
            XGPushManager.registerPush(context, account, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    // The callback data is taken as the new token string. Token and account are
                    // stored together so that both checks pass on the next call.
                    UserManager.instance().remoteToken = (String) data;
                    UserManager.instance().remoteUserId = account;
                    Hawk.chain()
                            .put(kRemoteToken, data)
                            .put(kRemoteUserId, account)
                            .commit();
                }

                // Nothing is recorded on failure, so the stored values still mismatch and the next
                // call registers again.
                @Override
                public void onFail(Object data, int errCode, String msg) {

                }
            });
        }
    }

    public static void bindTokenWithCampus(Context context) {
        if (!UserManager.instance().isCampusIdSynchronized()) {
            String token = XGPushConfig.getToken(context);
            // Without a token from the push SDK there is nothing to attach the campus to, so the
            // update waits for a later call.
            if (token != null) {
                // Captured before the request, so the value recorded on success is the campus that
                // was current when the request started, even if the selection changes meanwhile.
                final String campusId = CampusManager.instance().getCampusId();
                Api.call(null, "PUT", String.format("pushes/%s", token), null, null, new Api.Callback<Map>() {
                    @Override
                    public void onSuccess(Map response, String next) {
                        UserManager.instance().remoteCampusId = campusId;
                        Hawk.put(kRemoteCampusId, campusId);
                    }

                    // A failure leaves remoteCampusId unchanged, so the next call sends the
                    // request again.
                    @Override
                    public void onFail(String msg) {

                    }
                });
            }
        }
    }
    //判断是否登录
    public static boolean hasLoggedIn() {
        return UserManager.instance().getUserId() != null;
    }
    //判断是否登录，如果没有登录跳转到登录活动，这里获取的是活动 Activity
    public static boolean checkLogin(Activity context) {
        // When this returns false the login screen has already been started, so callers should
        // stop their action rather than open the screen again.
        if (!hasLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("page_enum", LoginActivity.Page.LOGIN);
            context.startActivity(intent);
            return false;
        }
        return true;
    }
    //退出登录
    public static void logout(Context context) {
        // CookieSyncManager is created before CookieManager is used because older Android versions
        // require that; all WebView cookies are removed before local state is cleared.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        // reset() also clears the push-binding records, so the next bindTokenWithUser registers
        // the device under "*" again and bindTokenWithCampus sends the campus again.
        UserManager.instance().reset();
    }
    //进行持久化数据重置化操作
    private void reset() {
        // Reset User
        userId = null;
        sessionToken = null;
        mobilePhoneNumber = null;
        yiqiToken = null;
        Hawk.remove(kUserObjectId, kUserSessionToken, kUserMobilePhoneNumber, kUserYiqiToken);
        // Reset Order
        order1 = 0;
        order2 = 0;
        order3 = 0;
        order4 = 0;
        Hawk.remove(kUserOrder1, kUserOrder2, kUserOrder3, kUserOrder4);
        // Reset Voucher
        voucher = 0;
        Hawk.remove(kUserVoucher);
        // Reset Points
        totalPoints = 0;
        needSignIn = false;
        signInDays = 0;
        signInDesc = null;
        pointsUrl = null;
        Hawk.remove(kTotalPoints, kNeedSignIn, kSignInDays, kSignInDesc, kPointUrl);
        // Reset Apply Url
        applyUrl = null;
        Hawk.remove(kApplyUrl);
        // Reset Remote
        remoteToken = null;
        remoteUserId = null;
        remoteCampusId = null;
        Hawk.remove(kRemoteToken, kRemoteUserId, kRemoteCampusId);
    }
}
