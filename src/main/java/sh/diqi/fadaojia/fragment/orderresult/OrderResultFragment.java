/*
 * Runs the screen shown after an order succeeds, as a three-step flow driven by mStatus: ordered,
 * then shared, then lottery claimed. getShareInfo loads share text from "shares/meta" and passes
 * it to share, which opens the OnekeyShare picker and registers this fragment as each platform's
 * PlatformActionListener. A successful share moves to STATUS_SHARED, records the platform's sort
 * id and calls notifyShareSuccess. When the campus lottery is enabled, that method posts the id to
 * "shares/order" and moves to STATUS_GOT_LOTTERY. refresh redraws every view from mStatus, and the
 * three state fields survive re-creation through the saved-instance bundle.
 */
package sh.diqi.fadaojia.fragment.orderresult;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.andexert.library.RippleView;

import java.util.HashMap;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.widget.ProgressHUD;

/**
 * Receives share results directly, because share registers this instance as the listener on every
 * chosen platform.
 */
public class OrderResultFragment extends BaseFragment implements PlatformActionListener {
    private static final int STATUS_ORDERED = 0;
    private static final int STATUS_SHARED = 1;
    private static final int STATUS_GOT_LOTTERY = 2;
    @InjectView(R.id.image)
    ImageView mImage;
    @InjectView(R.id.result)
    TextView mResult;
    @InjectView(R.id.detail)
    TextView mDetail;
    @InjectView(R.id.confirm_button)
    RippleView mConfirmButton;
    @InjectView(R.id.confirm)
    TextView mConfirm;
    @InjectView(R.id.action_button)
    RippleView mActionButton;
    @InjectView(R.id.action)
    TextView mAction;

    /**
     * Starts at 0, which is STATUS_ORDERED, so a new fragment opens in the ordered state.
     */
    private int mStatus;
    /**
     * Holds the "status" field of the claim response, which refresh shows as the detail text once
     * the lottery is won.
     */
    String mLotteryResult;
    /**
     * Holds the sort id of the platform last shared to, and notifyShareSuccess sends it as
     * "channel".
     */
    int mSortId;

    @OnClick(R.id.confirm_button)
    public void onConfirmClicked() {
        getActivity().finish();
    }

    /**
     * The action button does a different thing in each state. Ordered: fetch share info and share.
     * Shared: retry the lottery claim when the lottery is enabled, or otherwise share again.
     * Lottery won: open WebActivity at the lottery URL.
     */
    @OnClick(R.id.action_button)
    public void onShareClicked() {
        if (mStatus == STATUS_ORDERED) {
            getShareInfo();
        } else if (mStatus == STATUS_SHARED) {
            if (CampusManager.instance().isLotteryEnable()) {
                notifyShareSuccess();
            } else {
                getShareInfo();
            }
        } else if (mStatus == STATUS_GOT_LOTTERY) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("web_url", CampusManager.instance().getLotteryUrl());
            startActivity(intent);
        }
    }

    public static OrderResultFragment newInstance() {
        return new OrderResultFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_result;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The back button is hidden but keeps its space, because INVISIBLE does not collapse the
        // layout the way GONE does.
        mNavBackButton.setVisibility(View.INVISIBLE);
        mNavTitle.setText("下单成功");
        refresh();
    }

    /**
     * The share SDK calls this back, possibly off the UI thread. For that reason the toast and
     * redraw are posted with runOnUiThread, and only while the fragment is attached and visible.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
        // Both fields are set before anything else, so the posted refresh shows the shared state
        // and notifyShareSuccess sends the right channel.
        mStatus = STATUS_SHARED;
        mSortId = platform.getSortId();
        if (getActivity() != null && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
                    refresh();
                }
            });
        }
        // The claim is attempted even when the fragment is hidden; notifyShareSuccess checks
        // visibility only after its response arrives.
        notifyShareSuccess();
    }

    @Override
    public void onError(Platform platform, int i, final Throwable throwable) {
        if (getActivity() != null && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Cancelling leaves mStatus unchanged, so the same action button can be tapped again.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * The progress HUD is dismissed before the visibility check in each callback, so it is closed
     * even if the user has left the screen.
     */
    private void getShareInfo() {
        final ProgressHUD hud = ProgressHUD.show(getActivity(), "正在获取分享信息");
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "order");
        Api.call(getActivity(), "GET", "shares/meta", params, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map map, String next) {
                hud.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // Missing keys fall back to "", so share always receives non-null strings.
                String title = ParseUtil.parseString(map, "title", "");
                String url = ParseUtil.parseString(map, "url", "");
                String content = ParseUtil.parseString(map, "content", "");
                share(title, url, content);
            }

            @Override
            public void onFail(String message) {
                hud.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets up a one-click share whose title link, page URL and site URL all use the
     * server-supplied URL.
     */
    private void share(String shareTitle, String shareUrl, String shareText) {
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

// 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
        oks.setTitle(shareTitle);
        oks.setTitleUrl(shareUrl);
        oks.setText(shareText);
        oks.setImageUrl("https://images.example/app/logo.png");
        oks.setUrl(shareUrl);
        oks.setComment("");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);

        // Platforms with sort ids 3, 4, 5 and 6 are switched to webpage sharing, and all others
        // keep the default share type. Every platform gets this fragment as its listener, so
        // results reach onComplete, onError or onCancel.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (platform.getSortId() == 3) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
                else if (platform.getSortId() == 4) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
                else if (platform.getSortId() == 5) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
                else if (platform.getSortId() == 6) {
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                }
                platform.setPlatformActionListener(OrderResultFragment.this);
            }
        });

