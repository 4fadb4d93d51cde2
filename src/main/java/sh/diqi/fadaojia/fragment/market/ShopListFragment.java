/*
 * Lists shops from the shops endpoint, using filter parameters and a title passed as arguments. It
 * fills BaseListFragment's hooks: getAdapter supplies rows, getListData fetches pages and gives
 * them to dataFetched, and onItemClicked opens ShopFragment for the tapped shop's id.
 * ShopViewHolder draws each row with a logo, name, tag badges, intro and a status band.
 */
package sh.diqi.fadaojia.fragment.market;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.market.Shop;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.fragment.BaseListFragment;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class ShopListFragment extends BaseListFragment<Shop> {
    private static final String ARG_PARAMS = "shop_params";
    private static final String ARG_TITLE = "shop_title";

    /**
     * The filter map from the arguments is never modified. Each request sends a copy of it with
     * paging added.
     */
    private HashMap<String, Object> mParams;
    private String mTitle;

    public static ShopListFragment newInstance(HashMap<String, Object> params, String title) {
        ShopListFragment fragment = new ShopListFragment();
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
            // The cast is unchecked. The map is the one passed to newInstance, stored as a
            // Serializable.
            mParams = (HashMap<String, Object>) getArguments().getSerializable(ARG_PARAMS);
            mTitle = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        mNavTitle.setText(mTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListing();
    }

    @Override
    protected EasyAdapter<Shop> getAdapter(List<Shop> data) {
        return new EasyAdapter<>(getActivity(), ShopViewHolder.class, data);
    }

    @Override
    protected void onItemClicked(Shop item) {
        pushFragment(ShopFragment.newInstance(item.getObjectId()));
    }

    @Override
    protected void getListData(final int from, int limit) {
        // Copying keeps offset and limit out of mParams, so each page adds only its own values.
        Map params = new HashMap(mParams);
        params.put("offset", from);
        params.put("limit", limit);
        Api.call(getActivity(), "GET", "shops", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> result, String next) {
                // Unlike the other success path, this one changes no views.
                if (getActivity() == null || !isVisible()) {
                    // The page is kept off screen too, so it is not lost and the loading ends.
                    dataFetched(Shop.parse(result));
                    return;
                }
                // Hides the error view that an earlier failure may have shown.
                mEmptyView.setVisibility(View.INVISIBLE);
                List<Shop> data = Shop.parse(result);
                dataFetched(data);
                // The count is read after dataFetched has added the page. A first page that leaves
                // the list empty shows the "no shops" view.
                if (from == 0 && getAdapter().getCount() == 0) {
                    mListEmpty.setVisibility(View.VISIBLE);
                } else {
                    mListEmpty.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFail(String error) {
                // Only a missing activity is checked here. The views are still updated when the
                // fragment is not visible.
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                // The error view is shown only when a first page failed with nothing loaded and
                // the "no shops" view is not showing, so the two never overlap.
                if (from == 0 && getAdapter().getCount() == 0 && (mListEmpty.getVisibility() == View.INVISIBLE || mListEmpty.getVisibility() == View.GONE)) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                // Failure ends loading here, because dataFetched is never reached on this path.
                finishLoading();
            }
        });
    }

    /**
     * Redraws the rows on resume from the list the base class already holds, without a new fetch.
     */
    private void updateListing() {
        notifyDataSetChanged();
    }

    @LayoutId(R.layout.item_list_shop)
    public static class ShopViewHolder extends ItemViewHolder<Shop> {
        @ViewId(R.id.shop_icon)
        ImageView mIcon;
        @ViewId(R.id.shop_name)
        TextView mName;
        @ViewId(R.id.shop_tags)
        LinearLayout mTagLayout;
        @ViewId(R.id.shop_intro)
        TextView mIntro;
        @ViewId(R.id.shop_status)
        TextView mStatusTextView;
        @ViewId(R.id.shop_status_top)
        View mStatusTopLine;
        @ViewId(R.id.shop_status_bottom)
        View mStatusBottomLine;
        @ViewId(R.id.shop_status_layout)
        RelativeLayout mStatusLayout;

        public ShopViewHolder(View view) {
            super(view);
        }

        public ShopViewHolder(View view, Shop shop) {
            super(view, shop);
        }

        @Override
        public void onSetValues(Shop shop, PositionInfo positionInfo) {
            // The logo is cropped to a square of size_shop_icon, with one image while loading and
            // another if loading fails.
            Picasso.with(getContext()).load(shop.getLogo()).resize(getContext().getResources().getDimensionPixelSize(R.dimen.size_shop_icon), getContext().getResources().getDimensionPixelSize(R.dimen.size_shop_icon)).centerCrop().placeholder(R.drawable.thumbnail_loading).error(R.drawable.thumbnail_failed).into(mIcon);
            mName.setText(shop.getName());
            if (shop.getTagList().size() > 0) {
                mTagLayout.setVisibility(View.VISIBLE);
                // Rows are reused, so old tags are removed first. Otherwise tags from other shops
                // would build up.
                mTagLayout.removeAllViews();
                for(Tag tag : shop.getTagList()) {
                    TextView tagView = new TextView(getContext());
                    tagView.setText(tag.getKey());
                    tagView.setTextColor(tag.getColor() - 0x1000000);
                    tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    tagView.setGravity(Gravity.CENTER);
                    GradientDrawable border = new GradientDrawable();
                    // A transparent fill leaves only the 1px rounded border in the tag colour.
                    border.setColor(0x00000000);
                    border.setCornerRadius(4);
                    border.setStroke(1, tag.getColor() - 0x1000000);
                    tagView.setBackgroundDrawable(border);
                    // Each tag is a 15dp square with a 5dp gap on its right.
                    int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    params.setMargins(0, 0, margin, 0);
                    mTagLayout.addView(tagView, params);
                }
            } else {
                // INVISIBLE keeps the tag row's space, so rows with and without tags keep the same
                // layout.
                mTagLayout.setVisibility(View.INVISIBLE);
            }
            mIntro.setText(shop.getDesc());
            // Status 3 and status 2 each get their own label, with one colour shared by the text
            // and both lines. Any other status hides the band with GONE.
            if (shop.getStatus() == 3) {
                mStatusLayout.setVisibility(View.VISIBLE);
                mStatusTextView.setText("筹备中");
                mStatusTextView.setTextColor(0xFF999999);
                mStatusTopLine.setBackgroundColor(0xFF999999);
                mStatusBottomLine.setBackgroundColor(0xFF999999);
            } else if (shop.getStatus() == 2) {
                mStatusLayout.setVisibility(View.VISIBLE);
                mStatusTextView.setText("休息中");
                mStatusTextView.setTextColor(0xFFFF7026);
                mStatusTopLine.setBackgroundColor(0xFFFF7026);
                mStatusBottomLine.setBackgroundColor(0xFFFF7026);
            } else {
                mStatusLayout.setVisibility(View.GONE);
            }
        }
    }
}
