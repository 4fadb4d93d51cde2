/*
 * Shows a single-column, pageable list of market items fetched from the "items" endpoint with
 * caller-supplied filters, and keeps the empty, error and footer views in step with each page. The
 * filters and title come through the arguments bundle. getListData copies the filters, adds offset
 * and limit, and on success hands parsed items to dataFetched. It then picks between the
 * list-empty view and the footer's success state, and on failure between the error view and the
 * footer's fail state. The buy button adds an item to its shop's cart and animates only after the
 * server accepts it.
 */
package sh.diqi.fadaojia.fragment.market;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.fragment.BaseMarketListFragment;
import sh.diqi.fadaojia.viewholder.GoodsViewHolder;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ItemListFragment extends BaseMarketListFragment<Item> {
    /**
     * These keys differ from those in ItemCollectionFragment, so the two fragments cannot share an
     * arguments bundle.
     */
    private static final String ARG_PARAMS = "goods_params";
    private static final String ARG_TITLE = "goods_title";

    private HashMap<String, Object> mParams;
    private String mTitle;

    public static ItemListFragment newInstance(HashMap<String, Object> params, final String title) {
        ItemListFragment fragment = new ItemListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAMS, params);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParams = (HashMap<String, Object>) getArguments().getSerializable(ARG_PARAMS);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText(mTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the grid-capable collection fragment, resuming here only notifies the adapter and
        // restores no scroll position.
        updateListing();
    }

    @Override
    protected EasyAdapter<Item> getAdapter(List<Item> data) {
        // Every row uses the GoodsViewHolder layout wired to mGoodsListener.
        return new EasyAdapter<Item>(getActivity(), GoodsViewHolder.class, data, mGoodsListener);
    }

    @Override
    protected void onItemClicked(Item item) {
        pushFragment(ItemFragment.newInstance(item, null));
    }

    GoodsViewHolder.ItemListener mGoodsListener = new GoodsViewHolder.ItemListener() {
        @Override
        public void onBuyButtonClicked(Item item, final ImageView source) {
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            // Example: shop id "s1" and item id "i9" give the path "cart/shops/s1/items/i9", with
            // no query map and no body.
            Api.call(getActivity(), "PUT", String.format("cart/shops/%s/items/%s", item.getShop().getObjectId(), item.getObjectId()), null, null, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map map, String next) {
                    dialog.dismiss();
                    // The shared cart count is updated before the visibility check, so it stays
                    // correct after the user leaves this screen.
                    Cart.instance().updateCount(map);
                    if (getActivity() == null || !isVisible()) return;

                    // The animation starts only after a successful PUT and only while visible, so
                    // a failed add shows a toast and no animation.
                    startAnimation(source);
                }

                @Override
                public void onFail(String msg) {
                    dialog.dismiss();
                    // This checks only for a live activity, so the toast also shows while the
                    // fragment is hidden.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    @Override
    protected void getListData(final int start, final int limit) {
        // The superclass's getListData runs first, before this request is built.
        super.getListData(start, limit);

        // Copying keeps offset and limit out of mParams; start 0 and limit 20 send the filters
        // plus offset=0 and limit=20.
        Map params = new HashMap(mParams);
        params.put("offset", start);
        params.put("limit", limit);
        Api.call(getActivity(), "GET", "items", params, null, new Api.Callback<List<Map>>() {

            @Override
            public void onSuccess(List<Map> list, String next) {
                if (getActivity() == null || !isVisible()) {
                    // The page is kept off screen too, so it is not lost and the loading ends.
                    dataFetched(Item.parse(list));
                    return;
                }

                // Any successful page hides the error view left by an earlier failure.
                mEmptyView.setVisibility(View.INVISIBLE);
                List<Item> data = Item.parse(list);
                dataFetched(data);
                // The list-empty view appears only when the first page (start 0) leaves the
                // adapter with no rows. For example, an empty reply at start 0 shows it and hides
                // the footer, while an empty reply at start 40 sets the footer's success state.
                if (mListEmpty != null && start == 0 && getAdapter().getCount() == 0) {
                    mListEmpty.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.GONE);
                } else {
                    mListEmpty.setVisibility(View.INVISIBLE);
                    mFooter.setLoadSuccessUIStatus();
                }
            }

            @Override
            public void onFail(String msg) {
                // Only a live activity is required here, not visibility, so failures still update
                // the views and end the loading.
                if (getActivity() == null) return;
                // The full-screen error view is used only when nothing has loaded and the
                // list-empty view is not showing; otherwise the rows stay and the footer shows the
                // fail state.
                if (mEmptyView != null && getAdapter().getCount() == 0 && (mListEmpty.getVisibility() == View.INVISIBLE || mListEmpty.getVisibility() == View.GONE)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mFooter.setVisibility(View.GONE);
                } else {
                    mFooter.setLoadFailUIStatus();
                }
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                // Loading ends after every failure that reaches this line, so the list can ask for
                // the page again.
                finishLoading();
            }
        });
    }

    private void updateListing() {
        // Re-notifies the adapter so rows redraw from their current item data on resume.
        notifyDataSetChanged();
    }
}
