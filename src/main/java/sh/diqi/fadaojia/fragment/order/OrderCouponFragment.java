/*
 * Lists the coupons of the order that the hosting activity supplies, and lets the user turn one on
 * or off. The activity must implement OrderFragmentListener: onAttach stores it, onDetach clears
 * it, and every read of the order goes through it. initView creates the adapter and the click
 * handler, and onResume fills the list from the order's coupon list. A tap sends a request that
 * toggles the coupon on the server, passes the response to the order, and redraws the list from
 * the order's coupons.
 */
package sh.diqi.fadaojia.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.data.order.OrderCoupon;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class OrderCouponFragment extends BaseFragment {

    @InjectView(R.id.list)
    ListView mListView;

    /**
     * Set only between onAttach and onDetach and null outside that window, so each use checks it
     * first.
     */
    OrderFragmentListener mOrderFragmentListener;
    EasyAdapter<OrderCoupon> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order_coupon;
    }

    public static OrderCouponFragment newInstance() {
        return new OrderCouponFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails when the host does not implement the interface; the failure is
            // rethrown with a message naming the activity.
            mOrderFragmentListener = (OrderFragmentListener) activity;
        } catch (Exception exception) {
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
        // mAdapter is created in initView, so this relies on initView having run before onResume;
        // a null order leaves the list unchanged.
        if (mOrderFragmentListener != null) {
            Order order = mOrderFragmentListener.getOrder();
            if (order != null) {
                mAdapter.setItems(order.getCouponList());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        mNavTitle.setText("可用现金券");

        mAdapter = new EasyAdapter<OrderCoupon>(getActivity(), CouponOptionViewHolder.class);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped item through the parent's adapter; selectCoupon then decides
                // between add and remove from the coupon's checked state.
                OrderCoupon coupon = (OrderCoupon) parent.getAdapter().getItem(position);
                selectCoupon(coupon);
            }
        });
    }

    private void selectCoupon(OrderCoupon coupon) {
        if (mOrderFragmentListener != null) {
            final Order order = mOrderFragmentListener.getOrder();

            if (order != null) {
                // The progress dialog covers the request; both callbacks dismiss it first, so it
                // closes even when the fragment is gone.
                final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

                // A checked coupon is removed from the checkout, an unchecked one is added
                String method = coupon.isChecked() ? "DELETE" : "PUT";
                // For example, order id "o1" and coupon id "c2" give "checkout/o1/coupons/c2".
                String path = String.format("checkout/%s/coupons/%s", order.getObjectId(), coupon.getObjectId());
                Api.call(getActivity(), method, path, null,  null, new Api.Callback<Map>() {
                    @Override
                    public void onSuccess(Map data, String next) {
                        dialog.dismiss();
                        // The reply can arrive after the fragment is detached or hidden; in that
                        // case the response is dropped and neither the order nor the list is
                        // updated.
                        if (getActivity() != null && isVisible()) {
                            order.update(data);
                            mAdapter.setItems(order.getCouponList());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        dialog.dismiss();
                        // Same guard as on success: no toast unless the fragment is still attached
                        // and visible.
                        if (getActivity() != null && isVisible()) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @LayoutId(R.layout.item_list_order_coupon_option)
    public static class CouponOptionViewHolder extends ItemViewHolder<OrderCoupon> {
        @ViewId(R.id.title)
        TextView mTitle;

        @ViewId(R.id.desc)
        TextView mDesc;

        @ViewId(R.id.check)
        ImageView mCheck;

        public CouponOptionViewHolder(View itemView) {
            super(itemView);
        }

        public CouponOptionViewHolder(View itemView, OrderCoupon item) {
            super(itemView, item);
        }

        @Override
        public void onSetValues(OrderCoupon item, PositionInfo positionInfo) {
            mTitle.setText(item.getTitle());
            mDesc.setText(item.getDesc());

            // Disabled coupons show both texts in one lighter color and a disabled check icon; the
            // icon's selected state mirrors whether the coupon is checked.
            if (item.isEnabled()) {
                mTitle.setTextColor(0xff333333);
                mDesc.setTextColor(0xff999999);
            } else {
                mTitle.setTextColor(0xffcccccc);
                mDesc.setTextColor(0xffcccccc);
            }

            mCheck.setEnabled(item.isEnabled());
            mCheck.setSelected(item.isChecked());
        }
    }
}
