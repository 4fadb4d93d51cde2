/*
 * Drives the personal-centre tab: the fragment shows either a login prompt or the user's info
 * block, refreshes order, voucher and point data from the server on every resume, and routes taps
 * on its rows to other screens, call dialogs, logout and app sharing. onResume first redraws from
 * the values UserManager already holds. It then calls updateInfo, which sends one batched request
 * whose results update UserManager and trigger a second redraw through toggleView. Sharing first
 * fetches its title, link and text from the server, then opens the OnekeyShare sheet with this
 * fragment registered as the chosen platform's result listener. A completed share may be reported
 * back to the server.
 */
package sh.diqi.fadaojia.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.AboutActivity;
import sh.diqi.fadaojia.activity.AddressActivity;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.OrdersActivity;
import sh.diqi.fadaojia.activity.VoucherActivity;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.fragment.tab.TabFragment;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.util.events.EventUpdatePersonalTab;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class MainPersonalFragment extends TabFragment implements PlatformActionListener {

    /**
     * mLoginContainer and mInfoContainer are never both shown: toggleView makes one VISIBLE and
     * the other INVISIBLE, depending on the login state.
     */
    @InjectView(R.id.login_container)
    View mLoginContainer;
    @InjectView(R.id.info_container)
    View mInfoContainer;

    /**
     * Badges 1 to 3 show the order counts held by UserManager, and toggleView always sets badge 4
     * to INVISIBLE.
     */
    @InjectView(R.id.personal_name)
    TextView mName;
    @InjectView(R.id.badge1)
    TextView mBadge1;
    @InjectView(R.id.badge2)
    TextView mBadge2;
    @InjectView(R.id.badge3)
    TextView mBadge3;
    @InjectView(R.id.badge4)
    TextView mBadge4;
    /**
     * mVoucher and mVoucherHint are shown or hidden together, and only when the voucher count is
     * above zero.
     */
    @InjectView(R.id.voucher)
    TextView mVoucher;
    @InjectView(R.id.voucher_hint)
    TextView mVoucherHint;
    @InjectView(R.id.about_detail)
    TextView mAboutDetail;
    /**
     * Visible only when logged in; otherwise it is set to GONE, so it takes no space in the
     * layout.
     */
    @InjectView(R.id.logout)
    View mLogout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_personal;
    }

    /**
     * The address screen opens without a login check, while the login row opens LoginActivity on
     * its login page.
     */
    @OnClick({R.id.login, R.id.address})
    void onPersonalHeaderClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.address:
                intent = new Intent(getActivity(), AddressActivity.class);
                startActivity(intent);
                break;
            case R.id.login:
                login();
                break;
        }
    }

    /**
     * Every id opens OrdersActivity with an ARG_STATUS extra: -1 for the container as a whole and
     * 1 to 4 for the matching status row, so tapping order_status3 passes 3. Nothing opens unless
     * UserManager.checkLogin returns true.
     */
    @OnClick({R.id.orders_container, R.id.order_status1, R.id.order_status2, R.id.order_status3, R.id.order_status4})
    void onOrderClicked(View view) {
        if (UserManager.checkLogin(getActivity())) {
            Intent intent = new Intent(getActivity(), OrdersActivity.class);
            switch (view.getId()) {
                case R.id.orders_container:
                    intent.putExtra("ARG_STATUS", -1);
                    break;
                case R.id.order_status1:
                    intent.putExtra("ARG_STATUS", 1);
                    break;
                case R.id.order_status2:
                    intent.putExtra("ARG_STATUS", 2);
                    break;
                case R.id.order_status3:
                    intent.putExtra("ARG_STATUS", 3);
                    break;
                case R.id.order_status4:
                    intent.putExtra("ARG_STATUS", 4);
                    break;
            }
            startActivity(intent);
        }
    }

    /**
     * Only the voucher row is gated by checkLogin; the other rows also work when logged out.
     */
    @OnClick({R.id.voucher_container, R.id.apply_container, R.id.service_container, R.id.contact_container,
            R.id.share_container, R.id.about_container})
    void onItemClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.voucher_container:
                if (UserManager.checkLogin(getActivity())) {
                    intent = new Intent(getActivity(), VoucherActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.apply_container:
                intent = new Intent(getActivity(), WebActivity.class);
                String url = UserManager.instance().getApplyUrl();
                // TextUtils.isEmpty covers both null and empty, so a missing apply URL falls back
                // to the fixed address and the web screen always receives a URL.
                intent.putExtra("web_url", TextUtils.isEmpty(url) ? "http://apply.example/s/form" : url);
                intent.putExtra("web_title", getString(R.string.apply));
                startActivity(intent);
                break;
            case R.id.service_container:
                // showDialog takes the shown text and the dialled number as separate arguments.
                // The service row passes two different fixed strings, while the contact row passes
                // the campus phone as both.
                showDialog("400-000-0000", "4000000000");
                break;
            case R.id.contact_container:
                showDialog(CampusManager.instance().getCampusPhone(), CampusManager.instance().getCampusPhone());
                break;
            case R.id.share_container:
                share();
                break;
            case R.id.about_container:
                intent = new Intent(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a two-button dialog. The negative button only dismisses it; the positive button
     * dismisses it and then opens the dialler with a tel: URI built from phone.
     */
    private void showDialog(String message, String phone) {
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setMessage(message)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    String url = "tel:" + phone;
                    // ACTION_DIAL only fills in the dialler and does not place the call. If
                    // starting it throws, for example when no app handles the URI, the exception
                    // message is shown as a long toast instead of the app crashing.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mNavTitle.setText("个人中心");

        // INVISIBLE hides the back button while keeping its space in the navigation bar.
        mNavBackButton.setVisibility(View.INVISIBLE);

        // The version is a fixed literal, shown as the detail text of the about row.
        String version = "1.0.1";
        if (!TextUtils.isEmpty(version)) {
            mAboutDetail.setVisibility(View.VISIBLE);
            mAboutDetail.setText("当前版本：" + version);
        } else {
            mAboutDetail.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // toggleView runs before updateInfo, so the tab first reflects the values UserManager
        // already holds; updateInfo redraws again once its batch returns.
        toggleView();
        updateInfo();
    }

    @OnClick(R.id.logout)
    void logout() {
        // Logging out needs confirmation; only the positive button acts.
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setMessage("确定要退出登录吗？")
                .setNegativeButton("不了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("退出登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // After UserManager.logout, the token is rebound through the application context.
                // toggleView then redraws, so the info block and the logout button follow whatever
                // hasLoggedIn now reports.
                UserManager.logout(getActivity());
                UserManager.bindTokenWithUser(getActivity().getApplicationContext());
                toggleView();
            }
        }).show();
    }

    /**
     * Does nothing when logged out. The list order fixes the response indexes: 0 points, 1 order
     * counts, 2 unused coupon count, 3 apply URL.
     */
    void updateInfo() {
        if (UserManager.hasLoggedIn()) {
            Map<String, Object> pointRequest = new HashMap<>();
            pointRequest.put("method", "GET");
            pointRequest.put("path", Api.makeBatchPath("points/info"));

            Map<String, Object> orderRequest = new HashMap<>();
            orderRequest.put("method", "GET");
            orderRequest.put("path", Api.makeBatchPath("orders/count"));

            Map<String, Object> couponRequest = new HashMap<>();
            couponRequest.put("method", "GET");
            couponRequest.put("path", Api.makeBatchPath("coupons/count?status=0"));

            Map<String, Object> applyRequest = new HashMap<>();
            applyRequest.put("method", "GET");
            applyRequest.put("path", Api.makeBatchPath("apply"));

            // A raw List<Map> carries the four request maps, each holding a method and a batch
            // path built by Api.makeBatchPath.
            List<Map> params = new ArrayList<>();
            params.add(pointRequest);
            params.add(orderRequest);
            params.add(couponRequest);
            params.add(applyRequest);
            Api.callBatch(getActivity(), params, new Api.Callback<List<Map>>() {
                @Override
                public void onSuccess(List<Map> responses, String next) {
                    // The response can arrive after the fragment has left the screen. In that case
                    // the getActivity and isVisible check skips the UserManager updates as well as
                    // the redraw, so the fetched values are dropped.
                    if (getActivity() != null && isVisible()) {
                        Map point = Api.parseBatchBody(responses, 0);
                        // Each part is read by its index and applied only when parseBatchBody
                        // returns non-null. A part that yields null leaves that value in
                        // UserManager untouched, while the other parts still update.
                        if (point != null) {
                            UserManager.instance().updatePoints(point);
                        }

                        Map order = Api.parseBatchBody(responses, 1);
                        if (order != null) {
                            UserManager.instance().updateOrder(order);
                        }

                        Map coupon = Api.parseBatchBody(responses, 2);
                        if (coupon != null) {
                            UserManager.instance().updateVoucher(coupon);
                        }

                        Map apply = Api.parseBatchBody(responses, 3);
                        if (apply != null) {
                            UserManager.instance().updateApply(apply);
                        }

                        // One redraw after all four parts have been applied.
                        toggleView();
                    }
                }

                @Override
                public void onFail(String error) {
                    if (getActivity() != null && isVisible()) {
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    void login() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // This extra selects the LOGIN page of LoginActivity.
        intent.putExtra("page_enum", LoginActivity.Page.LOGIN);
        startActivity(intent);
    }

    void share() {
        // The HUD stays up until the metadata request returns, on success or on failure.
        final ProgressHUD hud = ProgressHUD.show(getActivity(), "正在获取分享信息");
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "app");
        Api.call(getActivity(), "GET", "shares/meta", params, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map response, String next) {
                // The HUD is dismissed before the visibility check, so it is closed even when the
                // fragment is no longer shown.
                hud.dismiss();
                if (getActivity() != null && isVisible()) {
                    // Missing fields default to empty strings, so the share sheet still opens,
                    // just with blank text.
                    String title = ParseUtil.parseString(response, "title", "");
                    String url = ParseUtil.parseString(response, "url", "");
                    String content = ParseUtil.parseString(response, "content", "");

                    share(title, url, content);
                }
            }

            @Override
            public void onFail(String error) {
                hud.dismiss();
                if (getActivity() != null && isVisible()) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Calls ShareSDK.initSDK on every share before building the sheet. The fetched url serves as
     * the title link, the share link and the site link, alongside a fixed logo image and an empty
     * comment.
     */
    private void share(String title, String url, String content) {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setImageUrl("http://cdn.example/logo.png");
        oks.setUrl(url);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // share as a web page on the platforms with sort ids 3 to 6
                if (platform.getSortId() == 3) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                } else if (platform.getSortId() == 4) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                } else if (platform.getSortId() == 5) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                } else if (platform.getSortId() == 6) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }

                // Registering this fragment on whichever platform is chosen routes the share
                // result to onComplete, onError and onCancel below.
                platform.setPlatformActionListener(MainPersonalFragment.this);
            }
        });
// 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Posts EventUpdatePersonalTab on every call, before touching any view, then derives all
     * visibility from UserManager. For example, an order2 count of 5 shows badge2 with the text 5,
     * while a count of 0 hides it. The name is written only when logged in, so a logged-out redraw
     * leaves the previous text inside the hidden info block.
     */
    private void toggleView() {
        EventBus.getDefault().post(new EventUpdatePersonalTab());

        boolean hasLogin = UserManager.instance().hasLoggedIn();
        mLoginContainer.setVisibility(hasLogin ? View.INVISIBLE : View.VISIBLE);
        mInfoContainer.setVisibility(hasLogin ? View.VISIBLE : View.INVISIBLE);

        if (hasLogin) {
            mName.setText(UserManager.instance().getMobilePhoneNumber());
        }

        if (UserManager.instance().getOrder1() > 0) {
            mBadge1.setVisibility(View.VISIBLE);
            mBadge1.setText("" + UserManager.instance().getOrder1());
        } else {
            mBadge1.setVisibility(View.INVISIBLE);
        }

        if (UserManager.instance().getOrder2() > 0) {
            mBadge2.setVisibility(View.VISIBLE);
            mBadge2.setText("" + UserManager.instance().getOrder2());
        } else {
            mBadge2.setVisibility(View.INVISIBLE);
        }

        if (UserManager.instance().getOrder3() > 0) {
            mBadge3.setVisibility(View.VISIBLE);
            mBadge3.setText("" + UserManager.instance().getOrder3());
        } else {
            mBadge3.setVisibility(View.INVISIBLE);
        }

        mBadge4.setVisibility(View.INVISIBLE);

        if (UserManager.instance().getVoucher() > 0) {
            mVoucher.setVisibility(View.VISIBLE);
            mVoucherHint.setVisibility(View.VISIBLE);
            mVoucher.setText("" + UserManager.instance().getVoucher());
        } else {
            mVoucher.setVisibility(View.INVISIBLE);
            mVoucherHint.setVisibility(View.INVISIBLE);
        }

        mLogout.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
    }

    // ===================================================================================================== ShareSDK
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // ShareSDK may call back on one of its worker threads, so the toast is shown on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // notifyShareSuccess runs on the same thread as this callback and uses the platform's sort
        // id as the channel.
        notifyShareSuccess(platform.getSortId());
    }

    @Override
    public void onError(Platform platform, int i, final Throwable throwable) {
        // Unlike onComplete, a failed share only shows the error message and reports nothing to
        // the server.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    private void notifyShareSuccess(int channel) {
        // Reporting happens only while CampusManager says the lottery is enabled. A non-empty
        // status from the server is shown as a toast, and a failed report is ignored.
        if (CampusManager.instance().isLotteryEnable()) {
            Map<String, Object> params = new HashMap<>();
            params.put("channel", channel);
            Api.call(getActivity(), "POST", "shares/app", null, params, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map response, String next) {
                    if (getActivity() != null && isVisible()) {
                        String status = ParseUtil.parseString(response, "status");
                        if (!TextUtils.isEmpty(status)) {
                            Toast.makeText(getActivity(), status, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFail(String error) {

                }
            });
        }
    }
}
