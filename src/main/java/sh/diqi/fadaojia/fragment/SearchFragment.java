/*
 * Product search screen that switches between a history list and a results list, keyed by mMode.
 * initView wires both lists, the text box and the history-clearing dialog; search() requests the
 * first page for the typed keyword, and loadMore() follows the next-page parameters as the results
 * list is scrolled. Keyword history lives in the HistoryEditText, and this class copies it,
 * reversed, into mHistoryList whenever the box is emptied. Buying from a result row sends a cart
 * request and, on success, animates the item's image into the floating cart and refreshes its
 * count from the shared Cart.
 */
package sh.diqi.fadaojia.fragment;

import android.content.Intent;
import android.graphics.Path;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.CartActivity;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.animation.PathAnimation;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.market.Item;
import sh.diqi.fadaojia.viewholder.GoodsViewHolder;
import sh.diqi.fadaojia.widget.EndlessScrollListener;
import sh.diqi.fadaojia.widget.FloatCart;
import sh.diqi.fadaojia.widget.HistoryEditText;
import sh.diqi.fadaojia.widget.ProgressHUD;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class SearchFragment extends BaseFragment {
    /**
     * Argument key read back in onCreate; a null shop id leaves the shop filter out of search
     * requests and picks the all-goods hint.
     */
    public static final String ARG_SHOP_ID = "arg_shop_id";
    /**
     * Values of mMode; MODE_HISTORY is 0, so a new fragment starts in history mode because mMode
     * defaults to 0.
     */
    public static final int MODE_HISTORY = 0;
    public static final int MODE_RESULT = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * The shop id goes into the arguments bundle so that it is still there after the fragment is
     * recreated, and onCreate reads it back.
     */
    public static SearchFragment newInstance(String shopId) {
        SearchFragment fragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopId);
        fragment.setArguments(args);

        return fragment;
    }

    @InjectView(R.id.editText)
    HistoryEditText mEditText;
    @InjectView(R.id.float_cart)
    FloatCart mFloatCart;
    @InjectView(R.id.result_container)
    RelativeLayout mResultContainer;
    @InjectView(R.id.list)
    ListView mListView;
    @InjectView(R.id.list_history)
    ListView mHistoryListView;
    String mShopId;

    @OnClick(R.id.search)
    void onSearchButtonClicked() {
        search();
    }

    @OnClick(R.id.float_cart)
    void onFloatCartClicked() {
        Intent intent = new Intent(getActivity(), CartActivity.class);
        startActivity(intent);
    }

    /**
     * Screen and paging state: mKeywords is the last searched text and mParams holds the query for
     * the next page, both written to the saved instance state.
     */
    int mMode;
    String mKeywords;
    HashMap<String, Object> mParams;
    /**
     * Backing lists for the two adapters; they are only changed in place, each change followed by
     * notifyDataSetChanged.
     */
    List<String> mHistoryList = new ArrayList<>();
    List<Item> mGoodsList = new ArrayList<>();
    EasyAdapter<Item> mGoodsAdapter;
    EasyAdapter<String> mHistoryAdapter;
    /**
     * Header and footer of the history list, kept so their clicks can be told apart from real
     * rows.
     */
    View mHeader;
    View mFooter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mShopId = getArguments().getString(ARG_SHOP_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the badge on every resume, so the count from the shared Cart shows changes
        // made while this screen was away.
        mFloatCart.setQuantity(Cart.instance().getCount());
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        // The edit box's history is copied and reversed, so the list shows it in the opposite
        // order to getHistory().
        mHistoryList.clear();
        mHistoryList.addAll(mEditText.getHistory());
        Collections.reverse(mHistoryList);

        mGoodsAdapter = new EasyAdapter<>(getActivity(), GoodsViewHolder.class, mGoodsList, mItemListener);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mHeader = inflater.inflate(R.layout.header_search_history, mHistoryListView, false);
        mFooter = inflater.inflate(R.layout.footer_search_history, mHistoryListView, false);
        // The footer's clear control asks for confirmation first; the positive button empties the
        // stored history, the local copy and the visible list, then hides the list.
        mFooter.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MaterialDialog dialog = new MaterialDialog(getActivity());
                dialog.setMessage("是否清除搜索历史？")
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        mEditText.clearHistory();
                        mHistoryList.clear();
                        mHistoryListView.setVisibility(View.INVISIBLE);
                        mHistoryAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show();
            }
        });
        mHistoryListView.addHeaderView(mHeader);
        mHistoryListView.addFooterView(mFooter);
        mListView.setAdapter(mGoodsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen Item is looked up through the list's own adapter and passed to
                // MarketActivity with the goods-detail target.
                Item item = (Item) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), MarketActivity.class);
                intent.putExtra("arg_target", MarketActivity.TARGET_GOODS_DETAIL);
                intent.putExtra("arg_item", item);
                startActivity(intent);
            }
        });

        mHistoryAdapter = new EasyAdapter<>(getActivity(), HistoryViewHolder.class, mHistoryList);
        mHistoryListView.setAdapter(mHistoryAdapter);
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer clicks reach this listener too; they are skipped by identity
                // so only real history strings are cast, and parent.getAdapter() maps the position
                // past the header.
                if (view == mHeader || view == mFooter) {
                    return;
                }

                // Non-empty text does not trigger the watcher's history reset, and the search then
                // runs on that text just as a button press would.
                mEditText.setText((String) parent.getAdapter().getItem(position));
                mEditText.dismissDropDown();
                onSearchButtonClicked();
            }
        });

        // This first check only sets a default that the mode block below overrides: in history
        // mode an empty history becomes GONE rather than INVISIBLE, and result mode hides the
        // history whatever its size.
        if (mHistoryList.size() == 0) {
            mHistoryListView.setVisibility(View.INVISIBLE);
        } else {
            mHistoryListView.setVisibility(View.VISIBLE);
        }
        if (mMode == MODE_HISTORY) {
            mResultContainer.setVisibility(View.INVISIBLE);

            if (mHistoryList.size() == 0) {
                mHistoryListView.setVisibility(View.GONE);
            } else {
                mHistoryListView.setVisibility(View.VISIBLE);
            }
        } else if (mMode == MODE_RESULT) {
            mResultContainer.setVisibility(View.VISIBLE);
            mHistoryListView.setVisibility(View.INVISIBLE);
        }

        // The box is cleared before the TextWatcher is attached, so this reset does not itself run
        // the history reload below.
        mEditText.setText("");
        mEditText.setHint(mShopId != null ? "搜索该店铺商品" : "搜索所有商品");
        mEditText.setSingleLine(true);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the keyboard's search action, so every other editor action
                // keeps its default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;
                }
                return handled;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box returns to history mode and reloads the history, so keywords
                // searched since initView appear; non-empty changes do nothing here.
                if (TextUtils.isEmpty(s)) {
                    mMode = MODE_HISTORY;
                    mResultContainer.setVisibility(View.INVISIBLE);

                    mHistoryList.clear();
                    mHistoryList.addAll(mEditText.getHistory());
                    Collections.reverse(mHistoryList);

                    if (mHistoryList.size() == 0) {
                        mHistoryListView.setVisibility(View.GONE);
                    } else {
                        mHistoryListView.setVisibility(View.VISIBLE);
                    }

                    mHistoryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores what onSaveInstanceState wrote; the goods list itself is not saved, only the
        // mode, the keyword and the next-page query.
        if (savedInstanceState != null) {
            mMode = savedInstanceState.getInt("mode");
            mKeywords = savedInstanceState.getString("keyword");
            mParams = (HashMap<String, Object>) savedInstanceState.getSerializable("params");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("mode", mMode);
        outState.putString("keyword", mKeywords);
        outState.putSerializable("params", mParams);
    }

    private void search() {
        // An empty box only shows a toast and leaves the mode and both lists untouched.
        if (TextUtils.isEmpty(mEditText.getText())) {
            Toast.makeText(getActivity(), "请输入关键词", Toast.LENGTH_SHORT).show();
        } else {
            mMode = MODE_RESULT;
            mHistoryListView.setVisibility(View.INVISIBLE);
            mResultContainer.setVisibility(View.VISIBLE);
            // The keyword is recorded in history before the request, so it stays there even when
            // the search fails.
            mEditText.updateHistory();

            mKeywords = mEditText.getText().toString();
            // Old results are cleared at once, so the list stays empty while the first page loads.
            mGoodsList.clear();
            mGoodsAdapter.notifyDataSetChanged();

            final ProgressHUD progressDialog = ProgressHUD.show(getActivity(), "搜索中");
            // First page: offset 0 and limit 10, with the shop filter added only when the fragment
            // was created for a shop.
            Map<String, Object> params = new HashMap<>();
            params.put("keyword", mKeywords);
            params.put("offset", 0);
            params.put("limit", 10);
            if (mShopId != null) {
                params.put("shop", mShopId);
            }
            Api.call(getActivity(), "GET", "items/search", params, null, new Api.Callback<List<Map>>() {
                @Override
                public void onSuccess(List<Map> maps, String next) {
                    // The progress HUD is dismissed before the liveness check, so it closes even
                    // when the fragment is no longer shown.
                    progressDialog.dismiss();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }

                    // The next-page query taken from the response replaces mParams, and loadMore()
                    // copies it for the following request.
                    mParams = Api.getNextLinkParams(next);

                    List<Item> items = Item.parse(maps);
                    if (items.size() == 0) {
                        Toast.makeText(getActivity(), "没有找到符合条件的商品", Toast.LENGTH_SHORT).show();
                    } else {
                        mGoodsList.addAll(items);
                        mGoodsAdapter.notifyDataSetChanged();

                        // A full page of 10 items attaches an endless-scroll listener so scrolling
                        // fetches more; a shorter page, for example 7 items, removes it and ends
                        // paging.
                        if (items.size() == 10) {
                            mListView.setOnScrollListener(new EndlessScrollListener() {
                                @Override
                                public void onLoadMore(int page, int totalItemsCount) {
                                    loadMore();
                                }
                            });
                        } else {
                            mListView.setOnScrollListener(null);
                        }
                    }
                }

                @Override
                public void onFail(String error) {
                    progressDialog.dismiss();
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void loadMore() {
        Map<String, Object> params = new HashMap<>();
        // A copy of the stored next-page query is sent, and the current keyword is captured so the
        // response can be compared with whatever search is current when it returns.
        params.putAll(mParams);
        final String keywords = mKeywords;
        Api.call(getActivity(), "GET", "items/search", params, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> maps, String next) {
                // A page of an earlier keyword is dropped once a new search has started.
                if (getActivity() == null || !isVisible() || !keywords.equals(mKeywords)) {
                    return;
                }

                mParams = Api.getNextLinkParams(next);

                List<Item> items = Item.parse(maps);
                if (items.size() > 0) {
                    mGoodsList.addAll(items);
                    mGoodsAdapter.notifyDataSetChanged();
                }

                // Each page decides paging again: a full page of 10 installs a fresh endless
                // listener, and anything shorter, an empty page included, removes it.
                if (items.size() == 10) {
                    mListView.setOnScrollListener(new EndlessScrollListener() {
                        @Override
                        public void onLoadMore(int page, int totalItemsCount) {
                            loadMore();
                        }
                    });
                } else {
                    mListView.setOnScrollListener(null);
                }
            }

            @Override
            public void onFail(String error) {
                if (getActivity() == null || !isVisible()) {
                    return;
                }

                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Buy handler given to each goods row: it PUTs the item into its shop's cart and, on success,
     * flies a copy of the row's image into the floating cart.
     */
    public GoodsViewHolder.ItemListener mItemListener = new GoodsViewHolder.ItemListener() {
        @Override
        public void onBuyButtonClicked(Item item, ImageView imageView) {
            Api.call(getActivity(), "PUT", String.format("cart/shops/%s/items/%s", item.getShop().getObjectId(), item.getObjectId()), null, null, new Api.Callback<Map>() {
                @Override
                public void onSuccess(Map map, String next) {
                    // The shared cart count is updated before the liveness check, so it stays
                    // correct even when the fragment is gone, and onResume shows it later.
                    Cart.instance().updateCount(map);
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }

                    // Sizes in dp converted to pixels: a 40dp flying image, a 120dp arc height,
                    // and a 60dp width taken as the floating cart's size.
                    int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getActivity().getResources().getDisplayMetrics());
                    int arcHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getActivity().getResources().getDisplayMetrics());
                    int cartSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getActivity().getResources().getDisplayMetrics());
                    final ImageView fillingView = new ImageView(getActivity());
                    fillingView.setImageDrawable(imageView.getDrawable());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
                    // The copy is added to mResultContainer, so every position below is measured
                    // relative to that container's location in the window.
                    mResultContainer.addView(fillingView, layoutParams);

                    int[] containerXY = new int[2];
                    mResultContainer.getLocationInWindow(containerXY);

                    int[] imageXY = new int[2];
                    imageView.getLocationInWindow(imageXY);

                    int[] cartXY = new int[2];
                    mFloatCart.getLocationInWindow(cartXY);

                    // Fly a copy of the item image along an arc from the item into the floating cart
                    float startX = imageXY[0] - containerXY[0] + (imageView.getWidth() - imageSize) / 2;
                    // Centres the copy on the source image. With the container at window y 200,
                    // the image at y 500 and 120px tall, and imageSize 80px, startY is 500 - 200 +
                    // (120 - 80) / 2 = 320; the division is integer division.
                    float startY = imageXY[1] - containerXY[1] + (imageView.getHeight() - imageSize) / 2;
                    // The end point is centred horizontally on a cart taken as cartSize wide, but
                    // vertically it is aligned to the cart's top edge rather than its centre.
                    float endX = cartXY[0] - containerXY[0] + (cartSize - imageSize) / 2;
                    float endY = cartXY[1] - containerXY[1];

                    Path path = new Path();
                    path.moveTo(startX, startY);
                    // The control point sits midway in x and arcHeight above the start, so the
                    // path rises before it drops into the cart.
                    path.quadTo((startX + endX) / 2, startY - arcHeight, endX, endY);
                    PathAnimation pathAnimation = new PathAnimation(path);
                    pathAnimation.setDuration(500);
                    pathAnimation.setInterpolator(new LinearInterpolator());
                    pathAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ((ViewGroup) fillingView.getParent()).removeView(fillingView);
                            // The temporary copy has already been removed above in every case;
                            // only the cart bounce and the count refresh need the fragment to be
                            // live.
                            if (getActivity() == null || !isVisible()) {
                                return;
                            }

                            // Shifts the cart down by 20% of its own height over 100ms as a short
                            // nudge; without fillAfter it springs back when the animation ends.
                            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.2f);
                            anim.setDuration(100);
                            mFloatCart.startAnimation(anim);
                            mFloatCart.setQuantity(Cart.instance().getCount());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    fillingView.startAnimation(pathAnimation);
                }

                @Override
                public void onFail(String error) {
                    if (getActivity() == null || !isVisible()) {
                        return;
                    }

                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Row holder for the history list, showing one history string per row in its name view.
     */
    @LayoutId(R.layout.item_list_search_history)
    public static class HistoryViewHolder extends ItemViewHolder<String> {
        @ViewId(R.id.name)
        TextView mName;

        public HistoryViewHolder(View view) {
            super(view);
        }

        public HistoryViewHolder(View view, String s) {
            super(view, s);
        }

        @Override
        public void onSetValues(String s, PositionInfo positionInfo) {
            mName.setText(s);
        }
    }
}
