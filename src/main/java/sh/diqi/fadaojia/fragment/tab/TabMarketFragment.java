/*
 * Shows a two-pane shop screen: a category list, a pull-to-refresh paged list of that category's
 * goods, a search button and a buy action that flies a copy of the goods image into the cart icon.
 * On each start, updateCategory re-reads the categories from CampusManager and picks one through
 * chooseCategory. A new category clears the goods and starts a refresh, whose listener calls
 * refreshList. refreshList pages through getListData, and each page is merged by dataFetched. The
 * campus and category ids survive recreation through the saved state, and isRefreshing tells
 * dataFetched whether a page replaces mItemList or extends it.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.activity.SearchActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Category;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.util.events.EventGoodsDropInCart;
import sh.diqi.fadaojia.viewholder.GoodsViewHolder;
import sh.diqi.fadaojia.widget.EndlessScrollListener;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class TabMarketFragment extends TabFragment {
    @InjectView(R.id.empty_hint) View mEmptyHint;
    @InjectView(R.id.category_list) ListView mCategoryListView;
    @InjectView(R.id.item_container) RelativeLayout mItemContainer;
    @InjectView(R.id.item_layout) PullToRefreshListView mItemListLayout;

    @InjectView(R.id.list_empty) TextView mItemEmptyHint;
    /**
     * These three belong to the footer inflated in initView, not to the injected layout, so they
     * stay null until initView has run.
     */
    TextView mLoadMoreLable;
    ProgressBar mProgressBar;
    View mFooterLoadMore;

    @InjectView(R.id.nav_title) TextView mTitle;
    @InjectView(R.id.nav_back_button) TextView mBackButton;
    @InjectView(R.id.nav_right_image_button) ImageView mSearchButton;
    /**
     * The window position of this view is the end point of the buy animation.
     */
    @InjectView(R.id.target) View mTarget;
    @InjectView(R.id.empty) View mEmptyView;

    EasyAdapter<Category> mCategoryAdapter;
    EasyAdapter<Item> mItemAdapter;
    /**
     * These are the campus and category ids the goods list was last loaded for. updateCategory
     * compares them with CampusManager to decide whether to keep or reset the selection.
     */
    String mCurrentCampus;
    String mCurrentCategory;

    /**
     * Flying image copies added to mItemContainer during a buy animation. Any copy not removed
     * when its animation ends is removed in the next onStart.
     */
    List<View> mAnimationViewList = new ArrayList<>();
    ListView mItemListView;
    /**
     * Set by refreshList and cleared by finishLoading. While true, the next fetched page replaces
     * mItemList instead of being appended.
     */
    private boolean isRefreshing = false;
    /**
     * SIZE is the page size for every goods request. THRESHOLD is handed to EndlessScrollListener.
     */
    private static final int SIZE = 10;
    private static final int THRESHOLD = 2;
    /**
     * The category and goods adapters are built over these two lists. Every change to them is
     * followed by notifyDataSetChanged on the matching adapter.
     */
    List<Category> mCategoryList = new ArrayList<>();
    List<Item> mItemList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_market;
    }

    @OnClick({R.id.nav_right_image_button})
    void onSearchButtonClicked() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_target", "target_item");
        // The search screen is given the shop id from CampusManager, so the search is scoped to
        // that shop.
        intent.putExtra("search_value", CampusManager.instance().getShopId());
        startActivity(intent);
    }

    @OnItemClick(R.id.category_list)
    public void onCategoryItemClicked(int position) {
        // Passing false means tapping the category that is already current only reselects it and
        // does not reload.
        chooseCategory(position, false);
    }

    @OnClick(R.id.reload)
    void onReloadButtonClicked() {
        mEmptyView.setVisibility(View.INVISIBLE);
        // Starting the pull-to-refresh state runs the refresh listener set in initView, which
        // reloads the first page.
        mItemListLayout.setRefreshing();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Categories are re-read on every start, so a campus change made elsewhere is picked up
        // when the tab returns.
        updateCategory();

        // Image copies whose animation ended while the fragment was not visible are still in the
        // container, so they are cleared here.
        for (View view : mAnimationViewList) {
            mItemContainer.removeView(view);
        }
        mAnimationViewList.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState. On a fresh start both ids
        // stay null, so updateCategory treats the campus as new.
        if (savedInstanceState != null) {
            mCurrentCampus = savedInstanceState.getString("campus");
            mCurrentCategory = savedInstanceState.getString("category");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("campus", mCurrentCampus);
        outState.putString("category", mCurrentCategory);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        // The navigation bar is set up as a root tab: the back button is hidden and the search
        // icon is shown.
        mBackButton.setVisibility(View.INVISIBLE);
        mTitle.setText("示例手机超市");
        mSearchButton.setVisibility(View.VISIBLE);
        mSearchButton.setImageResource(R.drawable.nav_search_light);
        // category
        mCategoryAdapter = new EasyAdapter<>(getActivity(), CategoryViewHolder.class, mCategoryList, mCategoryListener);
        mCategoryListView.setAdapter(mCategoryAdapter);

        // The footer, the goods adapter and the click listener go on the plain ListView inside the
        // pull-to-refresh wrapper.
        mItemListView = mItemListLayout.getRefreshableView();

        // loadmore footer views
        mFooterLoadMore = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loadmore, null, false);
        mFooterLoadMore.setVisibility(View.GONE);
        mFooterLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the footer retries only after a failed page. onFail sets exactly this
                // label, so the two texts must stay identical. The retry offset is the number of
                // goods already shown.
                if (mLoadMoreLable.getText().equals("网络异常,点击加载更多")) {
                    mFooterLoadMore.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mLoadMoreLable.setText("正在加载...");
                    getListData(mItemAdapter.getCount(), SIZE);
                }
            }
        });
        mProgressBar = (ProgressBar) mFooterLoadMore.findViewById(R.id.loadmore_progress);
        mLoadMoreLable = (TextView) mFooterLoadMore.findViewById(R.id.loadmore_lable);
        // The footer is added before setAdapter, which older Android releases require for footer
        // views.
        mItemListView.addFooterView(mFooterLoadMore);

        mItemListLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every refresh lands here, whether started by a pull or by setRefreshing in
                // chooseCategory and onReloadButtonClicked.
                refreshList();
            }
        });
        mItemAdapter = new EasyAdapter<>(getActivity(), GoodsViewHolder.class, mItemList, mItemListener);
        mItemListView.setAdapter(mItemAdapter);
        mItemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The parent's adapter is used rather than mItemAdapter, so the position is
                // resolved against the adapter the ListView actually holds, header and footer rows
                // included.
                Item item = (Item) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), MarketActivity.class);
                intent.putExtra("arg_target", MarketActivity.TARGET_GOODS_DETAIL);
                intent.putExtra("arg_item", item);
                startActivity(intent);
            }
        });
    }

    protected void refreshList() {
        // Each refresh installs a new listener, so paging state starts over with the new first
        // page. The listener is also given the current count of header and footer rows.
        mItemListView.setOnScrollListener(new EndlessScrollListener(THRESHOLD, mItemListView.getHeaderViewsCount() + mItemListView.getFooterViewsCount()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                mFooterLoadMore.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mLoadMoreLable.setText("正在加载...");
                // The total item count from the listener is used as the offset of the next page.
                getListData(totalItemsCount, SIZE);
            }
        });
        // The flag is raised before the request, so the response replaces the old list instead of
        // appending to it.
        isRefreshing = true;
        getListData(0, SIZE);
    }

    protected void getListData(final int from, int limit) {
        // The category is captured at call time so a response can be checked against the selection
        // at the moment it arrives.
        final String category = mCurrentCategory;
        Map<String,Object> params = new HashMap<>();
        params.put("categories", mCurrentCategory);
        params.put("offset", from);
        params.put("limit", limit);
        Api.call(getActivity(), "GET", "items", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> response, String next) {
                // A response that arrives after the fragment is detached or hidden is ignored, and
                // no views are touched.
                if (getActivity() == null || !isVisible()) return;
                // A page of a category the user has left is dropped. For a first page the current
                // category is asked for instead: its own refresh could not start while this one ran.
                if (!TextUtils.equals(category, mCurrentCategory)) {
                    if (from == 0) getListData(0, SIZE);
                    return;
                }
                mEmptyView.setVisibility(View.INVISIBLE);
                // On success the spinner is hidden and the footer shows its end text until another
                // load starts.
                mProgressBar.setVisibility(View.GONE);
                mLoadMoreLable.setText("没有更多了");
                List<Item> parsedItems = Item.parse(response);
                dataFetched(parsedItems);
                // The footer is hidden only when a first page comes back empty, where
                // mItemEmptyHint shows instead. For example, an empty page at offset 10 after 10
                // items keeps the footer visible.
                if (from == 0 && mItemAdapter.getCount() == 0) {
                    mFooterLoadMore.setVisibility(View.GONE);
                } else {
                    mFooterLoadMore.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String message) {
                if (getActivity() == null || !isVisible()) return;
                // The reload view is shown only when nothing is listed and the empty hint is not
                // already up. A failed later page therefore leaves the shown goods in place.
                if (mEmptyView != null &&
                        mItemAdapter.getCount() == 0 &&
                        (mItemEmptyHint.getVisibility() == View.INVISIBLE || mItemEmptyHint.getVisibility() == View.GONE)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mProgressBar.setVisibility(View.GONE);
                // This exact label turns the footer into a retry button (see the footer click
                // handler).
                mLoadMoreLable.setText("网络异常,点击加载更多");
                // Clearing isRefreshing here means a retry by footer click appends to the list
                // rather than replacing it.
                finishLoading();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void dataFetched(List<Item> datas) {
        // A null page leaves the list untouched but still updates the hint and ends loading.
        if (datas != null) {
            // For example, a refresh returning 10 items replaces 25 old ones. The next page of 10
            // then appends, giving 20.
            if (isRefreshing) {
                mItemList.clear();
                mItemList.addAll(datas);
            } else {
                mItemList.addAll(datas);
            }
            mItemAdapter.notifyDataSetChanged();
        }
        // The hint follows the list size after the merge, so a refresh that returns nothing shows
        // it.
        if (mItemEmptyHint != null) {
            if (mItemList.size() == 0) {
                mItemEmptyHint.setVisibility(View.VISIBLE);
            } else {
                mItemEmptyHint.setVisibility(View.INVISIBLE);
            }
        }
        finishLoading();
    }

    protected void finishLoading() {
        isRefreshing = false;
        if(mItemListLayout != null) {
            mItemListLayout.onRefreshComplete();
        }
    }

    /**
     * This is a linear search by object id. It returns -1 when the id is not in the list, and a
     * null id matches nothing.
     */
    private int getCategoryIndex(String categoryId) {
        int currentCount = mCategoryList.size();
        for (int i = 0; i < currentCount; i++) {
            if (mCategoryList.get(i).getObjectId().equals(categoryId)) {
                return i;
            }
        }
        return -1;
    }

    private void chooseCategory(int index, boolean force) {
        // An out-of-range index, such as -1 or any index on an empty list, does nothing at all.
        if (index >= 0 && index < mCategoryList.size()) {
            String categoryId = mCategoryList.get(index).getObjectId();
            // A reload happens only when the category changes or when force is set.
            if (!categoryId.equals(mCurrentCategory) || force) {
                // The old goods are cleared and the footer hidden before the refresh, so they are
                // not shown under the new category.
                mFooterLoadMore.setVisibility(View.GONE);
                mCurrentCategory = categoryId;
                mItemList.clear();
                mItemAdapter.notifyDataSetChanged();
                mItemListLayout.setRefreshing();
            }
            // Selection and row styling are updated even without a reload. Rows read the current
            // id through mCategoryListener.
            mCategoryListView.setSelection(index);
            mCategoryAdapter.notifyDataSetChanged();
        }
    }

    private void updateCategory() {
        mCategoryList.clear();
        // The list is refilled in place so mCategoryAdapter keeps working on the same instance.
        mCategoryList.addAll(Category.parse(CampusManager.instance().getCampusCategory()));
        // With no categories, only the empty hint is shown and no goods request is made.
        if (mCategoryList.size() == 0) {
            mEmptyHint.setVisibility(View.VISIBLE);
            mCategoryListView.setVisibility(View.INVISIBLE);
            mItemContainer.setVisibility(View.INVISIBLE);
        } else {
            mEmptyHint.setVisibility(View.INVISIBLE);
            mCategoryListView.setVisibility(View.VISIBLE);
            mItemContainer.setVisibility(View.VISIBLE);
            // On the same campus the previous category is kept. For example, if it sits at index 3
            // and 20 goods are loaded, chooseCategory(3, false) only reselects it. If it is gone
            // or nothing is loaded, a refresh is forced, falling back to index 0.
            if (CampusManager.instance().getCampusId().equals(mCurrentCampus)) {
                int index = getCategoryIndex(mCurrentCategory);
                boolean refresh = true;
                if (index != -1 && mItemList.size() != 0) refresh = false;
                chooseCategory(index != -1 ? index : 0, refresh);
            } else {
                // On a new or first campus, its id is recorded and the first category is loaded
                // from scratch.
                mCurrentCampus = CampusManager.instance().getCampusId();
                chooseCategory(0, true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping ends the refresh indicator and clears isRefreshing. A response that arrives
        // later while the fragment is not visible is dropped by the guards in getListData.
        finishLoading();
    }

    /**
     * Renders one category row, with its name, an optional superscript image, and a highlight when
     * the row matches the current category.
     */
    @LayoutId(R.layout.item_list_category)
    public static class CategoryViewHolder extends ItemViewHolder<Category> {

        @ViewId(R.id.name) TextView mCategory;
        @ViewId(R.id.category_bottom_divider) View mCategoryBottomDivider;
        @ViewId(R.id.indicator) View indicator;
        @ViewId(R.id.ivSuperscript) ImageView mIvSuperscript;

        public CategoryViewHolder(View view) {
            super(view);
        }

        @Override
        public void onSetValues(Category item, PositionInfo positionInfo) {
            mCategory.setText(item.getName());
            // The superscript image is shown only when a URL is present. The placeholder and error
            // images are transparent, so a slow or failed load leaves an empty spot.
            if(!TextUtils.isEmpty(item.getSuperscript())){
                mIvSuperscript.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(item.getSuperscript())
                        .placeholder(R.drawable.transparent)
                        .error(R.drawable.transparent)
                        .into(mIvSuperscript);
            }else{
                mIvSuperscript.setVisibility(View.GONE);
            }
            CategoryListener listener = getListener(CategoryListener.class);
            // Without a listener, the row's colours and indicator are left as they were.
            if (listener != null) {
                // This returns the category object id, matched against getObjectId.
                String currentCategory = listener.getCurrentCategoryId();
                if (item.getObjectId().equals(currentCategory)) {
                    // The matching row gets the selected styling plus the indicator and bottom
                    // divider. Every other row is reset, which matters because rows are reused.
                    mCategory.setTextColor(0xFFF54735);
                    mCategory.setBackgroundColor(0xFFFFFFFF);
                    indicator.setVisibility(View.VISIBLE);
                    mCategoryBottomDivider.setVisibility(View.VISIBLE);
                } else {
                    mCategory.setTextColor(0xFF999999);
                    mCategory.setBackgroundColor(0x00000000);
                    indicator.setVisibility(View.INVISIBLE);
                    mCategoryBottomDivider.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * This lets the row ask the fragment for the current category id without holding the
         * fragment itself.
         */
        public interface CategoryListener {
            String getCurrentCategoryId();
        }
    }

    /**
     * This listener is passed to mCategoryAdapter, so each row reads mCurrentCategory live when it
     * is bound.
     */
    public CategoryViewHolder.CategoryListener mCategoryListener = new CategoryViewHolder.CategoryListener() {
        @Override
        public String getCurrentCategoryId() {
            return mCurrentCategory;
        }
    };

    /**
     * Handles the buy button from GoodsViewHolder by adding one item to the cart on the server,
     * then playing a fly-to-cart animation.
     */
    public GoodsViewHolder.ItemListener mItemListener = new GoodsViewHolder.ItemListener() {
        @Override
        public void onBuyButtonClicked(final Item item, final ImageView source) {
            // The progress dialog stays up until either callback dismisses it.
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            Api.call(getActivity(),
                    "PUT",
                    String.format("cart/shops/%s/items/%s",
                            item.getShop().getObjectId(),
                            item.getObjectId()),
                    null,
                    null,
                    new Api.Callback<Map>() {
                        @Override
                        public void onSuccess(Map response, String next) {
                            dialog.dismiss();
                            // The cart counts are updated before the visibility check, so the cart
                            // changes even if the fragment has gone away meanwhile.
                            Cart.instance().updateCount(response);
                            if (getActivity() == null || !isVisible()) return;
                            int duration = 500;
                            // convert 40dp to px
                            int itemSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
                            // convert 120 dp to px
                            final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());
                            final ImageView goods = new ImageView(getActivity());
                            goods.setImageDrawable(source.getDrawable());
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                            mItemContainer.addView(goods, params);
                            // The copy is tracked so onStart can remove it if its own end callback
                            // cannot.
                            mAnimationViewList.add(goods);

                            // get position of the item container
                            int[] containerLocation = new int[2];
                            mItemContainer.getLocationInWindow(containerLocation);

                            // get position of the view which the user clicks
                            int[] sourceLocation = new int[2];
                            source.getLocationInWindow(sourceLocation);

                            // get position of the target circle
                            int[] targetLocation = new int[2];
                            mTarget.getLocationInWindow(targetLocation);

                            // source is the goods imageview
                            float startX = sourceLocation[0] - containerLocation[0] + (source.getWidth() - itemSize) / 2;
                            float startY = sourceLocation[1] - containerLocation[1] + (source.getHeight() - itemSize) / 2;

                            // target is the shopping cart icon
                            float endX = targetLocation[0] - containerLocation[0] + (0 - itemSize) / 2;
                            float endY = (targetLocation[1] - containerLocation[1]);

                            Path path = new Path();
                            path.moveTo(startX, startY);
                            // The control point sits midway in x and height pixels above the
                            // start, so the copy arcs upward before dropping into the target.
                            path.quadTo((startX + endX) / 2, startY - height, endX, endY);

                            PathAnimation animation = new PathAnimation(path);
                            animation.setDuration(duration);
                            animation.setInterpolator(new LinearInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The drop event is posted even when the fragment is no longer
                                    // visible. Only the view cleanup is skipped in that case.
                                    EventBus.getDefault().post(new EventGoodsDropInCart());
                                    if (getActivity() == null || !isVisible()) return;
                                    mItemContainer.removeView(goods);
                                    mAnimationViewList.remove(goods);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            goods.startAnimation(animation);
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() == null || !isVisible()) return;
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };
}