// 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Fields restored here must use the same keys that onSaveInstanceState writes. Without the
     * refresh that follows, the views would show the default ordered state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mStatus = savedInstanceState.getInt("status");
            mSortId = savedInstanceState.getInt("sortId");
            mLotteryResult = savedInstanceState.getString("lotteryResult");
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("status", mStatus);
        outState.putInt("sortId", mSortId);
        outState.putString("lotteryResult", mLotteryResult);
    }

    /**
     * Each branch sets the image, result text and colour, detail visibility and action label from
     * the state. The colours are opaque ARGB: 0xff999999 is grey and 0xffcd0000 is red. In the
     * shared state the detail is made INVISIBLE, which keeps its space.
     */
    private void refresh() {
        if (mStatus == STATUS_ORDERED) {
            mImage.setVisibility(View.GONE);
            mResult.setText("订单完成");
            mResult.setTextColor(0xff999999);
            mDetail.setVisibility(View.VISIBLE);
            // When the campus supplies no lottery tips, the detail is blanked, so older text is
            // cleared.
            if (TextUtils.isEmpty(CampusManager.instance().getLotteryTips())) {
                mDetail.setText("");
            } else {
                mDetail.setText(CampusManager.instance().getLotteryTips());
            }
            mAction.setText("分享给朋友");
        } else if (mStatus == STATUS_SHARED) {
            mImage.setVisibility(View.GONE);
            mResult.setText("分享成功！");
            mResult.setTextColor(0xff999999);
            mDetail.setVisibility(View.INVISIBLE);
            // The label matches what onShareClicked does in this state: claim when the lottery is
            // enabled, otherwise share again.
            if (CampusManager.instance().isLotteryEnable()) {
                mAction.setText("领取红包");
            } else {
                mAction.setText("分享给朋友");
            }
        } else if (mStatus == STATUS_GOT_LOTTERY) {
            mImage.setVisibility(View.VISIBLE);
            mResult.setText("恭喜你！");
            mResult.setTextColor(0xffcd0000);
            mDetail.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mLotteryResult)) {
                mDetail.setText("");
            } else {
                mDetail.setText(mLotteryResult);
            }
            mAction.setText("去拆红包");
        }
    }

    /**
     * Does nothing when the lottery is disabled, so the state stays STATUS_SHARED. The body is
     * sent as {"channel": mSortId}.
     */
    private void notifyShareSuccess() {
        if (CampusManager.instance().isLotteryEnable()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("channel", mSortId);
            Api.call(getActivity(), "POST", "shares/order", null, params, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map response, String next) {
                    // Kept while the screen is not shown too, so its next drawing and saved state
                    // carry the claim.
                    mStatus = STATUS_GOT_LOTTERY;
                    // parseString is called here without a default; refresh treats an empty result
                    // as a blank detail.
                    mLotteryResult = ParseUtil.parseString(response, "status");
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    refresh();
                }

                @Override
                public void onFail(String message) {
                    // A failed claim keeps STATUS_SHARED, so the action button, labelled to claim
                    // the red envelope, retries the claim.
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
