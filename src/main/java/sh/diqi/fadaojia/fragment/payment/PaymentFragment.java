/*
 * Runs the online-payment screen shown after an order is billed. Its arguments carry the billing
 * id, the amount and the server's payment methods. onCreate keeps only the alipay and wechat
 * entries, and initView lists them through PaymentViewHolder. Tapping a row posts
 * "orders/{billingId}/pay/{key}" and passes the response to the host activity, which must
 * implement PaymentListener. A success banner slides in, and leaving the screen stays blocked
 * until the banner slides away five seconds later. After that, back asks for confirmation before
 * popping the fragment.
 */
package sh.diqi.fadaojia.fragment.payment;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BackEventFragment;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class PaymentFragment extends BackEventFragment {
    public static final String ARG_BILLING_ID = "billing_id";
    public static final String ARG_BILLING_RESULT = "billing_result";
    public static final String ARG_PAYMENTS = "payments";
    /**
     * Set in onAttach and cleared in onDetach, so payment replies are forwarded only while
     * attached.
     */
    private PaymentListener mListener;
    @InjectView(R.id.success_hint)
    TextView mSuccess;
    @InjectView(R.id.result)
    TextView mResult;
    @InjectView(R.id.list)
    ListView mListView;

    private String mBillingId;
    private double mBillingResult;
    /**
     * The adapter is built on this same list, so the entries filtered in onCreate are exactly the
     * rows shown.
     */
    private List<Map> mPaymentList = new ArrayList<>();

    EasyAdapter<Map> mAdapter;

    /**
     * Stays false until the banner's hide step runs five seconds after onActivityCreated. Until
     * then, back and the nav back button do nothing.
     */
    private boolean canPressBack;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_payment;
    }

    /**
     * onCreate iterates the payments list, so it must be non-null.
     */
    public static PaymentFragment newInstance(String billingId, double billingResult, ArrayList<Map> payments) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BILLING_ID, billingId);
        args.putDouble(ARG_BILLING_RESULT, billingResult);
        args.putSerializable(ARG_PAYMENTS, payments);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBillingId = getArguments().getString(ARG_BILLING_ID);
            mBillingResult = getArguments().getDouble(ARG_BILLING_RESULT);
            // The list is cleared before refilling so a repeated onCreate does not add duplicate
            // rows. For example, payments keyed alipay, cash and wechat leave two rows.
            mPaymentList.clear();
            ArrayList<Map> payments = (ArrayList<Map>) getArguments().getSerializable(ARG_PAYMENTS);
            for (Map payment : payments) {
                String key = ParseUtil.parseString(payment, "key");
                if ("alipay".equals(key) || "wechat".equals(key)) {
                    mPaymentList.add(payment);
                }
            }
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText("在线支付");
        mResult.setText("￥" + FormatUtil.parseMoney(mBillingResult));

        mAdapter = new EasyAdapter<>(getActivity(), PaymentViewHolder.class, mPaymentList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the row's map from the adapter and uses its "key" as the payment channel
                // in the request path.
                Map payment = (Map) parent.getAdapter().getItem(position);
                String key = ParseUtil.parseString(payment, "key");
                requestPay(key);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement PaymentListener fails here at attach time, with the
        // activity named in the message.
        try {
            mListener = (PaymentListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PaymentListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The banner starts one nav-bar height above its place and slides down while fading in,
        // over 700 ms. fillAfter keeps it in the final frame.
        AnimationSet animationSet = new AnimationSet(true);
        Animation translateAnimation = new TranslateAnimation(1, 0, -getResources().getDimensionPixelSize(R.dimen.nav_bar_height), 0);
        Animation alphaAnimation = new AlphaAnimation(0f, 1f);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(700);
        animationSet.setFillAfter(true);
        mSuccess.startAnimation(animationSet);
        mSuccess.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to do once the fragment has left its activity (a configuration change).
                if (getActivity() == null) {
                    return;
                }
                AnimationSet animationSet = new AnimationSet(true);
                // The hide step moves the banner up by one nav-bar height and fades it out over
                // 500 ms. Only after this does it enable back.
                Animation translateAnimation = new TranslateAnimation(1, 0, 1, -getResources().getDimensionPixelSize(R.dimen.nav_bar_height));
                Animation alphaAnimation = new AlphaAnimation(1f, 0f);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);
                mSuccess.startAnimation(animationSet);
                canPressBack = true;
            }
        }, 5000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The key picks the part of the reply that is forwarded: the "alipay" string goes to onAlipay
     * and the "wechat" map goes to onWechat. For example, billing id 123 with wechat posts
     * "orders/123/pay/wechat". Any other key does nothing on success.
     */
    private void requestPay(final String payment) {
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "正在发起支付");
        Api.call(getActivity(), "POST", String.format("orders/%s/pay/%s", mBillingId, payment), null, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map response, String next) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                if ("alipay".equals(payment)) {
                    // mListener is null once detached, so the reply is dropped instead of
                    // dereferenced.
                    if (mListener != null) {
                        mListener.onAlipay(ParseUtil.parseString(response, "alipay"));
                    }
                } else if ("wechat".equals(payment)) {
                    if (mListener != null) {
                        mListener.onWechat(ParseUtil.parseMap(response, "wechat"));
                    }
                }
            }

            @Override
            public void onFail(String message) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNavBackButtonClicked() {
        if (canPressBack) {
            showDialog();
        }
    }

    /**
     * Returns true whether or not the dialog opens.
     */
    @Override
    public boolean onBackPressed() {
        if (canPressBack) {
            showDialog();
        }
        return true;
    }

    /**
     * "否" only closes the dialog. "是" closes it and then pops this fragment, leaving the order
     * unpaid.
     */
    private void showDialog() {
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setMessage("订单尚未支付，是否确认退出？")
                .setNegativeButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                popFragment();
            }
        });
        dialog.show();
    }

    @LayoutId(R.layout.item_list_payment)
    public static class PaymentViewHolder extends ItemViewHolder<Map> {
        @ViewId(R.id.icon)
        ImageView mIcon;
        @ViewId(R.id.name)
        TextView mName;
        @ViewId(R.id.desc)
        TextView mDesc;

        public PaymentViewHolder(View view) {
            super(view);
        }

        public PaymentViewHolder(View view, Map data) {
            super(view, data);
        }

        @Override
        public void onSetValues(Map item, PositionInfo positionInfo) {
            String key = ParseUtil.parseString(item, "key");
            if ("alipay".equals(key)) {
                mIcon.setImageResource(R.drawable.pay_alipay);
                mName.setText("支付宝钱包支付");
            } else if ("wechat".equals(key)) {
                mIcon.setImageResource(R.drawable.pay_wechat);
                mName.setText("微信支付");
            }
            // With no "description" map, the text is made INVISIBLE so each row keeps the same
            // height.
            Map description = ParseUtil.parseMap(item, "description");
            if (description != null) {
                mDesc.setVisibility(View.VISIBLE);
                // The colour conversion assumes a 24-bit RGB value under 0x1000000. The default
                // 0x999999 becomes opaque grey, 0xFF999999.
                String style = ParseUtil.parseString(description, "style");
                // subtracting 0x1000000 from an RGB value yields it with full alpha
                int color = ParseUtil.parseInt(description, "color", 0x999999) - 0x1000000;
                String text = ParseUtil.parseString(description, "text");
                // Both "parenthesis" and any unknown style show "(text)" on a transparent
                // background. "stroke" shows the bare text inside a 1 px border of the same colour
                // with 2 dp rounded corners.
                if ("parenthesis".equals(style)) {
                    mDesc.setText("(" + text + ")");
                    mDesc.setTextColor(color);
                    mDesc.setBackgroundResource(R.color.transparent);
                } else if ("stroke".equals(style)) {
                    mDesc.setText(text);
                    mDesc.setTextColor(color);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setStroke(1, color);
                    drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics()));
                    mDesc.setBackgroundDrawable(drawable);
                } else {
                    mDesc.setText("(" + text + ")");
                    mDesc.setTextColor(color);
                    mDesc.setBackgroundResource(R.color.transparent);
                }
            } else {
                mDesc.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The host activity implements this to start the client-side payment from the reply that
     * requestPay receives.
     */
    public interface PaymentListener {
        public void onAlipay(String payInfo);

        public void onWechat(Map payInfo);
    }
}
