/*
 * Routes a tapped content item to a screen by reading its list of URI strings. If the item is
 * neither marked public nor the user logged in, the login page opens instead. Otherwise each URI
 * is parsed into path segments and query pairs and tried in order. The first one matching a known
 * form starts an activity or the sign-in call and stops the loop. Unmatched URIs fall through to
 * the next, so nothing happens if none match.
 */
package sh.diqi.fadaojia.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.activity.OrdersActivity;
import sh.diqi.fadaojia.activity.VoucherActivity;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class SchemeUtil {
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";

    /**
     * Custom scheme for in-app routes; within it, the authority decides between the web page and
     * path-based routing.
     */
    public static final String SCHEME_XIAOHEHE = "xiaohehe";
    public static final String AUTHORITY_YIQIXXX = "shop.example";
    public static final String PATH_ITEMS = "items";
    public static final String PATH_SHOPS = "shops";
    public static final String PATH_PUNCH = "punch";
    public static final String PATH_ORDER = "order";
    public static final String PATH_COUPON = "coupon";
    public static final String PATH_POSTS = "posts";

    /**
     * Reads from item, through ParseUtil, an optional boolean "public", a "title" used as the
     * target screen title, and "schemes", a list of URI strings.
     */
    public static void handleItemClick(Map item, final Activity activity) {
        if (ParseUtil.parseBoolean(item, "public") || UserManager.hasLoggedIn()) {
            String title = ParseUtil.parseString(item, "title", "");
            List<String> schemes = ParseUtil.parseStringList(item, "schemes");
            for (String scheme : schemes) {
                Uri uri = Uri.parse(scheme);
                List<String> pathSegments = uri.getPathSegments();
                // Query pairs are split by hand on & and =. A pair with no value such as "a=" or
                // "a" is dropped, and in "a=b=c" only b is kept for a. Example: "?cat=5&sort="
                // yields {cat=5}.
                Map<String, String> queryParams = new HashMap<>();
                if (uri.getQuery() != null) {
                    String[] queries = uri.getQuery().split("&");
                    for (String query : queries) {
                        String[] tokens = query.split("=");
                        if (tokens.length >= 2)
                            queryParams.put(tokens[0], tokens[1]);
                    }
                }
                String schemeStr = uri.getScheme();
                if (SCHEME_XIAOHEHE.equals(schemeStr)) {
                    String authority = uri.getAuthority();
                    // A xiaohehe URI whose authority equals shop.example opens the whole URI
                    // string in the web view; any other authority goes to path routing below.
                    if (AUTHORITY_YIQIXXX.equals(authority)) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("web_url", scheme);
                        intent.putExtra("web_title", title);
                        activity.startActivity(intent);
                        break;
                    } else {
                        int size = pathSegments.size();
                        if (size == 1) {
                            if (PATH_ITEMS.equals(pathSegments.get(0))) {
                                Intent intent = new Intent(activity, MarketActivity.class);
                                intent.putExtra("arg_target", MarketActivity.TARGET_GOODS_LIST);
                                // The cast picks the Serializable overload of putExtra, so the
                                // query map reaches the market screen as arg_params.
                                intent.putExtra("arg_params", (HashMap<String, String>) queryParams);
                                intent.putExtra("arg_title", title);
                                activity.startActivity(intent);
                                break;
                            } else if (PATH_SHOPS.equals(pathSegments.get(0))) {
                                Intent intent = new Intent(activity, MarketActivity.class);
                                intent.putExtra("arg_target", MarketActivity.TARGET_SHOP_LIST);
                                intent.putExtra("arg_params", (HashMap<String, String>) queryParams);
                                intent.putExtra("arg_title", title);
                                activity.startActivity(intent);
                                break;
                            } else if (PATH_PUNCH.equals(pathSegments.get(0))) {
                                // Sign-in is a POST with no body. The HUD shown here is dismissed
                                // in both callbacks, and the loop breaks as soon as the call is
                                // started rather than when it completes.
                                final ProgressHUD hud = ProgressHUD.show(activity, "正在签到...");
                                Api.call(activity, "POST", "points/punch", null, null, new Api.Callback() {
                                    @Override
                                    public void onSuccess(Object data, String next) {
                                        // On success the response map updates the stored points,
                                        // and its delta field is shown in a toast.
                                        Map point = (Map) data;
                                        if (activity != null) {
                                            hud.dismiss();
                                            UserManager.instance().updatePoints(point);
                                            Toast.makeText(activity, "获得" + ParseUtil.parseInt(point, "delta") + "个积分", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFail(String message) {
                                        if (activity != null) {
                                            hud.dismiss();
                                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                break;
                            } else if (PATH_ORDER.equals(pathSegments.get(0))) {
                                Intent intent = new Intent(activity, OrdersActivity.class);
                                activity.startActivity(intent);
                                break;
                            } else if (PATH_COUPON.equals(pathSegments.get(0))) {
                                // Coupons add a second login check through UserManager.checkLogin.
                                // The loop stops even when that check fails, so later URIs are not
                                // tried.
                                if (UserManager.checkLogin(activity)) {
                                    Intent intent = new Intent(activity, VoucherActivity.class);
                                    activity.startActivity(intent);
                                }
                                break;
                            } else if (PATH_POSTS.equals(pathSegments.get(0))) {
                                Intent intent = new Intent(activity, MarketActivity.class);
                                intent.putExtra("arg_target", MarketActivity.TARGET_MESSAGE_LIST);
                                intent.putExtra("arg_params", (HashMap<String, String>) queryParams);
                                intent.putExtra("arg_title", title);
                                activity.startActivity(intent);
                                break;
                            }
                        } else if (size == 2) {
                            if (PATH_ITEMS.equals(pathSegments.get(0))) {
                                Intent intent = new Intent(activity, MarketActivity.class);
                                intent.putExtra("arg_target", MarketActivity.TARGET_GOODS_DETAIL);
                                intent.putExtra("arg_object_id", pathSegments.get(1));
                                activity.startActivity(intent);
                                break;
                            } else if (PATH_SHOPS.equals(pathSegments.get(0))) {
                                Intent intent = new Intent(activity, MarketActivity.class);
                                intent.putExtra("arg_target", MarketActivity.TARGET_SHOP_HOME);
                                intent.putExtra("arg_object_id", pathSegments.get(1));
                                activity.startActivity(intent);
                                break;
                            }
                        }
                    }
                } else if (SCHEME_HTTPS.equals(schemeStr) || SCHEME_HTTP.equals(schemeStr)) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("web_url", scheme);
                    intent.putExtra("web_title", title);
                    activity.startActivity(intent);
                    break;
                }
            }
        } else {
            // The gate checks only the public flag and login state, so a tap by a logged-out user
            // on a non-public item lands on the login page regardless of its URIs.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("page_enum", LoginActivity.Page.LOGIN);
            activity.startActivity(intent);
        }
    }
}
