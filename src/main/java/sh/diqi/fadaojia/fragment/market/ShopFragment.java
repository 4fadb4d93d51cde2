/*
 * Shows one shop: its header, its item list filtered by category, and buying into a floating cart.
 * When no shop is held, initView calls loadShop, which fetches the shop by id, then calls
 * buildShop and starts a pull-to-refresh. That refresh runs refreshList, which sets up endless
 * paging and asks getListData for the first page. mItemList is the adapter's own list and is
 * changed in place. mCurrentCategoryId sets the filter and is checked against each reply, and it
 * is saved with mShop across state loss. A buy tap sends a cart request and flies a copy of the
 * item image into the cart.
 */
package sh.diqi.fadaojia.fragment.market;

import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.activity.SearchActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Category;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.data.market.Shop;
import sh.diqi.fadaojia.viewholder.GoodsViewHolder;
import sh.diqi.fadaojia.widget.EndlessScrollListener;
import sh.diqi.fadaojia.widget.FloatCart;
import sh.diqi.fadaojia.widget.ProgressHUD;
import sh.diqi.fadaojia.widget.ShopHeader;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ShopFragment extends BaseFragment {
    /**
     * Only the shop id key is used for arguments. The shop and category keys are used for saved
     * instance state.
     */
    private static final String ARG_SHOP_ID = "shop_id";
    private static final String ARG_SHOP = "shop_data";
    private static final String ARG_CATEGORY_ID = "category_id";

    @InjectView(R.id.nav_right_image_button)
    ImageView mSearchButton;
    @InjectView(R.id.list_container)
    PullToRefreshListView mListContainer;
    @InjectView(R.id.float_cart)
    FloatCart mFloatCart;
    @InjectView(R.id.empty)
    View mEmptyView;

    /**
     * This id is taken from the arguments and sent with the shop request, every item request and
     * the search.
     */
    private String mShopId;
    /**
     * Null until loadShop succeeds or saved state restores it. initView uses it to choose between
     * loading and building.
     */
    private Shop mShop;
    /**
     * A null value means no category filter, so getListData leaves the categories parameter out.
     */
    private String mCurrentCategoryId;

    ListView mListView;
    ShopHeader mShopHeader;
    EasyAdapter<Item> mAdapter;
    /**
     * The adapter keeps this same list, so it must be cleared and filled in place, never replaced,
     * followed by notifyDataSetChanged.
     */
    List<Item> mItemList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @OnClick(R.id.nav_right_image_button)
    void onSearchButtonClicked() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_target", "target_item");
        // Passes the shop id from the arguments, so it works before mShop has loaded.
        intent.putExtra("search_value", mShopId);
        startActivity(intent);
    }

    @OnClick(R.id.float_cart)
    void onCartButtonClicked() {
        startActivity(new Intent(getActivity(), CartActivity.class));
    }

    @OnClick(R.id.reload)
    void onReloadButtonClicked() {
        // Reload fetches the whole shop again, not just the item list.
        loadShop();
    }

    public static ShopFragment newInstance(String shopId) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShopId = getArguments().getString(ARG_SHOP_ID);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        // The ListView inside the pull-to-refresh container takes the header, the adapter and the
        // scroll and click listeners.
        mListView = mListContainer.getRefreshableView();
        mNavTitle.setText("店铺首页");
        mSearchButton.setVisibility(View.VISIBLE);
        mSearchButton.setImageResource(R.drawable.nav_search_light);

        // With no shop, both the list and the empty view are hidden, so only the progress dialog
        // shows until loadShop answers.
        if (mShop == null) {
            mListContainer.setVisibility(View.INVISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
            loadShop();
        } else {
            mListContainer.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
            buildShop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the header and the cart count on each resume, because the cart can change on
        // other screens.
        updateListing();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Fills mShop and the category from saved state so they can be saved again and used by
            // buildShop.
            mShop = (Shop) savedInstanceState.getSerializable(ARG_SHOP);
            mCurrentCategoryId = savedInstanceState.getString(ARG_CATEGORY_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_SHOP, mShop);
        outState.putString(ARG_CATEGORY_ID, mCurrentCategoryId);
    }

    void loadShop() {
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "店铺加载中");
        Api.call(getActivity(), "GET", String.format("shops/%s", mShopId), null, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map result, String next) {
                // The dialog is dismissed before the visibility check, so it is never left up
                // after the fragment has gone.
                dialog.dismiss();
                // A reply can arrive after the fragment has left the screen, when its views must
                // not be touched.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                mShop = Shop.parse(result);
                buildShop();
                mListContainer.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.INVISIBLE);
                mFloatCart.setVisibility(View.VISIBLE);
                // Starting the refresh calls the listener that buildShop has just set, which loads
                // the first page of items.
                mListContainer.setRefreshing();
            }

            @Override
            public void onFail(String error) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // On failure the empty view with its reload button replaces the list, and the cart
                // is hidden.
                mListContainer.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
                mFloatCart.setVisibility(View.INVISIBLE);
            }
        });
    }

    void buildShop() {
        // Each call inflates a new header and adds it to the list as a header row.
        mShopHeader = (ShopHeader) LayoutInflater.from(getActivity()).inflate(R.layout.header_shop, null);
        ButterKnife.inject(mShopHeader);
        mShopHeader.setListener(new ShopHeader.ShopHeaderListener() {
            @Override
            public void onCategoryChoosed(Category category) {
                mCurrentCategoryId = category.getObjectId();
                // The category id is set before the refresh starts, because getListData reads it
                // when it builds the request. The old category's rows go first, so the new paging
                // listener does not ask for a next page at their count.
                mItemList.clear();
                mAdapter.notifyDataSetChanged();
                mListContainer.setRefreshing();
            }

            @Override
            public void onDetailClicked() {
                pushFragment(ShopDetailFragment.newInstance(mShop));
            }
        });
        // The adapter shares mItemList and gives each GoodsViewHolder mItemListener for buy taps.
        mAdapter = new EasyAdapter<Item>(getActivity(), GoodsViewHolder.class, mItemList, mItemListener);
        mListView.addHeaderView(mShopHeader);
        mListView.setAdapter(mAdapter);
        mListContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {
                refreshList();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row. Asking the list's own adapter applies that
                // offset; mAdapter.getItem(position) would be one row off.
                // The shop header and the refresh rows carry no item, so tapping them does nothing.
                Item item = (Item) parent.getAdapter().getItem(position);
                if (item != null) {
                    pushFragment(ItemFragment.newInstance(item, null));
                }
            }
        });
        // The current category, which may come from saved state, is passed in along with the shop.
        mShopHeader.build(mShop, mCurrentCategoryId);
        mShopHeader.update(mShop);
    }

    void refreshList() {
        // A new listener is set on every refresh, so paging counts from the earlier list do not
        // carry over. It is given the number of header and footer rows.
        mListView.setOnScrollListener(new EndlessScrollListener(2, mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The count the listener reports becomes the next offset, so each extra page is
                // asked for in steps of 10.
                getListData(totalItemsCount, 10);
            }
        });
        getListData(0, 10);
    }

    void getListData(final int offset, final int limit) {
        // The category is captured at request time, so the reply can be checked against whatever
        // is selected when it arrives.
        final String category = mCurrentCategoryId;
        Map<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("limit", limit);
        params.put("shop", mShopId);
        if (mCurrentCategoryId != null) {
            params.put("categories", mCurrentCategoryId);
        }
        Api.call(getActivity(), "GET", "items", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> result, String next) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // A page of a category the user has left is dropped. For a first page the current
                // category is asked for instead: its own refresh could not start while this one ran.
                if (!TextUtils.equals(category, mCurrentCategoryId)) {
                    if (offset == 0) {
                        getListData(0, limit);
                    }
                    return;
                }
                List<Item> items = Item.parse(result);
                // While a refresh is running, the first page replaces the list. A later page from
                // scrolling is appended instead.
                if (mListContainer.isRefreshing()) {
                    mItemList.clear();
                }
                mItemList.addAll(items);
                // The refresh is ended after both kinds of page, which also stops the spinner
                // after a category switch.
                mListContainer.onRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String error) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // A failure keeps the rows already shown and only ends the refresh and shows the
                // error.
                mListContainer.onRefreshComplete();
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Flies a copy of the item image along a curve into the floating cart.
    protected void startAnimation(ImageView view) {
        // Sizes are in dp: a 40dp flying image, a 60dp cart, and a 120dp lift for the arc.
        int GOODS_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
        int CART_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
        int OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());
        final ImageView goods = new ImageView(getActivity());
        goods.setImageDrawable(view.getDrawable());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GOODS_WIDTH, GOODS_WIDTH);
        ((ViewGroup) mFloatCart.getParent()).addView(goods, params);
        int[] parentLocation = new int[2];
        ((View) mFloatCart.getParent()).getLocationInWindow(parentLocation);
        int startLoc[] = new int[2];
        view.getLocationInWindow(startLoc);
        int endLoc[] = new int[2];
        mFloatCart.getLocationInWindow(endLoc);
        // This centres the copy on the source image. For example, a 100px wide image with a 40px
        // copy gives (100 - 40) / 2 = 30px in from its left edge, using integer division.
        float startX = startLoc[0] - parentLocation[0] + (view.getWidth() - GOODS_WIDTH) / 2;
        float startY = startLoc[1] - parentLocation[1] + (view.getHeight() - GOODS_WIDTH) / 2;
        float toX = endLoc[0] - parentLocation[0] + (CART_WIDTH - GOODS_WIDTH) / 2;
        float toY = endLoc[1] - parentLocation[1] + (CART_WIDTH - GOODS_WIDTH) / 2;
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point is halfway along x and OFFSET above the start. For example, a start at
        // (100, 800), an end at (600, 1200) and an OFFSET of 360px give a control point of (350,
        // 440), so the copy arcs upward.
        path.quadTo((startX + toX) / 2, startY - OFFSET, toX, toY);
        PathAnimation anim = new PathAnimation(path);
        anim.setDuration(500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) goods.getParent()).removeView(goods);
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                // Shifts the cart down by 20% of its own height for 100ms, as a bump when the item
                // lands.
                TranslateAnimation cartAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.2f);
                cartAnimation.setDuration(100);
                mFloatCart.startAnimation(cartAnimation);
                updateCartQuantity();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        goods.startAnimation(anim);
    }

    /**
     * One listener is shared by every item row through the adapter.
     */
    public GoodsViewHolder.ItemListener mItemListener = new GoodsViewHolder.ItemListener() {
        @Override
        public void onBuyButtonClicked(final Item item, ImageView view) {
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            // Each tap sends one PUT request for that shop and item. The animation starts at once
            // and does not wait for the reply.
            Api.call(getActivity(), "PUT", String.format("cart/shops/%s/items/%s", item.getShop().getObjectId(), item.getObjectId()), null, null, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map result, String next) {
                    dialog.dismiss();
                    // The shared cart count is updated before the visibility check, so a reply
                    // that comes after leaving is not lost.
                    Cart.instance().updateCount(result);
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    updateCartQuantity();
                }

                @Override
                public void onFail(String error) {
                    dialog.dismiss();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });
            startAnimation(view);
        }
    };

    private void updateCartQuantity() {
        // The floating cart shows the shared Cart count and not a count kept by this fragment.
        mFloatCart.setQuantity(Cart.instance().getCount());
    }

    private void updateListing() {
        // Before buildShop has run, both are null, so only the cart count is updated.
        if (mShop != null && mShopHeader != null) {
            mShopHeader.update(mShop);
            mAdapter.notifyDataSetChanged();
        }
        updateCartQuantity();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends any running refresh on stop. Replies that arrive while the fragment is not visible
        // return early and would never end it.
        mListContainer.onRefreshComplete();
    }
}
