/*
 * Shows one market item's detail page: an image pager, name, tags, prices, description and a
 * bottom purchase toolbar. The item arrives as an argument or, failing that, is fetched by id,
 * after which refresh fills the content and updateToolInfo draws the toolbar from the shop status,
 * stock, mQuantity and mIsAdjustMode. Add-to-cart sends a PUT, updates the shared Cart count and
 * flies a copy of the first image into the floating cart. Buy first switches the toolbar into
 * quantity mode, then a second tap runs a batched checkout that opens the order screen. Scrolling
 * fades the navigation bar in over the image area.
 */
package sh.diqi.fadaojia.fragment.market;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.OrderActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseActivity;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.data.market.Tag;
import sh.diqi.fadaojia.data.order.Order;
import sh.diqi.fadaojia.fragment.ImageFragment;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.ImageUtil;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.widget.FloatCart;
import sh.diqi.fadaojia.widget.GoodsTagView;
import sh.diqi.fadaojia.widget.ObservableScrollView;
import sh.diqi.fadaojia.widget.ProgressHUD;
import sh.diqi.fadaojia.widget.TagListView;

/**
 * Implements the scroll listener so onScrollChanged can fade the navigation bar; it is registered
 * on mContent in initView.
 */
public class ItemFragment extends BaseFragment implements ObservableScrollView.ObservableScrollViewListener {
    public static final String TAG = "ItemFragment";
    /**
     * Argument keys: newInstance writes both, onCreate reads both back.
     */
    private static final String ARG_ITEM = "item";
    private static final String ARG_ITEM_ID = "item_id";

    /**
     * Instance-state keys; only quantity and adjust mode are saved, while the item comes back from
     * the arguments.
     */
    private static final String ARG_QUANTITY = "quantity";
    private static final String ARG_ADJUST_MODE = "adjust_mode";

    @InjectView(R.id.content) 
    ObservableScrollView mContent;

    @InjectView(R.id.empty) 
    View mEmpty;

    @InjectView(R.id.btn_back) 
    ImageView mBackImage;

    @InjectView(R.id.image_container) 
    RelativeLayout mImageContainer;

    @InjectView(R.id.image_viewpager) 
    ViewPager mImageViewpager;

    @InjectView(R.id.image_count) 
    TextView mImageCount;

    @InjectView(R.id.good_name) 
    TextView mGoodName;

    @InjectView(R.id.price_actual) 
    TextView mPriceActual;

    @InjectView(R.id.price_origin) 
    TextView mPriceOrigin;

    @InjectView(R.id.good_desc) 
    TextView mGoodDesc;

    @InjectView(R.id.good_buy) 
    Button mGoodBuy;

    @InjectView(R.id.good_addcart) 
    Button mGoodAddCart;

    @InjectView(R.id.good_minus) 
    ImageView mGoodMinus;

    @InjectView(R.id.good_amount) 
    TextView mGoodAmount;

    @InjectView(R.id.good_plus) 
    ImageView mGoodPlus;

    @InjectView(R.id.good_tool) 
    RelativeLayout mGoodTool;

    @InjectView(R.id.good_labels) 
    TagListView mGoodLabels;

    @InjectView(R.id.float_cart) 
    FloatCart mFloatCart;

    /**
     * Null until supplied by arguments or loaded by loadItem; refresh and updateToolInfo check for
     * null before using it.
     */
    private Item mItem;
    private String mItemId;

