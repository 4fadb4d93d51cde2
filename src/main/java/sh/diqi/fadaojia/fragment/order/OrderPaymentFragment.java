/*
 * Lets the user choose how to pay for the order held by the host activity, which must implement
 * OrderFragmentListener. Each payment option row nests a non-scrolling list of its payments. A tap
 * on a payment goes from PaymentOptionViewHolder's click listener through the adapter's listener
 * to mListener. mListener sends a PUT to the checkout endpoint, applies the reply to the shared
 * Order and rebinds every option. onResume refills the list from the listener's current order.
 */
package sh.diqi.fadaojia.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.squareup.picasso.Picasso;

import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.data.order.OrderPayment;
import sh.diqi.fadaojia.data.order.OrderPaymentOption;
import sh.diqi.fadaojia.widget.NoScrollListView;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class OrderPaymentFragment extends BaseFragment {

    /**
     * Set in onAttach and cleared in onDetach. Both onResume and mListener check it for null.
     */
    OrderFragmentListener mOrderFragmentListener;

    @InjectView(R.id.list)
    ListView mListView;

    /**
     * Created in initView with mListener as the listener that EasyAdapter passes to each holder.
     * onResume and the PUT callback replace its items.
     */
    EasyAdapter<OrderPaymentOption> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_payment;
    }

    public static OrderPaymentFragment newInstance() {
        return new OrderPaymentFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host activity that does not implement OrderFragmentListener fails here at attach
            // time with a ClassCastException naming the activity.
            mOrderFragmentListener = (OrderFragmentListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement OrderFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOrderFragmentListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mOrderFragmentListener != null) {
            Order order = mOrderFragmentListener.getOrder();
            if(order != null) {
                // Options are reloaded from the shared Order on every resume, so the list reflects
                // the order's current state.
                mAdapter.setItems(order.getPaymentOptionList());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText("支付方式");
        // mListener is a field initializer, set when the fragment is constructed, so it is
        // non-null here. Holders fetch it with getListener.
        mAdapter = new EasyAdapter<>(getActivity(), PaymentOptionViewHolder.class, mListener);
        mListView.setAdapter(mAdapter);
    }

    PaymentOptionViewHolder.PaymentOptionListener mListener = new PaymentOptionViewHolder.PaymentOptionListener() {
        @Override
        public void onPaymentOptionSelect(final OrderPaymentOption option, OrderPayment payment) {
            // A tap on the payment that is already checked, or on a disabled one, sends no
            // request.
            if(payment.isChecked()) return;
            if(!payment.isEnabled()) return;
            if(mOrderFragmentListener != null) {
                final Order order = mOrderFragmentListener.getOrder();
                if(order == null) return;
                // The HUD is dismissed in both callbacks before the visibility check, so it closes
                // even when the result is dropped.
                final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
                // The path is checkout/{order id}/payments/{option id}/{payment key}. For example,
                // order a1, option b2 and key k3 give checkout/a1/payments/b2/k3.
                Api.call(getActivity(), "PUT", String.format("checkout/%s/payments/%s/%s", order.getObjectId(), option.getObjectId(), payment.getKey()), null, null, new Api.Callback<Map>() {
                    @Override
                    public void onSuccess(Map map, String next) {
                        dialog.dismiss();
                        // A reply that arrives after the fragment is detached or hidden is
                        // dropped, and the order is not updated from it either.
                        if (getActivity() == null || !isVisible()) return;
                        // order.update applies the reply to the shared Order. Its option list then
                        // drives the rebind, so the newly checked payment shows.
                        order.update(map);
                        mAdapter.setItems(order.getPaymentOptionList());
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String message) {
                        dialog.dismiss();
                        if (getActivity() == null || !isVisible()) return;
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    @LayoutId(R.layout.item_list_order_payment_option)
    public static class PaymentOptionViewHolder extends ItemViewHolder<OrderPaymentOption> {

        /**
         * Lists this option's payments. Its click listener is set in onSetValues.
         */
        @ViewId(R.id.list)
        NoScrollListView mListView;

        @ViewId(R.id.name)
        TextView mName;

        EasyAdapter<OrderPayment> mAdapter;

        public PaymentOptionViewHolder(View view) {
            super(view);
        }

        public PaymentOptionViewHolder(View view, OrderPaymentOption paymentOption) {
            super(view, paymentOption);
        }

        @Override
        public void onSetValues(final OrderPaymentOption paymentOption, PositionInfo positionInfo) {
            mName.setText(paymentOption.getName());
            // A holder is reused across rows. Its inner adapter and click listener are made on the
            // first bind, and later binds only swap the payments; the listener reads the option the
            // row shows now.
            if(mAdapter == null) {
                mAdapter = new EasyAdapter<>(getContext(), PaymentViewHolder.class);
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The payment comes from the inner adapter at the tapped position.
                        // getItem() gives the option this holder shows now.
                        OrderPayment payment = (OrderPayment) parent.getAdapter().getItem(position);
                        // If the outer adapter was given no listener of this type, the tap does
                        // nothing.
                        PaymentOptionListener listener = getListener(PaymentOptionListener.class);
                        if(listener != null) {
                            listener.onPaymentOptionSelect(getItem(), payment);
                        }
                    }
                });
            }
            mAdapter.setItems(paymentOption.getPaymentList());
            // The adapter is attached again on each bind, so the inner list shows this option's
            // payments.
            mListView.setAdapter(mAdapter);
        }

        /**
         * Implemented by the fragment's mListener and called with the row's option and the tapped
         * payment.
         */
        public interface PaymentOptionListener {
            public void onPaymentOptionSelect(OrderPaymentOption paymentOption, OrderPayment payment);
        }
    }

    @LayoutId(R.layout.item_list_order_payment)
    public static class PaymentViewHolder extends ItemViewHolder<OrderPayment> {

        @ViewId(R.id.name)
        TextView mName;

        @ViewId(R.id.check)
        ImageView mCheck;

        @ViewId(R.id.img_pay_title)
        ImageView mTitle;

        @ViewId(R.id.tv_pay_desc)
        TextView mDesc;

        public PaymentViewHolder(View view) {
            super(view);
        }

        public PaymentViewHolder(View view, OrderPayment data) {
            super(view, data);
        }

        @Override
        public void onSetValues(OrderPayment orderPayment, PositionInfo positionInfo) {
            mName.setText(orderPayment.getName());

            // Enabled payments show the check in dark grey text with logo1. Disabled payments hide
            // the check but keep its space, and use light grey text with logo2. The colours are
            // fully opaque ARGB values.
            if(orderPayment.isEnabled()) {
                mCheck.setVisibility(View.VISIBLE);
                mName.setTextColor(0xff666666);
                // An empty logo URL hides the logo view. A failed load leaves the transparent
                // drawable in place.
                if(!TextUtils.isEmpty(orderPayment.getLogo1())) {
                    mTitle.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(orderPayment.getLogo1()).placeholder(R.drawable.transparent).error(R.drawable.transparent).into(mTitle);
                } else {
                    mTitle.setVisibility(View.GONE);
                }
            } else {
                mCheck.setVisibility(View.INVISIBLE);
                mName.setTextColor(0xffcccccc);
                if(!TextUtils.isEmpty(orderPayment.getLogo2())) {
                    mTitle.setVisibility(View.VISIBLE);
                    Picasso.with(getContext()).load(orderPayment.getLogo2()).placeholder(R.drawable.transparent).error(R.drawable.transparent).into(mTitle);
                } else {
                    mTitle.setVisibility(View.GONE);
                }
            }

            // An empty description hides its view, so the row takes no space for it.
            if(!TextUtils.isEmpty(orderPayment.getDesc())) {
                mDesc.setVisibility(View.VISIBLE);
                mDesc.setText(orderPayment.getDesc());
            } else {
                mDesc.setVisibility(View.GONE);
            }

            // The check view's selected state mirrors isChecked. It is set on every bind, so a
            // reused row does not keep the previous payment's state.
            mCheck.setSelected(orderPayment.isChecked());
        }
    }


}
