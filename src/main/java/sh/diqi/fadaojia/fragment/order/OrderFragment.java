/*
 * Shows an order-confirmation screen: a list with a header for address and payment, one row per
 * shop, a footer for coupons and promotions, and a cart bar with totals. The order itself belongs
 * to the host activity and is read through OrderFragmentListener; refresh redraws everything from
 * it on each resume. Per-shop remarks and delivery times are kept in two maps keyed by shop
 * objectId. The row holders read and write those maps through a ShopListener handed to the row
 * adapter, so the values survive row recycling. Submit checks that every shop has a delivery time
 * and that an address exists, then posts them and moves on to payment or to a result screen.
 */
package sh.diqi.fadaojia.fragment.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.AddressActivity;
import sh.diqi.fadaojia.activity.OrderResultActivity;
import sh.diqi.fadaojia.activity.PaymentActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.data.order.OrderCoupon;
import sh.diqi.fadaojia.data.order.OrderShop;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.widget.HorizotalItemListView;
import sh.diqi.fadaojia.widget.NoScrollListView;
import sh.diqi.fadaojia.widget.OrderFooter;
import sh.diqi.fadaojia.widget.OrderHeader;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class OrderFragment extends BaseFragment {
    /**
     * Request code for AddressActivity. It is matched again in onActivityResult.
     */
    private static final int REQ_ADDRESS = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    public static OrderFragment newInstance() {
        return new OrderFragment();
    }

    /**
     * Row for one selected coupon in the footer list: its title and the amount it takes off.
     */
    @LayoutId(R.layout.item_list_order_coupon)
    public static class CouponViewHolder extends ItemViewHolder<OrderCoupon> {
        @ViewId(R.id.title) TextView mTitle;
        @ViewId(R.id.value) TextView mValue;

        public CouponViewHolder(View v) {
            super(v);
        }

        public CouponViewHolder(View v, OrderCoupon couponInfo) {
            super(v, couponInfo);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onSetValues(OrderCoupon couponInfo, PositionInfo positionInfo) {
            mTitle.setText(couponInfo.getTitle());
            // The leading minus shows the amount as a deduction from the total.
            mValue.setText("-" + "\uffe5" + FormatUtil.parseMoney(couponInfo.getValue()));
        }
    }

    /**
     * Row for one promotion tag. The badge icon is hidden when the tag has no key text.
     */
    @LayoutId(R.layout.item_list_promotion)
    public static class PromotionViewHolder extends ItemViewHolder<Tag> {
        @ViewId(R.id.icon) TextView mIcon;
        @ViewId(R.id.desc) TextView mDesc;
        @ViewId(R.id.info) TextView mInfo;

        public PromotionViewHolder(View v) {
            super(v);
        }

        public PromotionViewHolder(View v, Tag tagInfo) {
            super(v, tagInfo);
        }

        @Override
        public void onSetValues(Tag tagInfo, PositionInfo positionInfo) {
            if (TextUtils.isEmpty(tagInfo.getKey())) {
                mIcon.setVisibility(View.GONE);
            } else {
                mIcon.setVisibility(View.VISIBLE);
                mIcon.setText(tagInfo.getKey());
                // The icon's background must be a GradientDrawable or null for this cast. An
                // existing drawable is reused and restyled on every bind.
                GradientDrawable gd = (GradientDrawable) mIcon.getBackground();
                if (gd == null) {
                    // No background set, create a rounded one.
                    gd = new GradientDrawable();
                    // A 2dp radius is converted to pixels for the current screen. For example, at
                    // a density of 3.0 it is 6px.
                    gd.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            2, getContext().getResources().getDisplayMetrics()));
                    mIcon.setBackgroundDrawable(gd);
                }
                // Stroke style draws an outline and text in the tag colour over a transparent
                // fill. The other style fills with the tag colour and uses white text. Each branch
                // resets the other style's stroke or fill because the same drawable is reused
                // across recycled rows.
                if (tagInfo.isStroke()) {
                    gd.setColor(Color.TRANSPARENT);
                    // OR-ing with 0xFF000000 forces full alpha. A colour given without an alpha
                    // byte, such as 0x33AA00, becomes opaque 0xFF33AA00 instead of fully
                    // transparent.
                    gd.setStroke(1, tagInfo.getColor() | 0xFF000000);
                    mIcon.setTextColor(tagInfo.getColor() | 0xFF000000);
                } else {
                    gd.setStroke(0, Color.TRANSPARENT);
                    gd.setColor(tagInfo.getColor() | 0xFF000000);
                    mIcon.setTextColor(Color.WHITE);
                }
            }
            mDesc.setText(tagInfo.getDesc());
            mInfo.setText(tagInfo.getInfo());
        }
    }

    /**
     * Row for one shop in the order: name, item strip, remark editor, delivery time, promotions,
     * and the shop's result and fees. It keeps no per-shop state itself; remarks and times live in
     * the fragment and are reached through ShopListener.
     */
    @LayoutId(R.layout.item_list_order_shop)
    public static class ShopViewHolder extends ItemViewHolder<OrderShop> {
        @ViewId(R.id.name) TextView mName;
        @ViewId(R.id.item_list) HorizotalItemListView mItemListView;
        @ViewId(R.id.remarks) EditText mRemarks;
        @ViewId(R.id.duration) TextView mDuration;
        @ViewId(R.id.promotion_layout) View mPromotionLayout;
        @ViewId(R.id.promotion_list) NoScrollListView mPromotionListView;
        @ViewId(R.id.result) TextView mResult;
        @ViewId(R.id.fees) TextView mFees;

        /**
         * Created once per holder and reused. Each bind only swaps in the new shop's promotion
         * list.
         */
        EasyAdapter<Tag> mPromotionAdapter;

        /**
         * Fetched lazily with getListener, which returns the listener given to the row adapter,
         * and cached after the first non-null lookup.
         */
        ShopListener mListener;

        /**
         * Callbacks into the fragment, all keyed by the shop's objectId so that they do not depend
         * on row position.
         */
        public interface ShopListener {
            void onItemListClicked(OrderShop shopInfo);
            void onDurationClicked(String shopId);
            void onRemarksChanged(String shopId, String remark);
            String getRemark(String shopId);
            String getDuration(String shopId);
        }

        public ShopViewHolder(View v) {
            super(v);
        }

        public ShopViewHolder(View v, OrderShop shopInfo) {
            super(v, shopInfo);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onSetValues(OrderShop shopInfo, PositionInfo positionInfo) {
            if (mListener == null) {
                mListener = getListener(ShopListener.class);
            }
            mName.setText(shopInfo.getName());
            mItemListView.setCount(shopInfo.getItemList(), shopInfo.getCount());
            // The remark is always written, even as an empty string. A recycled row would
            // otherwise keep showing another shop's text.
            String remark = "";
            if (mListener != null) {
                remark = mListener.getRemark(shopInfo.getObjectId());
            }
            if (!TextUtils.isEmpty(remark)) {
                mRemarks.setText(remark);
            } else {
                mRemarks.setText("");
            }
            // The delivery time is likewise reset to empty when none is stored. A recycled row
            // would otherwise show another shop's time.
            String duration = "";
            if (mListener != null) {
                duration = mListener.getDuration(shopInfo.getObjectId());
            }
            if (!TextUtils.isEmpty(duration)) {
                mDuration.setText(duration);
            } else {
                mDuration.setText("");
            }
            // An empty promotion list hides the whole promotion section for this shop.
            if (shopInfo.getPromotionList().size() == 0) {
                mPromotionLayout.setVisibility(View.GONE);
            } else {
                mPromotionLayout.setVisibility(View.VISIBLE);
                if (mPromotionAdapter == null) {
                    mPromotionAdapter = new EasyAdapter<Tag>(getContext(), PromotionViewHolder.class);
                }
                mPromotionAdapter.setItems(shopInfo.getPromotionList());
                mPromotionListView.setAdapter(mPromotionAdapter);
            }
            mResult.setText("\uffe5" + FormatUtil.parseMoney(shopInfo.getResult()));
            mFees.setText("\uffe5" + FormatUtil.parseMoney(shopInfo.getFees()));
        }

        /**
         * These listeners are set once per holder and call getItem() only when they fire. They
         * therefore act on whichever shop the recycled row shows at that moment.
         */
        @Override
        public void onSetListeners() {
            mItemListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        mListener = getListener(ShopListener.class);
                    }
                    if (mListener != null) {
                        mListener.onItemListClicked(getItem());
                    }
                }
            });

            mRemarks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // empty
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // empty
                }

                // Every edit is stored in the fragment at once, keyed by the shop. The text
                // survives the row scrolling away and is picked up at submit.
                @Override
                public void afterTextChanged(Editable s) {
                    if (mListener == null) {
                        mListener = getListener(ShopListener.class);
                    }
                    if (mListener != null) {
                        mListener.onRemarksChanged(getItem().getObjectId(), s.toString());
                    }
                }
            });

            mDuration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener == null) {
                        mListener = getListener(ShopListener.class);
                    }
                    if (mListener != null) {
                        mListener.onDurationClicked(getItem().getObjectId());
                    }
                }
            });
        }
    }

    /**
     * Bound by OrderFragment$$ViewInjector.inject and set to null again by its reset.
     */
    @InjectView(R.id.list) ListView mListView;
    @InjectView(R.id.cart_bar_total_price) TextView cartShopTotalPrice;
    @InjectView(R.id.cart_bar_total_quantity) TextView cartShopTotalQuantity;
    @InjectView(R.id.cart_bar_total_express) TextView cartShopTotalExpress;

    /**
     * Inflated and added to the list in initView; refresh fills them from the order.
     */
    OrderHeader mHeader;
    OrderFooter mFooter;
    EasyAdapter<OrderShop> mAdapter;

    /**
     * The host activity, set in onAttach and cleared in onDetach. Each use checks it for null
     * first.
     */
    OrderFragmentListener mOrderFragmentListener;

    /**
     * Remarks by shop objectId, filled on every keystroke in a shop row and read back at submit.
     */
    HashMap<String, String> mRemarksMap = new HashMap<>();
    /**
     * Chosen delivery time by shop objectId, filled by the picker. Submit requires a non-empty
     * value for every shop in the order.
     */
    HashMap<String, String> mDurationMap = new HashMap<>();

    /**
     * Handed to the shop row adapter in initView. This is the object that each ShopViewHolder gets
     * from getListener.
     */
    ShopViewHolder.ShopListener mListener = new ShopViewHolder.ShopListener() {
        @Override
        public void onItemListClicked(OrderShop shopInfo) {
            // Opens the item list screen with a copy of this shop's items.
            pushFragment(OrderItemListFragment.newInstance(new ArrayList<>(shopInfo.getItemList())));
        }

        @Override
        public void onDurationClicked(final String shopId) {
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            // Loads the selectable delivery times for one shop. For example, shopId "abc" requests
            // "shops/abc/delivery", and the response is read as a list of time strings.
            Api.call(getActivity(), "GET", String.format("shops/%s/delivery", shopId), null,
                    null, new Api.Callback<List<String>>() {
                @Override
                public void onSuccess(List<String> list, String next) {
                    // The dialog is dismissed before the lifecycle checks, so it closes even if
                    // the screen is already gone.
                    dialog.dismiss();
                    if (getActivity() == null) {
                        // Activity destroyed.
                        return;
                    } else if(!isVisible()) {
                        // Fragment hidden.
                        return;
                    }
                    // showPicker needs an ArrayList, so the result is copied into one.
                    showPicker(shopId, new ArrayList<>(list));
                }

                @Override
                public void onFail(String reason) {
                    dialog.dismiss();
                    if (getActivity() == null) {
                        // Activity destroyed.
                        return;
                    } else if(!isVisible()) {
                        // Fragment hidden.
                        return;
                    }
                    Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onRemarksChanged(String shopId, String remark) {
            mRemarksMap.put(shopId, remark);
        }

        @Override
        public String getRemark(String shopId) {
            return mRemarksMap.get(shopId);
        }

        @Override
        public String getDuration(String shopId) {
            return mDurationMap.get(shopId);
        }
    };

    /**
     * Checks the order, builds the request body and posts it. Nothing is sent if there is no
     * listener or no order.
     */
    @OnClick(R.id.submit)
    @SuppressWarnings("unused")
    void onSubmitClicked() {
        if (mOrderFragmentListener == null) {
            return;
        }
        final Order order = mOrderFragmentListener.getOrder();
        if (order == null) {
            return;
        }

        // Each shop should have a duration specified.
        int i=0;
        // i counts shops, and the list position is i+1 because the header view takes position 0.
        // For example, if the second shop (i=1) has no time, the list scrolls to position 2.
        for (OrderShop shopInfo : order.getShopList()) {
            String duration = mDurationMap.get(shopInfo.getObjectId());
            if (TextUtils.isEmpty(duration)) {
                // The toast asks the user to choose a delivery time for the named shop.
                Toast.makeText(getActivity(), "请选择商家 " + shopInfo.getName() + "的配送时间",
                        Toast.LENGTH_SHORT).show();
                mListView.setSelection(i+1);
                return;
            }
            i++;
        }

        // Should have address specified.
        if (order.getAddress() == null) {
            // The toast asks the user to add a delivery address; the list then scrolls to the
            // header, which holds the address.
            Toast.makeText(getActivity(), "请添加收货地址", Toast.LENGTH_SHORT).show();
            mListView.setSelection(0);
            return;
        }

        // Submit to server.
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "正在提交订单");
        // The body has this shape: {"address": addressId, "shops": {shopId: {"delivery": time,
        // "remarks": text}}}. The remarks key is left out when a shop's remark is empty or
        // missing.
        Map<String, Object> extra = new HashMap<>();
        extra.put("address", order.getAddress().getObjectId());
        Map<String, Object> shops = new HashMap<>();
        for (OrderShop shopInfo : order.getShopList()) {
            Map<String, Object> shop = new HashMap<>();
            String duration = mDurationMap.get(shopInfo.getObjectId());
            String remark = mRemarksMap.get(shopInfo.getObjectId());
            shop.put("delivery", duration);
            if (!TextUtils.isEmpty(remark)) {
                shop.put("remarks", remark);
            }
            shops.put(shopInfo.getObjectId(), shop);
        }
        extra.put("shops", shops);

        // Posts to "orders/{objectId}" of the current order.
        Api.call(getActivity(), "POST", String.format("orders/%s", order.getObjectId()),
                null, extra, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map data, String next) {
                dialog.dismiss();
                if (getActivity() == null) {
                    // Activity destroyed.
                    return;
                } else if(!isVisible()) {
                    // Fragment hidden.
                    return;
                }
                // The response's "bill" map supplies the id, amount and payment list for the next
                // screen.
                Map bill = ParseUtil.parseMap(data, "bill");
                String billId = ParseUtil.parseString(bill, "objectId");
                double billResult = ParseUtil.parseDouble(bill, "result");
                List<Map> payments = ParseUtil.parseMapList(bill, "payments");
                // The confirmation screen is closed before the next one opens. finish only
                // requests the close, so getActivity() still works for the intents below.
                getActivity().finish();
                // With a bill id, the id, amount and payment list go to PaymentActivity as extras.
                // Without one, OrderResultActivity opens with no extras.
                if (billId != null) {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("billing_id", billId);
                    intent.putExtra("billing_result", billResult);
                    intent.putExtra("billing_payments", new ArrayList<>(payments));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), OrderResultActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFail(String reason) {
                dialog.dismiss();
                if (getActivity() == null) {
                    // Activity destroyed.
                    return;
                } else if(!isVisible()) {
                    // Fragment hidden.
                    return;
                }
                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The host activity must implement OrderFragmentListener. Otherwise attaching fails at once
     * with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOrderFragmentListener = (OrderFragmentListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OrderFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOrderFragmentListener = null;
    }

    /**
     * Redraws on every resume, so that changes made in other screens show up. onActivityResult
     * runs before onResume, so an address picked there appears in this refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Inflates the header and footer without a parent and binds their own fields with
     * ButterKnife.inject. They are added before setAdapter, which older ListView versions require
     * for header and footer views.
     */
    @Override
    @SuppressWarnings("ConstantConditions, deprecation")
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        mNavTitle.setText("订单确认");

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mHeader = (OrderHeader) inflater.inflate(R.layout.item_list_order_header, null);
        ButterKnife.inject(mHeader);
        mFooter = (OrderFooter) inflater.inflate(R.layout.item_list_order_footer, null);
        ButterKnife.inject(mFooter);
        mListView.addHeaderView(mHeader);
        mListView.addFooterView(mFooter);

        // Opens AddressActivity with the current order under "arg_order". The chosen address comes
        // back under REQ_ADDRESS.
        mHeader.mAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderFragmentListener != null) {
                    Order order = mOrderFragmentListener.getOrder();
                    if (order != null) {
                        Intent intent = new Intent(getActivity(), AddressActivity.class);
                        intent.putExtra("arg_order", order);
                        startActivityForResult(intent, REQ_ADDRESS);
                    }
                }
            }
        });

        mHeader.mPaymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(OrderPaymentFragment.newInstance());
            }
        });

        // The coupon screen opens only when the order has at least one enabled coupon; otherwise
        // the tap does nothing.
        mFooter.mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderFragmentListener != null) {
                    Order order = mOrderFragmentListener.getOrder();
                    if (order != null) {
                        if (order.getEnabledCouponCount() > 0) {
                            pushFragment(OrderCouponFragment.newInstance());
                        }
                    }
                }
            }
        });

        // The footer adapters are created once here; refresh only swaps their items.
        mFooter.mCouponAdapter = new EasyAdapter<OrderCoupon>(getActivity(), CouponViewHolder.class);
        mFooter.mCouponListView.setAdapter(mFooter.mCouponAdapter);

        mFooter.mPromotionAdapter = new EasyAdapter<Tag>(getActivity(), PromotionViewHolder.class);
        mFooter.mPromotionListView.setAdapter(mFooter.mPromotionAdapter);

        mAdapter = new EasyAdapter<>(getActivity(), ShopViewHolder.class, mListener);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Copies the address chosen in AddressActivity into the host's order. The screen shows it on
     * the next refresh. A cancelled result or a missing address leaves the order unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ADDRESS:
                if (resultCode == Activity.RESULT_OK) {
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address == null) {
                        break;
                    }
                    if (mOrderFragmentListener != null) {
                        Order order = mOrderFragmentListener.getOrder();
                        if (order != null) {
                            order.setAddress(address);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the header, footer, shop rows and cart bar from the host's order. Without a listener
     * or an order it returns early and leaves the views as they were.
     */
    @SuppressWarnings("deprecation")
    private void refresh() {
        if (mOrderFragmentListener == null) {
            return;
        }
        Order order = mOrderFragmentListener.getOrder();
        if (order == null) {
            return;
        }

        // With no address the hint is shown. Otherwise the hint is made INVISIBLE, still taking
        // its space, and the address fields show.
        if (order.getAddress() == null) {
            mHeader.mAddressHint.setVisibility(View.VISIBLE);
            mHeader.mAddressContent.setVisibility(View.GONE);
        } else {
            mHeader.mAddressHint.setVisibility(View.INVISIBLE);
            mHeader.mAddressContent.setVisibility(View.VISIBLE);
            mHeader.mName.setText(order.getAddress().getName());
            mHeader.mMobile.setText(order.getAddress().getMobile());
            mHeader.mAddress.setText(order.getAddress().getResult());
        }

        mHeader.mPayment.setText(order.getPayment());

        // The coupon section has three states. If coupons are selected, they are listed.
        // Otherwise, if coupons are available, a hint to choose a cash coupon shows with a badge
        // of the count, for example 3 shows "3". Otherwise a hint says that no cash coupon is
        // available and the badge is hidden.
        if (order.getSelectedCouponList().size() > 0) {
            mFooter.mCouponListView.setVisibility(View.VISIBLE);
            mFooter.mCouponHint.setVisibility(View.INVISIBLE);
            mFooter.mCouponBadge.setVisibility(View.INVISIBLE);
            mFooter.mCouponAdapter.setItems(order.getSelectedCouponList());
            mFooter.mCouponAdapter.notifyDataSetChanged();
        } else if (order.getEnabledCouponCount() > 0) {
            mFooter.mCouponListView.setVisibility(View.GONE);
            mFooter.mCouponHint.setVisibility(View.VISIBLE);
            mFooter.mCouponBadge.setVisibility(View.VISIBLE);
            mFooter.mCouponHint.setText("请选择可用的现金券");
            mFooter.mCouponBadge.setText(String.valueOf(order.getEnabledCouponCount()));
        } else {
            mFooter.mCouponListView.setVisibility(View.GONE);
            mFooter.mCouponHint.setVisibility(View.VISIBLE);
            mFooter.mCouponBadge.setVisibility(View.INVISIBLE);
            mFooter.mCouponHint.setText("无可用现金券");
        }

        // Promotions are listed when there are any; otherwise a hint is shown in their place.
        if (order.getPromotionList().size() > 0) {
            mFooter.mPromotionListView.setVisibility(View.VISIBLE);
            mFooter.mPromotionHint.setVisibility(View.INVISIBLE);
            mFooter.mPromotionAdapter.setItems(order.getPromotionList());
            mFooter.mPromotionAdapter.notifyDataSetChanged();
        } else {
            mFooter.mPromotionListView.setVisibility(View.GONE);
            mFooter.mPromotionHint.setVisibility(View.VISIBLE);
        }

        // Rebinding the shop rows also restores each shop's remark and delivery time from the two
        // maps.
        mAdapter.setItems(order.getShopList());
        mAdapter.notifyDataSetChanged();

        // The cart bar shows the total with the currency sign, then the fees as "includes shipping
        // X yuan", then the count as "total N items". For example, a count of 4 reads "总计4件".
        cartShopTotalPrice.setText("\uffe5" +
                FormatUtil.parseMoney(order.getResult()));
        cartShopTotalExpress.setText("含运费" +
                FormatUtil.parseDouble(order.getFees()) + "元");
        cartShopTotalQuantity.setText("总计" +
                order.getCount() + "件");
    }

    /**
     * Opens a single-column picker of one shop's delivery times at the bottom of the fragment's
     * view.
     */
    private void showPicker(final String shopId, final ArrayList<String> durationList) {
        OptionsPopupWindow opw = new OptionsPopupWindow(getActivity());
        opw.setPicker(durationList);
        // The picker always opens at the first entry, even if a time was chosen before.
        opw.setSelectOptions(0, 0);
        opw.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 indexes durationList. Notifying the adapter rebinds the rows, so the
                // chosen time appears in that shop's row. A shop with no times has nothing to pick.
                if (durationList.isEmpty()) {
                    return;
                }
                mDurationMap.put(shopId, durationList.get(options1));
                mAdapter.notifyDataSetChanged();
            }
        });
        opw.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }
}
