/*
 * Shows a pageable collection of market items from the "items" endpoint, filtered by a
 * caller-supplied parameter map and drawn as list rows or grid cells depending on an integer mode.
 * newInstance packs the filters, title and mode into the arguments bundle, and onCreate reads them
 * back. getListData builds each page request from a copy of the filters plus offset and limit,
 * then hands parsed items to dataFetched. Each cell's buy button PUTs the item into its shop's
 * cart, updates the shared Cart count and starts an animation. On every resume the adapter is
 * notified again, and a remembered scroll position is applied once.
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
import sh.diqi.fadaojia.fragment.BaseMarketCollectionFragment;
import sh.diqi.fadaojia.viewholder.GoodsGridViewHolder;
import sh.diqi.fadaojia.viewholder.GoodsViewHolder;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ItemCollectionFragment extends BaseMarketCollectionFragment<Item> {
    private static final String ARG_PARAMS = "ARG_PARAMS";
    private static final String ARG_TITLE = "ARG_TITLE";

    private HashMap<String, Object> mParams;
    private String mTitle;

    /**
     * Mode 0 gives list rows and 1 gives grid cells; getAdapter shows any other value as list
     * rows. The "ARG_MODE" literal must match the one read in onCreate.
     */
    public static ItemCollectionFragment newInstance(HashMap<String, Object> params, final String title, int mode) {
        ItemCollectionFragment fragment = new ItemCollectionFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAMS, params);
        args.putString(ARG_TITLE, title);
        args.putInt("ARG_MODE", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Android rebuilds fragments from their arguments, so these fields are restored here
            // rather than kept on the instance.
            mParams = (HashMap<String, Object>) getArguments().getSerializable(ARG_PARAMS);
            mTitle = getArguments().getString(ARG_TITLE);
            // mMode is inherited and is set here, before initView and getAdapter read it.
            mMode = getArguments().getInt("ARG_MODE");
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
        // Runs on every return to the screen, for example after backing out of the item detail
        // pushed by onItemClicked.
        updateListing();
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected EasyAdapter<Item> getAdapter(List<Item> data) {
        // Both layouts share mGoodsListener, so the buy-button handling is the same in list and
        // grid.
        if (mMode == 0) {
            return new EasyAdapter<Item>(getActivity(), GoodsViewHolder.class, data, mGoodsListener);
        } else if (mMode == 1) {
            return new EasyAdapter<Item>(getActivity(), GoodsGridViewHolder.class, data, mGoodsListener);
        }

        return new EasyAdapter<Item>(getActivity(), GoodsViewHolder.class, data, mGoodsListener);
    }

    @Override
    protected void onItemClicked(Item item) {
        // The second argument is null; only the tapped item is passed.
        pushFragment(ItemFragment.newInstance(item, null));
    }

    GoodsViewHolder.ItemListener mGoodsListener = new GoodsViewHolder.ItemListener() {
        @Override
        public void onBuyButtonClicked(Item item, final ImageView image) {
            // The HUD has empty text and is dismissed in both callbacks, so it never outlives the
            // request.
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            // Example: shop id "s1" and item id "i9" give the path "cart/shops/s1/items/i9", sent
            // with no query map and no body.
            Api.call(getActivity(), "PUT", String.format("cart/shops/%s/items/%s", item.getShop().getObjectId(), item.getObjectId()), null, null, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map map, String next) {
                    dialog.dismiss();
                    // The count is updated before any view check, so the shared cart total stays
                    // right even if this screen has gone.
                    Cart.instance().updateCount(map);
                }

                @Override
                public void onFail(String msg) {
                    dialog.dismiss();
                    // A hidden or detached fragment skips the toast, but the HUD has already been
                    // dismissed.
                    if (getActivity() == null || !isVisible()) return;
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
            // The animation starts as soon as the request is sent, before the server answers, so
            // it also plays when the PUT later fails.
            startAnimation(image);
        }
    };

    @Override
    protected void getListData(final int start, final int limit) {
        // Copying keeps mParams free of paging keys between calls; start 20 and limit 10 send the
        // filters plus offset=20 and limit=10.
        Map params = new HashMap(mParams);
        params.put("offset", start);
        params.put("limit", limit);
        Api.call(getActivity(), "GET", "items", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> list, String next) {
                // Kept while off screen too: dataFetched leaves torn-down views alone and ends the
                // loading, so later pages can still be asked for.
                if (getActivity() == null) return;
                List<Item> data = Item.parse(list);
                dataFetched(data);
            }

            @Override
            public void onFail(String msg) {
                // Failures while hidden or detached return here, before the toast and
                // finishLoading.
                if (getActivity() == null || !isVisible()) return;
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                finishLoading();
            }
        });
    }

    /**
     * mLastPosition of -1 means no position is pending; any value of 0 or more is applied once to
     * whichever view the mode uses.
     */
    private void updateListing() {
        notifyDataSetChanged();
        if (mLastPosition >= 0) {
            if (mMode == 0) {
                mListContent.setSelection(mLastPosition);
            } else if (mMode == 1) {
                mGridContent.setSelection(mLastPosition);
            }
            // The reset stops later resumes from jumping back to the same row; for modes other
            // than 0 or 1 it is cleared without scrolling.
            mLastPosition = -1;
        }
    }
}
