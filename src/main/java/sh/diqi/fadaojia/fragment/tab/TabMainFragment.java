/*
 * Runs the campus home tab, whose screen is built at runtime from a list of maps held by
 * CampusManager. onStart renders the cached home data and popup and registers for EventBus events,
 * and onStop stops banner scrolling and unregisters. A pull in either direction sends one batch of
 * three requests, stores each result in CampusManager and re-renders the screen. parseHome turns
 * each entry into a divider, an auto-scrolling banner, a weighted image-tile tree or a scrolling
 * bulletin line, and parsePopup decides whether to open PromptActivity based on popup version and
 * frequency.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.BulletinActivity;
import sh.diqi.fadaojia.activity.LocationActivity;
import sh.diqi.fadaojia.activity.PromptActivity;
import sh.diqi.fadaojia.activity.SearchActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.fragment.HomeItemsFragment;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.util.SchemeUtil;
import sh.diqi.fadaojia.widget.AutoScrollViewPager;
import sh.diqi.fadaojia.widget.MarqueeTextView;
import sh.diqi.fadaojia.widget.RecyclingPagerAdapter;

public class TabMainFragment extends TabFragment {

    public static final String TAG = "TabMainFragment";

    /**
     * Matched against each home entry's "type"; an entry with any other type adds no view.
     */
    public static final int HOME_TYPE_DIVIDER = 0;
    public static final int HOME_TYPE_BANNER = 1;
    public static final int HOME_TYPE_TILE = 2;
    public static final int HOME_TYPE_TEXT = 3;

    /**
     * parseHome skips entries whose "version" is above this, so with 0 an entry marked version 1
     * is ignored.
     */
    public static final int HOME_VERSION = 0;

    /**
     * Compared against the popup's "frequency". FREQUENCY_ONCE is never checked, so a "once" popup
     * only appears through the newer-version branch of parsePopup.
     */
    public static final String FREQUENCY_LAUNCH = "launch";
    public static final String FREQUENCY_EVERYDAY = "everyday";
    public static final String FREQUENCY_ONCE = "once";

    /**
     * Passed to each banner pager's setInterval.
     */
    private static final int INTERVAL = 3000;

    /**
     * Static, so it outlives this fragment instance: a "launch" popup opens at most once for as
     * long as the process lives.
     */
    private static boolean POPUP_SHOWED = false;

    @InjectView(R.id.main_layout) LinearLayout mainLayout;
    @InjectView(R.id.nav_back_button) TextView mCampusButton;
    @InjectView(R.id.nav_right_image_button) ImageView mSearchButton;
    @InjectView(R.id.main_container) PullToRefreshScrollView mMainContainer;

    /**
     * Banner pagers currently in mainLayout. parseHome clears and refills it, and onStop walks it
     * to stop scrolling.
     */
    List<AutoScrollViewPager> scrollViewPagerList = new ArrayList<>();
    /**
     * Day-level format whose string is compared for the "everyday" popup, so the popup can show at
     * most once per calendar day.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public TabMainFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_main;
    }

    @OnClick(R.id.nav_back_button)
    public void onCampusNameClicked() {
        Intent intent = new Intent(getActivity(), LocationActivity.class);
        startActivity(intent);
    }

    /**
     * The search is scoped to the current shop id.
     */
    @OnClick(R.id.nav_right_image_button)
    void onSearchButtonClicked() {

        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_target", "target_item");
        intent.putExtra("search_value", CampusManager.instance().getShopId());

        startActivity(intent);
    }

    @Override
    protected boolean isLightTitle() {
        return false;
    }

    /**
     * Only adds a HomeItemsFragment if none sits in home_items yet, so recreating the view after a
     * state restore does not stack a second one. Mode BOTH lets a pull from either end trigger
     * refreshList.
     */
    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.home_items) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.home_items, new HomeItemsFragment()).commit();
        }

        mSearchButton.setVisibility(View.VISIBLE);
        mSearchButton.setImageResource(R.drawable.nav_search);
        mNavBackButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nav_back, 0, 0, 0);
        mMainContainer.setMode(PullToRefreshBase.Mode.BOTH);
        mMainContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshList();
            }
        });
    }

    /**
     * Ends any refresh in progress so the indicator is not left spinning.
     * InfiniteLoopBannerAdapter always reports Integer.MAX_VALUE pages, so the count check passes
     * for every pager parseHome adds.
     */
    @Override
    public void onStop() {
        mMainContainer.onRefreshComplete();
        super.onStop();

        for (AutoScrollViewPager scrollViewPager : scrollViewPagerList) {
            if (scrollViewPager.getAdapter().getCount() > 1) {
                scrollViewPager.stopAutoScroll();
            }
        }

        // Pairs with the register in onStart, so EventRefreshHome events only reach this fragment
        // between start and stop.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Re-renders from the cached campus data on every start so the screen matches the campus
     * currently selected, then registers for events.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (CampusManager.instance().getCampusName() != null) {
            mCampusButton.setText(CampusManager.instance().getCampusName());
        }

        parseHome(CampusManager.instance().getCampusHome());
        parsePopup(CampusManager.instance().getCampusPopup());

        EventBus.getDefault().register(this);
    }

    /**
     * Sends nothing when no campus is set. Each request is a method and path map, and the list
     * order (page, lottery, items) is the index order that onSuccess reads bodies back by, so the
     * two must change together.
     */
    private void refreshList() {
        String campusId = CampusManager.instance().getCampusId();
        if (campusId != null) {
            Map pageRequest = new HashMap();
            String pagePath = Api.makeBatchPath(String.format("pages/home?campuses=%s" +
                    "&embed=shop", CampusManager.instance().getCampusId()));
            pageRequest.put("method", "GET");
            pageRequest.put("path", pagePath);

            Map lotteryRequest = new HashMap();
            String lotteryPath = Api.makeBatchPath(String.format("lotteries/meta"));
            lotteryRequest.put("method", "GET");
            lotteryRequest.put("path", lotteryPath);

            Map itemsRequest = new HashMap();
            String itemsPath = Api.makeBatchPath(String.format("items/homepage?campus=%s" +
                    "&embed=shop", CampusManager.instance().getCampusId()));
            itemsRequest.put("method", "GET");
            itemsRequest.put("path", itemsPath);

            List<Map> requestList = new ArrayList<Map>();
            requestList.add(pageRequest);
            requestList.add(lotteryRequest);
            requestList.add(itemsRequest);

            Api.callBatch(getActivity(), requestList, new Api.Callback<List<Map>>() {
                @Override
                public void onSuccess(List<Map> response, String next) {
                    // The reply can arrive after the fragment is detached or hidden; in that case
                    // the whole reply is dropped.
                    if (getActivity() != null && isVisible()) {
                        mMainContainer.onRefreshComplete();
                        Map pageMap = Api.parseBatchBody(response, 0);
                        Map lotteryMap = Api.parseBatchBody(response, 1);
                        List<Map> items = Api.parseBatchBodyToList(response, 2);
                        // Each body is stored on its own, so a null lottery or items body does not
                        // block the others. Only a page body triggers re-rendering and the popup
                        // check.
                        if (lotteryMap != null) {
                            CampusManager.instance().setCampusLottery(lotteryMap);
                        }
                        if (items != null) {
                            CampusManager.instance().setCampusHomeItems(items);
                        }
                        if (pageMap != null) {
                            CampusManager.instance().setCampusPage(pageMap);
                            parseHome(CampusManager.instance().getCampusHome());
                            parsePopup(CampusManager.instance().getCampusPopup());
                        }
                    }
                }

                @Override
                public void onFail(String message) {
                    if (getActivity() != null && isVisible()) {
                        mMainContainer.onRefreshComplete();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * A null list leaves the current screen as it is. All children but the last are removed, and
     * each new view is inserted just before that last child, so it stays at the bottom. For
     * example, [A, B, last] becomes [last], then [divider, last], then [divider, banner, last].
     */
    private void parseHome(List<Map> division) {
        if (division != null) {
            mainLayout.removeViews(0, mainLayout.getChildCount() - 1);
            scrollViewPagerList.clear();

            for (final Map item : division) {
                if (ParseUtil.parseInt(item, "version") <= HOME_VERSION) {
                    int type = ParseUtil.parseInt(item, "type");
                    if (type == HOME_TYPE_DIVIDER) {
                        // Divider height is given in dp and converted to pixels.
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                ParseUtil.parseInt(item, "height"), getResources().getDisplayMetrics());
                        View divider = new View(getActivity());
                        divider.setBackgroundColor(Color.argb(255, 238, 238, 238));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        mainLayout.addView(divider, mainLayout.getChildCount() - 1, params);

                    } else if (type == HOME_TYPE_BANNER) {
                        // Banner height is a fraction of the screen width: 0.5 on a
                        // 1080-pixel-wide screen gives 540 pixels.
                        int height = (int) (ParseUtil.parseDouble(item, "height") * getResources().getDisplayMetrics().widthPixels);
                        List<Map> children = ParseUtil.parseMapList(item, "children");
                        AutoScrollViewPager scrollViewPager = new AutoScrollViewPager(getActivity());
                        scrollViewPager.setAdapter(new InfiniteLoopBannerAdapter(getActivity(), children));
                        scrollViewPager.setInterval(INTERVAL);
                        // With one banner or none there is nothing to cycle, so auto-scroll and
                        // swiping are turned off.
                        if (children.size() <= 1) {
                            scrollViewPager.stopAutoScroll();
                            scrollViewPager.setPagingEnabled(false);
                        } else {
                            scrollViewPager.setPagingEnabled(true);
                            scrollViewPager.startAutoScroll();
                        }
                        scrollViewPagerList.add(scrollViewPager);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        mainLayout.addView(scrollViewPager, mainLayout.getChildCount() - 1, params);

                    } else if (type == HOME_TYPE_TILE) {
                        // Tile height uses the same width fraction as banners. An orientation of 0
                        // means horizontal, and any other value means vertical.
                        int height = (int) (ParseUtil.parseDouble(item, "height") * getResources().getDisplayMetrics().widthPixels);
                        int orientation = ParseUtil.parseInt(item, "orientation");
                        LinearLayout linearLayout = new LinearLayout(getActivity());
                        linearLayout.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        mainLayout.addView(linearLayout, mainLayout.getChildCount() - 1, params);
                        // A tile either nests a weighted layout tree or is a single image that
                        // fills it.
                        if (item.containsKey("children")) {
                            parseLayout(linearLayout, item, orientation);
                        } else {
                            // Weight 1 lets the single image fill the whole tile.
                            parseItem(linearLayout, item, orientation, 1);
                        }

                    } else if (type == HOME_TYPE_TEXT) {
                        // Builds a bulletin line: a notice icon followed by scrolling text taken
                        // from the content's "title".
                        final Map content = ParseUtil.parseMap(item, "content");
                        final String text = ParseUtil.parseString(content, "title");
                        LinearLayout hotLayout = new LinearLayout(getActivity());
                        hotLayout.setBackgroundResource(R.color.board_bg);
                        hotLayout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()));
                        hotLayout.setOrientation(LinearLayout.HORIZONTAL);

                        LinearLayout.LayoutParams hotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mainLayout.addView(hotLayout, mainLayout.getChildCount() - 1, hotParams);

                        ImageView hotImage = new ImageView(getActivity());
                        hotImage.setImageResource(R.drawable.home_notification);
                        LinearLayout.LayoutParams hotImageParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        hotImageParams.gravity = Gravity.TOP;
                        hotLayout.addView(hotImage, hotImageParams);

                        MarqueeTextView hotText = new MarqueeTextView(getActivity());
                        // Opens the full bulletin only when there is text to show.
                        hotText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(text)) {
                                    Intent intent = new Intent(getActivity(), BulletinActivity.class);
                                    intent.putExtra("content", text);
                                    startActivity(intent);
                                }
                            }
                        });
                        hotText.setMarqueeRepeatLimit(-1);
                        hotText.setText(text);
                        hotText.setTextColor(getResources().getColor(R.color.board_text));
                        hotText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        hotText.setGravity(Gravity.START | Gravity.TOP);

                        int paddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());
                        int paddingRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                        int paddingTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                        int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
                        hotText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

                        // Width 0 with weight 1 gives the text all of the row left over after the
                        // icon.
                        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                        hotLayout.addView(hotText, textParams);

                    }
                }
            }
            // Runs once after the rebuilt views are laid out, tells HomeItemsFragment to refresh,
            // and then removes itself so later layouts do not post again. The removal method was
            // renamed in Jelly Bean, hence the version branch.
            mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    EventBus.getDefault().post(new HomeItemsFragment.EventRefreshHomeItems());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Asks for a new layout and redraw so the rebuilt tree is measured, which is what
            // fires the listener above.
            mainLayout.requestLayout();
            mainLayout.invalidate();
        }
    }

    /**
     * Recursively fills linearLayout from the parent's "children". When "divider" is above 0, a
     * gray bar of that many dp goes before every child except the first: two dp and three children
     * give child, bar, child, bar, child. Bars span the cross axis and are divider pixels thick
     * along the parent's main axis.
     */
    private void parseLayout(LinearLayout linearLayout, Map parent, int parentOrientation) {
        int divider = ParseUtil.parseInt(parent, "divider");
        int dividerPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                divider, getResources().getDisplayMetrics());
        List<Map> children = ParseUtil.parseMapList(parent, "children");

        boolean startDivider = false;
        for (Map item : children) {
            // startDivider stays false while divider is 0, so no bars are ever added in that case.
            if (startDivider) {
                View view = new View(getActivity());
                view.setBackgroundColor(Color.argb(255, 238, 238, 238));
                if (parentOrientation == 0) {
                    linearLayout.addView(view, new LinearLayout.LayoutParams(dividerPixel,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    linearLayout.addView(view,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            dividerPixel));
                }
            } else {
                if (divider > 0) {
                    startDivider = true;
                }
            }

            // A child with "children" becomes a nested layout in its own orientation and recurses.
            // A leaf becomes an image sized by the parent's orientation and this weight.
            int weight = ParseUtil.parseInt(item, "weight");
            int orientation = ParseUtil.parseInt(item, "orientation");

            if (item.containsKey("children")) {
                LinearLayout childLayout = new LinearLayout(getActivity());
                childLayout.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                // Weighted children get size 0 on the parent's main axis and split that axis by
                // weight.
                if (parentOrientation == 0) {
                    linearLayout.addView(childLayout, new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.MATCH_PARENT, weight));
                } else {
                    linearLayout.addView(childLayout,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            0, weight));
                }
                parseLayout(childLayout, item, orientation);
            } else {
                parseItem(linearLayout, item, parentOrientation, weight);
            }
        }
    }

    /**
     * Adds one clickable image cell. FIT_XY stretches the picture to the weighted cell, Picasso
     * loads it asynchronously, and a click passes the content map to SchemeUtil.
     */
    private void parseItem(LinearLayout linearLayout, Map parent, int parentOrientation, int weight) {
        final Map content = ParseUtil.parseMap(parent, "content");
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeUtil.handleItemClick(content, getActivity());
            }
        });
        String image = ParseUtil.parseString(content, "image");
        Picasso.with(getActivity()).load(image).into(imageView);
        if (parentOrientation == 0) {
            linearLayout.addView(imageView, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, weight));
        } else {
            linearLayout.addView(imageView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    0, weight));
        }
    }

    /**
     * Acts only if the popup exists, is public or the user is logged in, and a campus is set. A
     * popup whose version is above the stored one is shown at once, whatever its frequency, and
     * its version and today's date are saved; an equal version follows the frequency rules; a
     * lower version is ignored. For example, with 3 stored, a version 4 popup shows and 4 is
     * stored, and after that it follows its frequency.
     */
    private void parsePopup(Map popup) {
        if (popup != null && (ParseUtil.parseBoolean(popup, "public") || UserManager.hasLoggedIn())
                && CampusManager.instance().getCampusId() != null) {
            int version = ParseUtil.parseInt(popup, "version");
            if (version == CampusManager.instance().getCampusPopupVersion()) {
                // The default is the empty string, so a missing frequency matches no branch and
                // shows nothing.
                String frequency = ParseUtil.parseString(popup, "frequency", "");
                if (frequency.equals(FREQUENCY_LAUNCH)) {
                    if (!POPUP_SHOWED) {
                        POPUP_SHOWED = true;
                        Intent intent = new Intent(getActivity(), PromptActivity.class);
                        startActivity(intent);
                    }
                } else if (frequency.equals(FREQUENCY_EVERYDAY)) {
                    // If today's date string differs from the campus date in CampusManager, the
                    // popup date is set to today and the popup opens.
                    String date = sDateFormat.format(new Date());
                    if (!date.equals(CampusManager.instance().getCampusDate())) {
                        CampusManager.instance().setCampusPopupDate(date);
                        Intent intent = new Intent(getActivity(), PromptActivity.class);
                        startActivity(intent);
                    }
                }
            } else if (version > CampusManager.instance().getCampusPopupVersion()){
                String date = sDateFormat.format(new Date());
                CampusManager.instance().setCampusPopupDate(date);
                CampusManager.instance().setCampusPopupVersion(version);
                Intent intent = new Intent(getActivity(), PromptActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Empty marker event; posting it makes the registered fragment re-render from CampusManager.
     */
    public static class EventRefreshHome {

    }

    /**
     * The event may arrive off the main thread, and parseHome and parsePopup touch views, so the
     * work is moved to the UI thread.
     */
    public void onEvent(EventRefreshHome event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parseHome(CampusManager.instance().getCampusHome());
                parsePopup(CampusManager.instance().getCampusPopup());
            }
        });
    }

    /**
     * Reports Integer.MAX_VALUE pages so the pager can keep moving forward, and maps each page to
     * a banner by modulo.
     */
    class InfiniteLoopBannerAdapter extends RecyclingPagerAdapter {
        private final LayoutInflater inflater;
        private final List<Map> bannerList;

        InfiniteLoopBannerAdapter(Context context, List<Map> banner) {
            inflater = LayoutInflater.from(context);
            bannerList = banner;
        }

        @Override public int getCount() {
            return Integer.MAX_VALUE;
        }

        private int getRealPosition(int position) {
            // With 3 banners, position 7 maps to banner 1. A null or empty list gives 0 instead of
            // dividing by zero.
            return bannerList == null || bannerList.size() == 0 ? 0 : position % bannerList.size();
        }

        @Override public View getView(int position, View view, ViewGroup container) {
            ViewHolder holder;
            // A new page view is inflated and tagged with its holder, while a recycled one reuses
            // the holder stored in its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.banner_list_item, container, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Map banner = ParseUtil.parseMap(bannerList.get(getRealPosition(position)), "content");

            if (banner != null) {
                holder.mBannerPlaceholder.setText(ParseUtil.parseString(banner, "title"));
                Picasso.with(getActivity()).load(ParseUtil.parseString(banner, "image")).into(holder.mBannerImage);
                // The listener is replaced on every bind so a recycled view opens this page's
                // banner, not the one it showed before.
                holder.mBannerImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SchemeUtil.handleItemClick(banner, getActivity());
                    }

                });
            }

            return view;
        }

        /**
         * ButterKnife.inject fills both fields from the inflated banner item.
         */
        class ViewHolder {
            @InjectView(R.id.banner_placeholder) TextView mBannerPlaceholder;
            @InjectView(R.id.banner_image) ImageView mBannerImage;

            ViewHolder(View v) {
                ButterKnife.inject(this, v);
            }
        }
    }  
}
