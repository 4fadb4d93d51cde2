/*
 * Shows one shop's profile: name, detail text, an optional mShopAuth contact line and a list of
 * coloured tags. newInstance puts the Shop in the arguments, onCreate reads it into mShop, and
 * initView fills the injected views from it. The tag list uses EasyAdapter with the nested
 * ShopTagViewHolder. Tapping the contact_mobile view opens the dialer with the profile's phone
 * number.
 */
package sh.diqi.fadaojia.fragment.market;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.market.Shop;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.widget.NoScrollListView;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * Shows a shop's profile, contact information and tags.
 * Use the {@link ShopDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShopDetailFragment extends BaseFragment {
    private static final String ARG_SHOP = "shop_data";

    @InjectView(R.id.nav_title)
    TextView mNavTitle;
    @InjectView(R.id.shop_name)
    TextView mShopName;
    @InjectView(R.id.shop_auth)
    ImageView mShopAuth;
    @InjectView(R.id.shop_detail)
    TextView mShopDetail;
    @InjectView(R.id.list)
    NoScrollListView listView;
    @InjectView(R.id.contact_qq)
    TextView mContactQQ;

    /**
     * Set only in onCreate; initView and onMobileButtonClicked both dereference it, so the
     * fragment must be created through newInstance with a non-null shop.
     */
    private Shop mShop;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShopDetailFragment.
     */
    public static ShopDetailFragment newInstance(Shop shop) {
        ShopDetailFragment fragment = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SHOP, shop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_detail;
    }
    @OnClick(R.id.contact_mobile)
    void onMobileButtonClicked() {
        try {
            String uri = "tel:" + mShop.getProfile().getPhone();
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShop = (Shop) getArguments().getSerializable(ARG_SHOP);
        }
    }

    @Override
    protected void initView(View inflatedView, Bundle savedInstanceState) {
        super.initView(inflatedView, savedInstanceState);
        mNavTitle.setText("店铺详情");
        mShopName.setText(mShop.getName());
        // An empty or null detail shows the placeholder "无" instead of blank space.
        if (TextUtils.isEmpty(mShop.getProfile().getDetail()))
            mShopDetail.setText("无");
        else
            mShopDetail.setText(mShop.getProfile().getDetail());
        // When mContactQQ has no value the row is removed from the layout with GONE; otherwise it
        // is made visible again and filled.
        if (TextUtils.isEmpty(mShop.getProfile().getQq()))
            mContactQQ.setVisibility(View.GONE);
        else {
            mContactQQ.setVisibility(View.VISIBLE);
            mContactQQ.setText(mShop.getProfile().getQq());
        }
        // NoScrollListView shows every tag row inside the page instead of scrolling on its own.
        listView.setAdapter(new EasyAdapter<Tag>(getActivity(), ShopTagViewHolder.class, mShop.getTagList()));
    }

    @LayoutId(R.layout.item_list_shop_tag)
    public static class ShopTagViewHolder extends ItemViewHolder<Tag> {

        @ViewId(R.id.tag)
        TextView mTag;
        @ViewId(R.id.desc)
        TextView mDesc;

        /**
         * Two constructors: one with just the row view, one that also takes the Tag for that row.
         */
        public ShopTagViewHolder(View view) {
            super(view);
        }

        public ShopTagViewHolder(View view, Tag shopTag) {
            super(view, shopTag);
        }
        @Override
        public void onSetValues(Tag shopTag, PositionInfo positionInfo) {
            mTag.setText(shopTag.getKey());
            // subtracting 0x01000000 wraps an alpha-less RGB value into an opaque colour
            mTag.setTextColor(shopTag.getColor() - 0x01000000);
            // The fill is fully transparent, so only the 1-pixel outline with a 4-pixel corner
            // radius is drawn.
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(0x00000000);
            gradient.setCornerRadius(4f);
            // The outline uses the same adjusted colour as the text, so tag text and border always
            // match.
            gradient.setStroke(1, shopTag.getColor() - 0x01000000);
            mTag.setBackgroundDrawable(gradient);
            // A tag with no description shows "无", the same placeholder used for the shop detail.
            if (TextUtils.isEmpty(shopTag.getDesc()))
                mDesc.setText("无");
            else
                mDesc.setText(shopTag.getDesc());
        }
    }
}
