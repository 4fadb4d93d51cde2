/*
 * Shows one page-by-page list of the user's orders for a single status and lets each row check
 * payment, pay, cancel or open its item list. `newInstance` stores the status and nav-bar flag as
 * arguments, and `onCreate` copies them into fields. `initView` and `getListData` then read those
 * fields. Each `HistoryOrderViewHolder` binds one order and forwards button taps through
 * `getListener` to `mOrderListener`, which the adapter receives in `getAdapter(List)`. Those
 * callbacks call the server and, after a cancel or a confirmed payment, ask `mListContainer` to
 * refresh so the list is fetched again.
 */
package sh.diqi.fadaojia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.ItemListActivity;
import sh.diqi.fadaojia.activity.PaymentActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.order.HistoryOrder;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.util.PaymentUtil;
import sh.diqi.fadaojia.util.TimeUtil;
import sh.diqi.fadaojia.widget.HorizotalItemListView;
import sh.diqi.fadaojia.widget.NoScrollListView;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class OrdersFragment extends BaseListFragment<HistoryOrder> {
    private static final String ARG_STATUS = "order_status";
    private static final String ARG_SHOW_NAV_BAR = "ARG_SHOW_NAV_BAR";

    /**
     * Status filter sent as the "status" parameter of every list request and used to choose the
     * nav title; it stays 0 when no arguments were set.
     */
    private int mStatus;
    private boolean mShowNavBar;
    /**
     * Handed to each `EasyAdapter` row, where holders look it up by interface type. Every network
     * callback here dismisses its `ProgressHUD` before the visibility guard, so the spinner is
     * closed even when the fragment has since been detached or hidden.
     */
    private HistoryOrderViewHolder.HistoryOrderListener mOrderListener = new HistoryOrderViewHolder.HistoryOrderListener() {
        @Override
        public void onOrderCheck(HistoryOrder order, final PositionInfo info) {
            //查询订单的支付状态
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "正在查询付款状态");

            // Asks the server whether this order has been paid; the reply carries a "paid" flag
            // and an optional "message".
            Api.call(getActivity(), "POST", String.format("orders/%s/paid", order.getObjectId()), null, null, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map map, String next) {
                    dialog.dismiss();
                    // With no activity or a hidden fragment there is nothing to toast into or
                    // refresh, so the reply is dropped.
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }

                    boolean paid = ParseUtil.parseBoolean(map, "paid");

                    if (paid) {
                        // The server's own message is preferred; the literal is only the fallback
                        // when "message" is absent.
                        String message = ParseUtil.parseString(map, "message", "订单已付款");
                        // The list is fetched again so the paid order shows its new state.
                        mListContainer.setRefreshing();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        String message = ParseUtil.parseString(map, "message", "订单未付款");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
        public void onOrderPay(final HistoryOrder order) {
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            // Fetches the amount due ("result") and the available payment methods ("payments")
            // that `PaymentActivity` needs for this order.
            Api.call(getActivity(), "GET", String.format("orders/%s/pay", order.getObjectId()), null, null, new Api.Callback<Map>() {

                @Override
                public void onSuccess(Map map, String next) {
                    dialog.dismiss();
                    // The payment screen the user asked for opens even when this list has been
                    // left meanwhile.
                    if (getActivity() == null) {
                        return;
                    }
                    double result = ParseUtil.parseDouble(map, "result");
                    List<Map> payments = ParseUtil.parseMapList(map, "payments");
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("billing_id", order.getObjectId());
                    intent.putExtra("billing_result", result);
                    // Copied into an `ArrayList` because `putExtra` needs a `Serializable` value,
                    // which the `List` interface is not.
                    intent.putExtra("billing_payments", new ArrayList<Map>(payments));
                    startActivity(intent);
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
        public void onOrderCanceled(HistoryOrder order) {
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "正在取消订单");
            // Deletes the order on the server; the response body is ignored, so the callback is
            // typed as `Object`.
            Api.call(getActivity(), "DELETE", String.format("orders/%s", order.getObjectId()), null, null, new Api.Callback<Object>() {
                @Override
                public void onSuccess(Object result, String next) {
                    dialog.dismiss();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    // Reloads the list so the cancelled order's new state is shown.
                    mListContainer.setRefreshing();
                    Toast.makeText(getActivity(), "订单已取消", Toast.LENGTH_SHORT).show();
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
        public void onItemListClicked(HistoryOrder order) {
            Intent intent = new Intent(getActivity(), ItemListActivity.class);
            // Passes a copy of the order's item list under "arg_list" to the item list screen.
            intent.putExtra("arg_list", new ArrayList(order.getItemList()));
            startActivity(intent);
        }
    };

    /**
     * Fragments need a public no-argument constructor so Android can re-create them; configuration
     * goes through `newInstance` instead.
     */
    public OrdersFragment() {
    }

    /**
     * Arguments are put in a `Bundle` rather than fields so they survive re-creation; `onCreate`
     * reads them back.
     */
    public static OrdersFragment newInstance(int status, boolean showNavBar) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STATUS, status);
        args.putBoolean(ARG_SHOW_NAV_BAR, showNavBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_list;
    }

    @Override
    protected void initView(View content, Bundle savedInstanceState) {
        super.initView(content, savedInstanceState);
        //设置nav bar
        if (mShowNavBar) {
            mNavBar.setVisibility(View.VISIBLE);
            switch (mStatus) {
                case HistoryOrder.STATUS_PAYING:
                    mNavTitle.setText("待付款订单");
                    break;
                case HistoryOrder.STATUS_ORDERED:
                    mNavTitle.setText("待处理订单");
                    break;
                case HistoryOrder.STATUS_SHIPPING:
                    mNavTitle.setText("配送中订单");
                    break;
                case HistoryOrder.STATUS_COMPLETED:
                    mNavTitle.setText("已完成订单");
                    break;
                default:
                    break;
            }
        } else {
            mNavBar.setVisibility(View.GONE);
        }
        mListContent.setPadding(0, 0, 0, 14);
    }

    @Override
    public EasyAdapter<HistoryOrder> getAdapter() {
        return super.getAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStatus = getArguments().getInt(ARG_STATUS);
            //是否显示NavBar
            mShowNavBar = getArguments().getBoolean(ARG_SHOW_NAV_BAR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mListContainer.setRefreshing();
    }

    @Override
    protected EasyAdapter<HistoryOrder> getAdapter(List<HistoryOrder> mListItems) {
        return new EasyAdapter<HistoryOrder>(getActivity(), HistoryOrderViewHolder.class, mListItems, mOrderListener);
    }

    @Override
    protected void onItemClicked(HistoryOrder item) {

    }

    @Override
    protected void getListData(final int from, int limit) {
        Map<String, Object> params = new HashMap<>();
        params.put("offset", from);
        params.put("limit", limit);
        params.put("status", mStatus);

        Api.call(getActivity(), "GET", "orders", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> orderMaps, String next) {
                if (getActivity() == null || !isVisible()) {
                    // The loading state still ends, so a later refresh is not refused.
                    finishLoading();
                    return;
                }

                // A successful reply hides any earlier error view before the new data is applied.
                mEmptyView.setVisibility(View.INVISIBLE);
                List<HistoryOrder> list = HistoryOrder.parse(orderMaps);
                dataFetched(list);
                // The empty message is shown only for the first page, and only when the adapter
                // still holds nothing after `dataFetched`. An empty later page, such as `from` 20,
                // leaves it hidden.
                if (from == 0 && getAdapter().getCount() == 0) {
                    mListEmpty.setVisibility(View.VISIBLE);
                } else {
                    mListEmpty.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                // A failure is handled even when the fragment is hidden, so finishLoading still
                // ends the loading state.
                if (getActivity() == null) {
                    return;
                }

                finishLoading();
                // The error view appears only when no orders are listed and the empty message is
                // not already showing, so the two are never displayed together.
                if (mEmptyView != null && getAdapter().getCount() == 0 && (mListEmpty.getVisibility() == View.INVISIBLE || mListEmpty.getVisibility() == View.GONE)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //---------------------------------------------------------------------------------------------

    @LayoutId(R.layout.item_list_order_good)
    public static class HistoryOrderViewHolder extends ItemViewHolder<HistoryOrder> {
        /**
         * Kept from the latest binding so the check button can pass the row position along with
         * the order.
         */
        PositionInfo mPositionInfo;
        /**
         * Created on the first order that has gifts and then reused as the holder is rebound to
         * other orders.
         */
        EasyAdapter<String> mGiftAdapter;

        @ViewId(R.id.shop_name)
        TextView mShopName;
        @ViewId(R.id.code)
        TextView mCode;
        @ViewId(R.id.status)
        TextView mStatus;
        @ViewId(R.id.confirmCode)
        TextView mConfirmCode;
        @ViewId(R.id.order_time)
        TextView mOrderTime;
        @ViewId(R.id.item_list)
        HorizotalItemListView mItemListView;
        @ViewId(R.id.layout_pay)
        View mLayoutPay;
        @ViewId(R.id.gift_list)
        NoScrollListView mGiftListView;
        @ViewId(R.id.origin_value)
        TextView mOrigin;
        @ViewId(R.id.discount_value)
        TextView mDiscount;
        @ViewId(R.id.fees_value)
        TextView mFees;
        @ViewId(R.id.result)
        TextView mResult;
        @ViewId(R.id.order_payment)
        TextView mOrderPayment;
        @ViewId(R.id.order_payment_hint)
        TextView mOrderPaymentHint;
        @ViewId(R.id.address)
        TextView mAddress;
        @ViewId(R.id.duration)
        TextView mDuration;
        @ViewId(R.id.remarks)
        TextView mRemarks;
        @ViewId(R.id.action_layout)
        LinearLayout mActionLayout;
        @ViewId(R.id.action_check)
        TextView mCheck;
        @ViewId(R.id.action_pay)
        TextView mPay;
        @ViewId(R.id.action_cancel)
        TextView mCancel;

        public HistoryOrderViewHolder(View view) {
            super(view);
        }

        public HistoryOrderViewHolder(View view, HistoryOrder item) {
            super(view, item);
        }

        @Override
        public void onSetValues(HistoryOrder item, PositionInfo positionInfo) {
            mPositionInfo = positionInfo;
            mShopName.setText(item.getShopName());
            mCode.setText(item.getCode());
            mOrderTime.setText(TimeUtil.format(item.getOrderTime()));

            if (item.getStatus() == HistoryOrder.STATUS_PAYING) {
                mStatus.setText("待付款");
                mConfirmCode.setVisibility(View.GONE);
                mOrderPayment.setVisibility(View.GONE);
                mOrderPaymentHint.setVisibility(View.GONE);
            } else if (item.getStatus() == HistoryOrder.STATUS_ORDERED) {
                mStatus.setText("待处理");
                mConfirmCode.setText("取货验证码:" + item.getConfirmCode());
                mConfirmCode.setVisibility(View.VISIBLE);
                mOrderPayment.setVisibility(View.VISIBLE);
                mOrderPaymentHint.setVisibility(View.VISIBLE);
                mOrderPayment.setText(PaymentUtil.getPaymentName(item.getPayment()));
            } else if (item.getStatus() == HistoryOrder.STATUS_SHIPPING) {
                mStatus.setText("配送中");
                mConfirmCode.setText("取货验证码:" + item.getConfirmCode());
                mConfirmCode.setVisibility(View.VISIBLE);
                mOrderPayment.setVisibility(View.VISIBLE);
                mOrderPaymentHint.setVisibility(View.VISIBLE);
                mOrderPayment.setText(PaymentUtil.getPaymentName(item.getPayment()));
            } else if (item.getStatus() == HistoryOrder.STATUS_COMPLETED) {
                mStatus.setText("已完成");
                mConfirmCode.setVisibility(View.GONE);
                mOrderPayment.setVisibility(View.VISIBLE);
                mOrderPaymentHint.setVisibility(View.VISIBLE);
                mOrderPayment.setText(PaymentUtil.getPaymentName(item.getPayment()));
            } else if (item.getStatus() == HistoryOrder.STATUS_CANCELED) {
                mStatus.setText("已取消");
                mConfirmCode.setVisibility(View.GONE);
                mOrderPayment.setVisibility(View.GONE);
                mOrderPaymentHint.setVisibility(View.GONE);
            }

            // The item strip is given both the item list and the order's count value.
            mItemListView.setCount(item.getItemList(), item.getCount());

            // The gift list collapses when there are no gifts. Otherwise the shared gift adapter
            // gets this order's names and is told to redraw.
            if (item.getGiftList().size() == 0) {
                mGiftListView.setVisibility(View.GONE);
            } else {
                mGiftListView.setVisibility(View.VISIBLE);
                if (mGiftAdapter == null) {
                    mGiftAdapter = new EasyAdapter<>(getContext(), GiftViewHolder.class);
                    mGiftListView.setAdapter(mGiftAdapter);
                }
                mGiftAdapter.setItems(item.getGiftList());
                mGiftAdapter.notifyDataSetChanged();
            }
            // Each amount is formatted by `FormatUtil.parseMoney`; discount is prefixed with a
            // minus and fees with a plus, matching how they combine into the paid total.
            mOrigin.setText("￥" + FormatUtil.parseMoney(item.getOrigin()));
            mDiscount.setText("-￥" + FormatUtil.parseMoney(item.getDiscount()));
            mFees.setText("+￥" + FormatUtil.parseMoney(item.getFees()));
            mResult.setText("实付款：￥" + FormatUtil.parseMoney(item.getResult()));
            mAddress.setText(item.getAddress());
            mDuration.setText(item.getDuration());
            mRemarks.setText(item.getRemarks());

            //状态：1-待支付订单 2-待处理订单 3-配送中订单 4-完成订单 0-取消订单
            if (item.getStatus() == HistoryOrder.STATUS_PAYING) {
                mActionLayout.setVisibility(View.VISIBLE);
                mPay.setVisibility(View.VISIBLE);
                mCheck.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.VISIBLE);
            } else if (item.getStatus() == HistoryOrder.STATUS_ORDERED) {
                // Written with the literal first so a null payment simply falls to the else
                // branch. A cash order awaiting processing can only be cancelled, while other paid
                // orders in that state show no actions.
                if ("cash".equals(item.getPayment())) {
                    mActionLayout.setVisibility(View.VISIBLE);
                    mPay.setVisibility(View.GONE);
                    mCheck.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                } else {
                    mActionLayout.setVisibility(View.GONE);
                }
            } else {
                // Shipping, completed, cancelled and any other status hide the whole action bar.
                mActionLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSetListeners() {
            mItemListView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HistoryOrderListener listener = getListener(HistoryOrderListener.class);
                    if (listener != null) {
                        listener.onItemListClicked(getItem());
                    }
                }
            });
            mPay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HistoryOrderListener listener = getListener(HistoryOrderListener.class);
                    if (listener != null) {
                        listener.onOrderPay(getItem());
                    }
                }
            });

            mCheck.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HistoryOrderListener listener = getListener(HistoryOrderListener.class);
                    if (listener != null) {
                        listener.onOrderCheck(getItem(), mPositionInfo);
                    }
                }
            });

            mCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling needs confirmation: only the positive button forwards to
                    // `onOrderCanceled`, and both buttons close the dialog first.
                    final MaterialDialog dialog = new MaterialDialog(getContext());
                    dialog.setMessage("确定要取消该订单吗？");

                    dialog.setNegativeButton("否", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            HistoryOrderListener listener = getListener(HistoryOrderListener.class);
                            if (listener != null) {
                                listener.onOrderCanceled(getItem());
                            }
                        }
                    });

                    dialog.show();
                }
            });
        }

        /**
         * Callbacks a row raises for its order; the fragment's `mOrderListener` turns each into a
         * server call or a new screen.
         */
        public interface HistoryOrderListener {
            void onOrderCheck(HistoryOrder order, PositionInfo position);

            void onOrderPay(HistoryOrder order);

            void onOrderCanceled(HistoryOrder order);

            void onItemListClicked(HistoryOrder order);
        }

        @LayoutId(R.layout.item_list_orders_gift)
        public static class GiftViewHolder extends ItemViewHolder<String> {
            @ViewId(R.id.name)
            TextView mName;

            public GiftViewHolder(View view) {
                super(view);
            }

            public GiftViewHolder(View view, String item) {
                super(view, item);
            }

            @Override
            public void onSetValues(String name, PositionInfo positionInfo) {
                mName.setText(name);
            }
        }
    }
}
