/*
 * Shows the shared cart as a pull-to-refresh list of shops, each with its own nested list of
 * items, above a summary bar. Each cart change is sent to the server. On success, the response
 * body goes to Cart.instance().update, then refreshBar and notifyDataSetChanged, so both adapters
 * redraw from the singleton cart. Taps travel from an item row through ItemListener to its shop
 * row, then through ShopListener to this fragment's mShopListener, which makes the request.
 * Per-shop editing mode lives in mEditingShopSet and is read back each time a shop row binds.
 * Checkout sends one batch call that creates an order and fetches the address in use, then opens
 * the order screen.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.OrderActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.cart.CartItem;
import sh.diqi.fadaojia.data.cart.CartShop;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ImageUtil;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class TabCartFragment extends TabFragment {

    public final static String TAG = "TabCartFragment";

    /**
     * Filled in from the layout named by getLayoutId. These fields are null before injection and
     * after reset.
     */
    @InjectView(R.id.nav_back_button)
    public TextView mBackButton;

    @InjectView(R.id.nav_title)
    protected TextView mTitle;

    @InjectView(R.id.list_container)
    PullToRefreshListView mListContainer;

    @InjectView(R.id.cart_empty_image)
    ImageView mEmptyImageView;

    @InjectView(R.id.cart_empty_hint)
    ImageView mEmptyHintView;

    @InjectView(R.id.cart_bar)
    RelativeLayout mCartBar;
    @InjectView(R.id.cart_bar_total_price)
    TextView cartShopTotalPrice;
    @InjectView(R.id.cart_bar_total_quantity)
    TextView cartShopTotalQuantity;
    @InjectView(R.id.cart_bar_total_express)
    TextView cartShopTotalExpress;

    /**
     * The plain ListView inside mListContainer, taken in initView. The shop adapter is attached to
     * it.
     */
    ListView mShopListView;
    /**
     * Adapter over Cart.instance().getShopList(). Each row is a CartShopViewHolder that reaches
     * mShopListener through the adapter's listener.
     */
    EasyAdapter<CartShop> mShopAdapter;
    /**
     * Ids of the shops whose rows currently show item edit controls. onShopEditClicked toggles an
     * id in and out, and isShopEditing reads it. The set is only in memory, so a new fragment
     * instance starts with every shop in normal mode.
     */
    private HashSet<String> mEditingShopSet = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cart;
    }

    /**
     * Wired to cart_bar_submit by the injector. There are three outcomes: a logged-out user goes
     * to the login page, an invalid cart shows a toast, and otherwise checkout runs as one batch
     * request.
     */
    @OnClick(R.id.cart_bar_submit)
    public void onSubmitClicked()
    {
        if (!UserManager.hasLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("page_enum", LoginActivity.Page.LOGIN);
            startActivity(intent);
        } else {
            if (!Cart.instance().isValid()) {
                // TextUtils.isEmpty is true for both null and "", so either one falls back to the
                // fixed message.
                String warning = TextUtils.isEmpty(Cart.instance().getWarning()) ?
                        "暂时无法结算" : Cart.instance().getWarning();
                Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
            } else {
                // The progress HUD stays up until either callback dismisses it.
                final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

                // Batch entry 0 is the checkout POST and entry 1 is the GET for the address in
                // use. onSuccess reads results by these same indexes, so the order of the adds
                // must not change.
                Map orderBody = new HashMap();
                orderBody.put("method", "POST");
                orderBody.put("path", Api.makeBatchPath("checkout"));

                Map addressBody = new HashMap();
                addressBody.put("method", "GET");
                addressBody.put("path", Api.makeBatchPath("addresses/using"));

                List<Map> bodies = new ArrayList<Map>();
                bodies.add(orderBody);
                bodies.add(addressBody);

                Api.callBatch(getActivity(), bodies, new Api.Callback<List<Map>>() {
                    @Override
                    public void onSuccess(List<Map> bodies, String next) {
                        // The HUD is dismissed before the attachment check, so it closes even when
                        // the fragment is gone.
                        dialog.dismiss();
                        // The reply can arrive after the fragment is detached or hidden.
                        // getActivity() would be null then, and both the Intent and the Toast need
                        // it.
                        if (getActivity() == null || !isVisible()) {
                            return;
                        }

                        // The order comes from batch body 0 and the address from body 1. A null
                        // order means checkout gave no order, and the error text shown is read
                        // from body 0.
                        Order order = Order.parse(Api.parseBatchBody(bodies, 0));
                        Address address = Address.parse(Api.parseBatchBody(bodies, 1));

                        if (order != null) {
                            // The address is attached to the order before it is put in the Intent,
                            // so OrderActivity gets both in one extra.
                            order.setAddress(address);

                            Intent intent = new Intent(getActivity(), OrderActivity.class);
                            intent.putExtra("arg_order", order);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(),
                                    Api.parseBatchErrorMessage(bodies, 0), Toast.LENGTH_SHORT
                            ).show();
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
        }
    }

    /**
     * Redraws at once from the cart already held, then calls setRefreshing(true). That starts the
     * spinner and runs the refresh listener, which fetches the cart again through getList.
     * mShopAdapter must already exist, which it does once initView has run.
     */
    @Override
    public void onResume() {
        super.onResume();

        mShopAdapter.notifyDataSetChanged();
        refreshBar();
        mListContainer.setRefreshing(true);
    }

    /**
     * mShopListener is a field initializer, so it already exists when it is passed to the adapter
     * here.
     */
    @Override
    protected void initView(View view, Bundle savedInstanceState)
    {
        super.initView(view, savedInstanceState);

        // Made INVISIBLE rather than GONE, so it keeps its space in the nav bar.
        mBackButton.setVisibility(View.INVISIBLE);
        mTitle.setText("购物车");

        mShopListView = mListContainer.getRefreshableView();
        mShopAdapter = new EasyAdapter<>(
                getActivity(),
                CartShopViewHolder.class,
                Cart.instance().getShopList(),
                mShopListener);
        mShopListView.setAdapter(mShopAdapter);

        // Both a pull gesture and setRefreshing in onResume end up here.
        mListContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getList();
            }
        });
    }

    /**
     * Loads the whole cart. On success it stops the spinner, replaces the singleton's contents,
     * and redraws. The failure path checks only for a detached activity, not visibility. So the
     * spinner stops and the toast shows even while the fragment is hidden; a null message becomes
     * a fixed text.
     */
    private void getList() {
        Api.call(getActivity(), "GET", "cart", null, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map body, String next)
            {
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                mListContainer.onRefreshComplete();

                Cart.instance().update(body);
                refreshBar();

                mShopAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message)
            {
                if (getActivity() == null) {
                    return;
                }

                mListContainer.onRefreshComplete();

                Toast.makeText(
                        getActivity(),
                        (message == null) ? "加载失败" : message,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the bar from cart totals: getResult as money, getFees as a plain number, and getCheck
     * as the piece count. It then switches between the bar and the empty-cart pictures using
     * getCount. For example, a count of 0 makes the bar GONE and both pictures VISIBLE, while a
     * count of 3 does the opposite. The pictures use INVISIBLE, so they keep their space.
     */
    private void refreshBar()
    {
        cartShopTotalPrice.setText("￥" + FormatUtil.parseMoney(Cart.instance().getResult()));
        cartShopTotalExpress.setText("含运费" + FormatUtil.parseDouble(Cart.instance().getFees()) + "元");
        cartShopTotalQuantity.setText("总计" + Cart.instance().getCheck() + "件");

        if (Cart.instance().getCount() == 0) {
            mCartBar.setVisibility(View.GONE);
            mEmptyImageView.setVisibility(View.VISIBLE);
            mEmptyHintView.setVisibility(View.VISIBLE);
        } else {
            mCartBar.setVisibility(View.VISIBLE);
            mEmptyImageView.setVisibility(View.INVISIBLE);
            mEmptyHintView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops any running refresh animation before the fragment stops, so the list does not come
     * back still showing the spinner.
     */
    @Override
    public void onStop() {
        mListContainer.onRefreshComplete();
        super.onStop();
    }

    /**
     * Handles every shop and item action for all rows. Each network action shows a HUD and sends
     * query embed=shops. Each callback dismisses the HUD, then returns early if the fragment is
     * detached or hidden. On failure it still calls notifyDataSetChanged, so rows rebind from the
     * unchanged cart. That puts back any check state the row flipped before the request.
     */
    private CartShopViewHolder.ShopListener mShopListener =
            new CartShopViewHolder.ShopListener() {
                @Override
                public boolean isShopEditing(String shopId) {
                    return mEditingShopSet.contains(shopId);
                }

                @Override
                public void onShopCheckClicked(final CartShop shop) {
                    final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

                    // The HTTP method follows the current state. For a shop with isCheck() true,
                    // this sends DELETE cart/shops/{id}/check to uncheck it; an unchecked shop
                    // gets PUT to check it.
                    String method = shop.isCheck() ? "DELETE" : "PUT";
                    String path = String.format("cart/shops/%s/check", shop.getObjectId());
                    Map<String, Object> query = new HashMap<String, Object>();
                    query.put("embed", "shops");
                    Api.call(getActivity(), method, path, query, null, new Api.Callback<Map>() {
                        @Override
                        public void onSuccess(Map body, String next) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Cart.instance().update(body);
                            refreshBar();
                            mShopAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Toast.makeText(getActivity(), (message == null) ? "提交失败" : message,
                                    Toast.LENGTH_SHORT).show();

                            mShopAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onShopEditClicked(CartShop shop) {
                    // Toggles the shop's id. A first tap on shop "a" adds it and a second tap
                    // removes it. The rebind then switches that shop's button text and its items'
                    // layouts.
                    if (mEditingShopSet.contains(shop.getObjectId())) {
                        mEditingShopSet.remove(shop.getObjectId());
                    } else {
                        mEditingShopSet.add(shop.getObjectId());
                    }
                    mShopAdapter.notifyDataSetChanged();
                }

                @Override
                public void onItemCheckClicked(final CartItem item) {
                    final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

                    // Same toggle rule as for shops, on the item's check path under its shop. A
                    // checked item sends DELETE and an unchecked one sends PUT.
                    String method = item.isCheck() ? "DELETE" : "PUT";
                    String path = String.format("cart/shops/%s/items/%s/check",
                            item.getShop().getObjectId(), item.getObjectId());
                    Map<String, Object> query = new HashMap<String, Object>();
                    query.put("embed", "shops");
                    Api.call(getActivity(), method, path, query, null, new Api.Callback<Map>() {
                        @Override
                        public void onSuccess(Map body, String next) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Cart.instance().update(body);
                            refreshBar();
                            mShopAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Toast.makeText(getActivity(), (message == null) ? "提交失败" : message,
                                    Toast.LENGTH_SHORT).show();

                            mShopAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Sends DELETE on the item's path, which differs from the whole-item removal below
                // only by lacking the "/all" suffix. The new count comes back in the updated cart.
                @Override
                public void onItemMinusClicked(final CartItem item) {
                    final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

                    String path = String.format("cart/shops/%s/items/%s",
                            item.getShop().getObjectId(), item.getObjectId());
                    Map<String, Object> query = new HashMap<String, Object>();
                    query.put("embed", "shops");
                    Api.call(getActivity(), "DELETE", path, query, null, new Api.Callback<Map>() {
                        @Override
                        public void onSuccess(Map body, String next) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Cart.instance().update(body);
                            refreshBar();
                            mShopAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Toast.makeText(getActivity(), (message == null) ? "提交失败" : message,
                                    Toast.LENGTH_SHORT).show();

                            mShopAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Sends PUT on the same item path that minus deletes. The stock limit is checked
                // in the row's plus listener before this is reached.
                @Override
                public void onItemPlusClicked(final CartItem item) {
                    final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

                    String path = String.format("cart/shops/%s/items/%s",
                            item.getShop().getObjectId(), item.getObjectId());
                    Map<String, Object> query = new HashMap<String, Object>();
                    query.put("embed", "shops");
                    Api.call(getActivity(), "PUT", path, query, null, new Api.Callback<Map>() {
                        @Override
                        public void onSuccess(Map body, String next) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Cart.instance().update(body);
                            refreshBar();
                            mShopAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            Toast.makeText(getActivity(), (message == null) ? "提交失败" : message,
                                    Toast.LENGTH_SHORT).show();

                            mShopAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Asks for confirmation first. Only the positive button sends DELETE on the item's
                // "/all" path, and the negative button just closes the dialog.
                @Override
                public void onItemDeleteClicked(final CartItem item) {
                    final MaterialDialog dialog = new MaterialDialog(getActivity());
                    dialog
                            .setTitle("移除商品")
                            .setMessage("是否将商品 " + item.getName() + " 从购物车中移除？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The confirmation dialog is closed before the progress HUD
                                    // opens, so only one dialog shows at a time.
                                    dialog.dismiss();

                                    final ProgressHUD progressDialog = ProgressHUD.show(
                                            getActivity(), "");

                                    String path = String.format("cart/shops/%s/items/%s/all",
                                            item.getShop().getObjectId(), item.getObjectId());
                                    Map<String, Object> query = new HashMap<String, Object>();
                                    query.put("embed", "shops");
                                    Api.call(getActivity(), "DELETE", path, query, null,
                                            new Api.Callback<Map>() {
                                                @Override
                                                public void onSuccess(Map body, String next) {
                                                    progressDialog.dismiss();
                                                    if (getActivity() == null || !isVisible()) {
                                                        return;
                                                    }

                                                    Cart.instance().update(body);
                                                    refreshBar();
                                                    mShopAdapter.notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onFail(String message) {
                                                    progressDialog.dismiss();
                                                    if (getActivity() == null || !isVisible()) {
                                                        return;
                                                    }

                                                    Toast.makeText(getActivity(),
                                                            (message == null) ? "提交失败" : message,
                                                            Toast.LENGTH_SHORT).show();

                                                    mShopAdapter.notifyDataSetChanged();
                                                }
                                            });
                                }
                            });
                    dialog.show();
                }

            };

    /**
     * One row per shop. EasyAdapter reuses holders for different shops, so onSetValues sets every
     * view in both branches rather than relying on the previous state.
     */
    @LayoutId(R.layout.item_list_cart_shop)
    public static class CartShopViewHolder extends ItemViewHolder<CartShop> {

        @ViewId(R.id.shop)
        View mShopView;
        @ViewId(R.id.checked)
        ImageButton mCheckButton;
        @ViewId(R.id.name)
        TextView mName;
        @ViewId(R.id.edit)
        Button mEditButton;

        @ViewId(R.id.cart_goods_list)
        ListView mItemListView;

        @ViewId(R.id.tips)
        TextView mTips;
        @ViewId(R.id.fees)
        TextView mFees;
        @ViewId(R.id.total)
        TextView mTotal;

        /**
         * Built on the first bind, then reused with setItems when this holder is bound to another
         * shop.
         */
        EasyAdapter<CartItem> mItemAdapter;
        /**
         * Editing flag of the shop currently bound. Item rows read it through isShopEdit, so it
         * must be set before the item adapter is refreshed further down.
         */
        boolean mIsEditing;
        /**
         * Cached from the adapter on the first bind. The click listeners below look the listener
         * up again on each tap.
         */
        ShopListener mShopListener;
        PositionInfo pi;

        public CartShopViewHolder(View view) {
            super(view);
        }

        @Override
        public void onSetValues(CartShop shop, PositionInfo pi) {
            this.pi = pi;

            if (mShopListener == null) {
                mShopListener = getListener(ShopListener.class);
            }

            // A disabled shop gets the color_f9 background and a check button that can't be
            // pressed. The enabled branch resets to white, because rows are reused.
            if (shop.isDisabled()) {
                mShopView.setBackgroundResource(R.color.color_f9);
            } else {
                mShopView.setBackgroundColor(0xFFFFFFFF);
            }
            mCheckButton.setEnabled(!shop.isDisabled());
            mCheckButton.setSelected(shop.isCheck());
            mName.setText(shop.getName());

            // Reset to false first, so a holder without a listener shows the shop in normal mode.
            mIsEditing = false;
            if (mShopListener != null) {
                mIsEditing = mShopListener.isShopEditing(shop.getObjectId());
            }
            if (mIsEditing) {
                mEditButton.setText("完成");
            } else {
                mEditButton.setText("编辑");
            }

            if (TextUtils.isEmpty(shop.getTips())) {
                mTips.setVisibility(View.INVISIBLE);
            } else {
                mTips.setVisibility(View.VISIBLE);
                mTips.setText(shop.getTips());
            }
            // Fees of exactly 0 show the free-shipping text. Any other value shows the formatted
            // fee inside the same parentheses.
            if (shop.getFees() == 0) {
                mFees.setText("（免运费）");
            } else {
                mFees.setText("（含运费" + FormatUtil.parseDouble(shop.getFees()) + "元）");
            }
            mTotal.setText("￥" + FormatUtil.parseMoney(shop.getTotal()));

            // This runs after mIsEditing is set, because the item rows read that flag while they
            // rebind.
            if (mItemAdapter == null) {
                mItemAdapter = new EasyAdapter<>(
                        getContext(),
                        CartItemViewHolder.class,
                        shop.getItemList(),
                        mItemListener);
                mItemListView.setAdapter(mItemAdapter);
            } else {
                mItemAdapter.setItems(shop.getItemList());
                mItemAdapter.notifyDataSetChanged();
            }
        }

        /**
         * The listeners call getItem() at tap time, so they act on whichever shop is bound then,
         * not the one bound when they were set.
         */
        @Override
        public void onSetListeners() {
            super.onSetListeners();

            mCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopListener listener = getListener(ShopListener.class);
                    if (listener != null) {
                        // Flips the button at once to the opposite of the current check state.
                        // After the request, the server's cart on success or the rebind on failure
                        // decides the final state.
                        mCheckButton.setSelected(!getItem().isCheck());
                        listener.onShopCheckClicked(getItem());
                    }
                }
            });

            mEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShopListener listener = getListener(ShopListener.class);
                    if (listener != null) {
                        listener.onShopEditClicked(getItem());
                    }
                }
            });
        }

        /**
         * Implemented by the fragment and reached through the shop adapter. It covers shop actions
         * and relays item actions, since item rows only see their shop holder's ItemListener.
         */
        public interface ShopListener {
            boolean isShopEditing(String shopId);
            void onShopCheckClicked(CartShop shop);
            void onShopEditClicked(CartShop shop);
            void onItemCheckClicked(CartItem item);
            void onItemMinusClicked(CartItem item);
            void onItemPlusClicked(CartItem item);
            void onItemDeleteClicked(CartItem item);
        }

        /**
         * Passed to this holder's item adapter. isShopEdit returns this holder's mIsEditing, so
         * all items of one shop share its mode. The other methods forward to mShopListener and do
         * nothing while it is null.
         */
        private CartItemViewHolder.ItemListener mItemListener = new CartItemViewHolder.ItemListener() {
            @Override
            public boolean isShopEdit() {
                return mIsEditing;
            }

            @Override
            public void onItemCheckClicked(CartItem item) {
                if (mShopListener != null) {
                    mShopListener.onItemCheckClicked(item);
                }
            }

            @Override
            public void onItemMinusClicked(CartItem item) {
                if (mShopListener != null) {
                    mShopListener.onItemMinusClicked(item);
                }
            }

            @Override
            public void onItemPlusClicked(CartItem item) {
                if (mShopListener != null) {
                    mShopListener.onItemPlusClicked(item);
                }
            }

            @Override
            public void onItemDeleteClicked(CartItem item) {
                if (mShopListener != null) {
                    mShopListener.onItemDeleteClicked(item);
                }
            }
        };

    }

    /**
     * One row per cart item inside a shop row. It shows photo, price, and count, and switches
     * between a normal layout and an edit layout with minus, plus, and delete.
     */
    @LayoutId(R.layout.item_list_cart_goods)
    public static class CartItemViewHolder extends ItemViewHolder<CartItem> {

        @ViewId(R.id.item)
        View mItemView;
        @ViewId(R.id.check)
        ImageButton mCheckButton;
        @ViewId(R.id.photo)
        ImageView mPhoto;
        @ViewId(R.id.name)
        TextView mName;
        @ViewId(R.id.warning)
        TextView mWarning;
        @ViewId(R.id.price)
        TextView mPrice;
        @ViewId(R.id.origin)
        TextView mOrigin;
        @ViewId(R.id.cart_goods_quantity)
        TextView quantityTextView;
        @ViewId(R.id.cart_goods_amount)
        TextView amountTextView;

        @ViewId(R.id.cart_goods_base_view)
        RelativeLayout baseLayout;
        @ViewId(R.id.minus)
        ImageButton mMinus;
        @ViewId(R.id.plus)
        ImageButton mPlus;
        @ViewId(R.id.delete)
        Button mDelete;

        @ViewId(R.id.cart_goods_edit_view)
        RelativeLayout editLayout;

        ItemListener mListener;
        PositionInfo pi;

        public CartItemViewHolder(View view) {
            super(view);
        }

        public CartItemViewHolder(View view, CartItem item) {
            super(view, item);
        }

        @Override
        public void onSetValues(CartItem item, PositionInfo pi)
        {
            // Disabled items get the same color_f9 background and disabled check button as
            // disabled shops.
            this.pi = pi;
            if (item.isDisabled()) {
                mItemView.setBackgroundResource(R.color.color_f9);
            } else {
                mItemView.setBackgroundColor(0xFFFFFFFF);
            }
            mCheckButton.setEnabled(!item.isDisabled());
            mCheckButton.setSelected(item.isCheck());

            List<String> imageList = item.getImageList();
            // Only the first image is loaded, and only when the list is non-null and non-empty.
            // Otherwise a reused row shows the layout's empty picture, not the previous item's.
            if (imageList != null && imageList.size() > 0) {
                String url = ImageUtil.getUrl(imageList.get(0), 120);
                Picasso
                        .with(getContext())
                        .load(url)
                        .noFade()
                        .into(mPhoto);
            } else {
                Picasso.with(getContext()).cancelRequest(mPhoto);
                mPhoto.setImageResource(R.drawable.thunbnail_none);
            }

            mName.setText(item.getName());
            mWarning.setText(item.getWarning());
            mPrice.setText("￥" + FormatUtil.parseMoney(item.getPrice()));
            // The struck-through original price shows only when the item has one and it differs
            // from the price. For example, an origin of 12 against a price of 9.9 shows the struck
            // 12, and an origin equal to the price is hidden.
            if (item.isHasOrigin() && item.getOrigin() != item.getPrice()) {
                mOrigin.setVisibility(View.VISIBLE);
                mOrigin.setText("￥" + FormatUtil.parseMoney(item.getOrigin()));
                mOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mOrigin.setVisibility(View.INVISIBLE);
            }

            // Both the "× n" label and the bare count are set on every bind, so whichever layout
            // is visible shows the current count.
            quantityTextView.setText("× "+item.getCount());
            amountTextView.setText(""+item.getCount());

            // Comes from the enclosing shop holder's mItemListener through the item adapter.
            if (mListener == null) {
                mListener = getListener(ItemListener.class);
            }
            // Without a listener the row stays in normal mode. In edit mode the edit layout shows
            // and the base layout is hidden with INVISIBLE, so both keep their space.
            boolean isEdit = false;
            if (mListener != null) {
                isEdit = mListener.isShopEdit();
            }
            if (isEdit) {
                baseLayout.setVisibility(View.INVISIBLE);
                editLayout.setVisibility(View.VISIBLE);
            } else {
                baseLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * Implemented only by CartShopViewHolder, which adds its own edit flag and passes the
         * actions on to the fragment.
         */
        public interface ItemListener {
            boolean isShopEdit();
            void onItemCheckClicked(CartItem item);
            void onItemMinusClicked(CartItem item);
            void onItemPlusClicked(CartItem item);
            void onItemDeleteClicked(CartItem item);
        }

        @Override
        public void onSetListeners() {
            super.onSetListeners();

            mCheckButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemListener listener = getListener(ItemListener.class);
                    if (listener != null) {
                        // Same early flip as on the shop button. A failed request rebinds the row
                        // from the unchanged item and undoes it.
                        mCheckButton.setSelected(!getItem().isCheck());
                        listener.onItemCheckClicked(getItem());
                    }
                }
            });

            mMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemListener listener = getListener(ItemListener.class);
                    if (listener != null) {
                        listener.onItemMinusClicked(getItem());
                    }
                }
            });

            mPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CartItem cartItem = getItem();
                    // Blocks the request locally once the count reaches stock. For example, count
                    // 5 with stock 5 shows the stock warning and sends nothing, while count 4 goes
                    // on to the listener.
                    if (cartItem.getCount() >= cartItem.getStock()) {
                        Toast.makeText(getContext(), "库存不足", Toast.LENGTH_SHORT).show();
                    } else {
                        ItemListener listener = getListener(ItemListener.class);
                        if (listener != null) {
                            listener.onItemPlusClicked(cartItem);
                        }
                    }
                }
            });

            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemListener listener = getListener(ItemListener.class);
                    if (listener != null) {
                        listener.onItemDeleteClicked(getItem());
                    }
                }
            });

        }

    }

}