    /**
     * Quantity chosen in the toolbar; the plus handler stops at the item's stock and the minus
     * handler never takes it below 1.
     */
    private int mQuantity = 1;
    /**
     * When true the toolbar shows the quantity controls and the buy button checks out; when false
     * the buy button only enters this mode.
     */
    private boolean mIsAdjustMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_item;
    }

    @OnClick(R.id.reload)
    void onReloadClicked() {
        // Retries the fetch by id; loadItem hides the empty view before calling out.
        loadItem();
    }

    @OnClick(R.id.btn_back)
    protected void onBackButtonClicked() {
        popFragment();
    }

    @OnClick(R.id.good_addcart)
    public void onAddCartClicked() {
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "添加商品");

        // Adds the item to the cart with a PUT on the shop and item path and no body; the toolbar
        // quantity is not part of this request.
        Api.call(getActivity(), "PUT", String.format("cart/shops/%s/items/%s", mItem.getShop().getObjectId(), mItem.getObjectId()), null, null, new Api.Callback<Map>() {

            @Override
            public void onSuccess(final Map data, String next) {
                dialog.dismiss();
                // The shared Cart count is updated before the visibility check, so it reflects the
                // server reply even after the user has left this page; only the animation is
                // skipped.
                Cart.instance().updateCount(data);
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                // The animation's end handler updates the cart badge, so the new count appears
                // once the image lands.
                startAnimation(mImageContainer);
            }

            @Override
            public void onFail(final String message) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.float_cart)
    public void onCartClicked() {
        startActivity(new Intent(getActivity(), CartActivity.class));
    }

    /**
     * Either value may be null; when item is null, initView fetches the item by itemId instead.
     */
    public static ItemFragment newInstance(Item item ,String itemId) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        args.putString(ARG_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    public ItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mItem = (Item) getArguments().getSerializable(ARG_ITEM);
            mItemId = getArguments().getString(ARG_ITEM_ID);
        }
    }

    @Override
    protected void setStatusBgViewBg() {
        // Paints the status bar background white only on MIUI V6/7 when hosted by a BaseActivity;
        // otherwise nothing is done here.
        if (getActivity() instanceof BaseActivity && MiuiStatusBarUtil.isMiUIV6or7()) {
            MiuiStatusBarUtil.setStatusBgViewBgColor((BaseActivity) getActivity(), Color.WHITE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_QUANTITY, mQuantity);
        outState.putBoolean(ARG_ADJUST_MODE, mIsAdjustMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the toolbar and re-reads the shared cart count each time the page returns, since
        // the count may have changed while paused.
        updateToolInfo();
        updateCartQuantity();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // Restores the toolbar state saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            mQuantity = savedInstanceState.getInt(ARG_QUANTITY);
            mIsAdjustMode = savedInstanceState.getBoolean(ARG_ADJUST_MODE);
        }

        if (savedInstanceState != null) {
            mQuantity = savedInstanceState.getInt(ARG_QUANTITY);
            mIsAdjustMode = savedInstanceState.getBoolean(ARG_ADJUST_MODE);
        }

        // 设置 商品图片 的大小
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Makes the image area a square as wide as the screen, e.g. 1080 by 1080 px on a 1080 px
        // wide display; the params type must match the container's parent layout.
        mImageContainer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));

        mGoodBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First tap enters adjust mode and redraws the toolbar; a tap while already in
                // adjust mode checks out with the current quantity.
                if (mIsAdjustMode) {
                    checkout();
                    return;
                }

                mIsAdjustMode = true;
                updateToolInfo();
            }

        });

        mGoodPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Caps the quantity at the stock: with stock 5 and quantity 5 the tap only shows a
                // toast.
                if (mQuantity >= mItem.getStock()) {
                    Toast.makeText(getActivity(), "库存不足", Toast.LENGTH_SHORT).show();
                    return;
                }

                mQuantity++;
                updateToolInfo();
            }

        });

        mGoodMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At quantity 1 another minus leaves adjust mode instead of going to 0, returning
                // to the buy and add-to-cart pair with the quantity still 1.
                if (mQuantity > 1) {
                    mQuantity--;
                    updateToolInfo();
                    return;
                } else {
                    mIsAdjustMode = false;
                    updateToolInfo();
                }
            }

        });

        // A passed-in Item is shown at once; otherwise it is fetched by id and the content fills
        // in when the call returns.
        if (mItem == null) {
            loadItem();
        } else {
            refresh();
        }

        mContent.addListener(this);
        // Starts the back icon fully opaque; onScrollChanged changes this alpha as the page
        // scrolls.
        mBackImage.getDrawable().setAlpha(255);
    }

    private void loadItem() {
        // Hides the empty view for the retry; it is shown again only if this load fails.
        mEmpty.setVisibility(View.INVISIBLE);

        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

        Api.call(getActivity(), "GET", String.format("items/%s", mItemId), null, null, new Api.Callback<Map>() {
            @Override
            public void onSuccess(final Map data, String next) {
                dialog.dismiss();
                // Results arriving after the fragment is detached or hidden are dropped, but the
                // dialog is dismissed first so it never stays on screen.
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                mItem = Item.parse(data);

                refresh();
                // refresh does not touch the toolbar, so it is drawn here once the item exists.
                updateToolInfo();
            }

            @Override
            public void onFail(final String message) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                mEmpty.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refresh() {
        // Without an item only the empty view is visible.
        if (mItem == null) {
            mEmpty.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.INVISIBLE);
            return;
        }

        mEmpty.setVisibility(View.INVISIBLE);
        mContent.setVisibility(View.VISIBLE);

        // A new adapter on each refresh discards earlier image pages; the counter starts at 1/N,
        // e.g. 1/4 for four images.
        if (mItem.getImageList().size() > 0) {
            ImageAdapter adapter = new ImageAdapter(getChildFragmentManager(), mItem.getImageList());
            mImageViewpager.setAdapter(adapter);
            mImageViewpager.setCurrentItem(0);
            mImageCount.setVisibility(View.VISIBLE);
            mImageCount.setText("1/" + mItem.getImageList().size());
            mImageViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Position is zero based, so the third of four pages shows 3/4.
                    mImageCount.setText((position + 1) + "/" + mItem.getImageList().size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } else {
            // An empty adapter still replaces any earlier one so no stale images remain, and the
            // counter is hidden.
            ImageAdapter adapter = new ImageAdapter(getChildFragmentManager(), new ArrayList<String>(0));
            mImageViewpager.setAdapter(adapter);
            mImageViewpager.setCurrentItem(0);
            mImageCount.setVisibility(View.GONE);
        }

        mGoodName.setText(mItem.getName());

        // Each Tag is wrapped in a GoodsTagView before being handed to the tag list; with no tags
        // the list is removed from the layout.
        if (mItem.getTagList().size() > 0) {
            mGoodLabels.setVisibility(View.VISIBLE);

            List builders = new ArrayList();
            for (Tag tag : mItem.getTagList()) {
                builders.add(new GoodsTagView(tag));
            }
            mGoodLabels.setTags(builders);
        } else {
            mGoodLabels.setVisibility(View.GONE);
        }

        mPriceActual.setText("￥" + FormatUtil.parseDouble(mItem.getPrice()));
        // The original price shows struck through only when the item has one and it differs from
        // the actual price; equal prices hide it.
        if (mItem.isHasOrigin() && mItem.getOrigin() != mItem.getPrice()) {
            mPriceOrigin.setVisibility(View.VISIBLE);
            mPriceOrigin.setText("￥" + FormatUtil.parseDouble(mItem.getOrigin()));
            mPriceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mPriceOrigin.setVisibility(View.GONE);
        }

        String desc = mItem.getDesc();
        // An empty or null description shows a placeholder text instead of a blank field.
        if (TextUtils.isEmpty(desc)) {
            mGoodDesc.setText("无");
        } else {
            mGoodDesc.setText(desc);
        }
    }

    /**
     * Pages the item's image urls with one ImageFragment per url; as a state adapter it may
     * destroy off-screen page fragments and rebuild them through getItem.
     */
    class ImageAdapter extends FragmentStatePagerAdapter {

        private final List<String> images;

        ImageAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            return ImageFragment.newInstance(images.get(position));
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }

    /**
     * Flies a small copy of the first image from the centre of layout to the floating cart along a
     * curve, then nudges the cart and refreshes its badge. The copy is added to the cart's parent,
     * so every coordinate is made relative to that parent's window position.
     */
    protected void startAnimation(final RelativeLayout layout) {

        // Sizes are dp converted to pixels: at density 3, 40 dp is 120 px, 60 dp is 180 px and 120
        // dp is 360 px.
        final int GOOD_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
        final int CART_WIDTH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
        final int ANIMATION_HEIGHT_OFFSET = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());

        final ImageView goods = new ImageView(getActivity());
        // The flying copy uses the first image, or a fixed drawable when the item has none.
        if (mItem.getImageList().size() > 0) {
            Picasso.with(getActivity()).load(ImageUtil.getUrl(mItem.getImageList().get(0), getResources().getDisplayMetrics().widthPixels))
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_failed)
                    .into(goods);
        } else {
            Picasso.with(getActivity()).load(R.drawable.image_none).into(goods);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GOOD_WIDTH, GOOD_WIDTH);
        ((ViewGroup) mFloatCart.getParent()).addView(goods, params);

        //得到父布局的起始点坐标（用于辅助计算动画开始/结束时的点坐标）   
        int[] parentLocation = new int[2];
        ((View) mFloatCart.getParent()).getLocationInWindow(parentLocation);

        //得到商品图片的坐标（用于计算动画开始的坐标）   
        int[] startLoc = new int[2];
        layout.getLocationInWindow(startLoc);

        //得到购物车图片的坐标(用于计算动画结束后的坐标)   
        int[] endLoc = new int[2];
        mFloatCart.getLocationInWindow(endLoc);

        // 开始掉落的商品的起始点：商品起始点-父布局起始点，再居中于商品图片   
        float startX = startLoc[0] - parentLocation[0] + (layout.getWidth() - GOOD_WIDTH) / 2;
        float startY = startLoc[1] - parentLocation[1] + (layout.getHeight() - GOOD_WIDTH) / 2;

        // 商品掉落后的终点坐标：购物车起始点-父布局起始点，再居中于购物车图片   
        float toX = endLoc[0] - parentLocation[0] + (CART_WIDTH - GOOD_WIDTH) / 2;
        float toY = endLoc[1] - parentLocation[1] + (CART_WIDTH - GOOD_WIDTH) / 2;

        // 以起点上方的点为控制点画二次贝塞尔曲线
        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point is midway in x and ANIMATION_HEIGHT_OFFSET above the start, so the
        // copy arcs upward before falling into the cart.
        path.quadTo((startX + toX) / 2, startY - ANIMATION_HEIGHT_OFFSET, toX, toY);

        PathAnimation mAnimation = new PathAnimation(path);
        // Runs 500 ms at constant speed along the path.
        mAnimation.setDuration(500);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips the cleanup, cart nudge and badge update when the fragment has been
                // detached or hidden by the time the flight ends.
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                // 把执行完动画的商品图片从父布局中移除   
                ((ViewGroup) mFloatCart.getParent()).removeView(goods);

                // 让购物车执行一个向下移动的动画   
                TranslateAnimation cartAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.2f);
                // Moves the cart down by 20% of its own height over 100 ms; without fillAfter it
                // snaps back when finished.
                cartAnimation.setDuration(100);
                mFloatCart.startAnimation(cartAnimation);

                // 更新购物车中的商品数量   
                updateCartQuantity();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        goods.startAnimation(mAnimation);
    }

    /**
     * Picks one of four toolbar states, checked in order: shop status 3, shop status 2 and zero
     * stock each show only a disabled add-to-cart button with its own label; otherwise the adjust
     * flag chooses between quantity controls with an order button and the buy and add-to-cart
     * pair.
     */
    private void updateToolInfo() {
        if (mItem == null) {
            return;
        }

        // Shop status is tested before stock, so a status 2 shop with zero stock shows the status
        // 2 label.
        if (mItem.getShop().getStatus() == 3) {
            mGoodTool.setVisibility(View.INVISIBLE);
            mGoodBuy.setVisibility(View.INVISIBLE);
            mGoodAddCart.setVisibility(View.VISIBLE);
            mGoodAddCart.setEnabled(false);
            mGoodAddCart.setText("筹备中");
        } else if (mItem.getShop().getStatus() == 2) {
            mGoodTool.setVisibility(View.INVISIBLE);
            mGoodBuy.setVisibility(View.INVISIBLE);
            mGoodAddCart.setVisibility(View.VISIBLE);
            mGoodAddCart.setEnabled(false);
            mGoodAddCart.setText("休息中");
        } else if (mItem.getStock() == 0) {
            mGoodTool.setVisibility(View.INVISIBLE);
            mGoodBuy.setVisibility(View.INVISIBLE);
            mGoodAddCart.setVisibility(View.VISIBLE);
            mGoodAddCart.setEnabled(false);
            mGoodAddCart.setText("售完");
        } else {
            // 购买工具
            if (mIsAdjustMode) {
                mGoodTool.setVisibility(View.VISIBLE);
                mGoodBuy.setVisibility(View.VISIBLE);
                mGoodAddCart.setVisibility(View.GONE);
                mGoodBuy.setText("下单");
            } else {
                // INVISIBLE keeps the tool's space in the layout, unlike the GONE used for the
                // add-to-cart button in adjust mode.
                mGoodTool.setVisibility(View.INVISIBLE);
                mGoodBuy.setVisibility(View.VISIBLE);
                mGoodAddCart.setVisibility(View.VISIBLE);
                mGoodBuy.setText("立即购买");
            }
        }

        // The amount text is refreshed in every state, even while the tool is hidden.
        mGoodAmount.setText(String.valueOf(mQuantity));
    }

    private void updateCartQuantity() {
        // Reads the shared Cart count, which changes through updateCount after a successful add.
        mFloatCart.setQuantity(Cart.instance().getCount());
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY) {
        int bgColor;
        if (mContent.getScrollY() < 0) {
            // Negative scroll keeps the bar fully transparent with no divider.
            bgColor = Color.argb(0, 249, 249, 249);
            mNavDivider.setVisibility(View.GONE);
        } else if (mContent.getScrollY() <= mImageContainer.getMeasuredHeight()) {
            // Alpha grows linearly: with a 1080 px container and scrollY 270, 270 * 255 / 1080 =
            // 63.
            bgColor = Color.argb((mContent.getScrollY() * 255 / mImageContainer.getMeasuredHeight()), 249, 249, 249);
            mNavDivider.setVisibility(View.GONE);
            // 滚动超过商品图片一半时，切换返回按钮的图标
            if (mContent.getScrollY() < mImageContainer.getMeasuredHeight() / 2) {
                mBackImage.setImageResource(R.drawable.ic_detail_back);
                // Fades the dark icon out over the first half: at scrollY 270 of 1080, 255 - 270 *
                // 510 / 1080 = 255 - 127 = 128.
                mBackImage.getDrawable().setAlpha(255 - ((mContent.getScrollY() * 255 * 2) / mImageContainer.getMeasuredHeight()));
            } else {
                mBackImage.setImageResource(R.drawable.nav_back_light);
                // Fades the light icon in over the second half: at scrollY 810, 810 * 510 / 1080 -
                // 255 = 382 - 255 = 127, reaching 255 at 1080.
                mBackImage.getDrawable().setAlpha(((mContent.getScrollY() * 255 * 2) / mImageContainer.getMeasuredHeight()) - 255);
            }
        } else {
            // Past the images the bar is opaque and the divider shows.
            bgColor = Color.argb(0xFF, 249, 249, 249);
            mNavDivider.setVisibility(View.VISIBLE);
        }
        mNavBar.setBackgroundColor(bgColor);
    }


   

    private void checkout() {
        // Checkout requires a logged-in user; otherwise the login page opens and no request is
        // sent.
        if (!UserManager.hasLoggedIn()) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("page_enum", LoginActivity.Page.LOGIN);
            startActivity(intent);
            return;
        }

        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");

        // Batch entry 0 posts the checkout with a body mapping the item id to the quantity, e.g.
        // {id: 3}; entry 1 fetches the address in use. The reply list is read back by these same
        // indexes.
        Map item1 = new HashMap();
        item1.put("method", "POST");
        item1.put("path", Api.makeBatchPath("checkout"));
        Map body1 = new HashMap();
        body1.put(mItem.getObjectId(), mQuantity);
        item1.put("body", body1);

        Map item2 = new HashMap();
        item2.put("method", "GET");
        item2.put("path", Api.makeBatchPath("addresses/using"));

        List<Map> body = new ArrayList<>();
        body.add(item1);
        body.add(item2);

        Api.callBatch(getActivity(), body, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(final List<Map> data, String next) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                // A null order means the checkout entry failed, so that entry's error message is
                // shown instead of opening the order screen.
                Order order = Order.parse(Api.parseBatchBody(data, 0));
                Address address = Address.parse(Api.parseBatchBody(data, 1));

                if (order != null) {
                    // Whatever Address.parse returned for entry 1 is attached to the order before
                    // it is passed on.
                    order.setAddress(address);
                    Intent intent = new Intent(getActivity(), OrderActivity.class);
                    intent.putExtra("arg_order", order);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), Api.parseBatchErrorMessage(data, 0), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFail(final String message) {
                dialog.dismiss();
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
