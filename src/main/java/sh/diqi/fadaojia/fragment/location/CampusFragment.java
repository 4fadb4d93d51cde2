/*
 * Shows the campuses of one city, grouped by district, in a pull-to-refresh list and lets the user
 * pick one. A refresh fetches the city's campuses and sorts them by district, then by pinyin.
 * generateData then flattens them into mCampusItems: a located-campus section, then one header per
 * district followed by its campus rows. The search bar filters those campus rows into mSearchList,
 * which a separate sticky-header list shows. Picking a campus from either list runs switchCampus,
 * which loads that campus's home data in one batch call, stores it in CampusManager and finishes
 * the activity with RESULT_OK.
 */
package sh.diqi.fadaojia.fragment.location;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.cart.Cart;
import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.data.location.City;
import sh.diqi.fadaojia.fragment.location.adapter.BaseSearchAdapter;
import sh.diqi.fadaojia.fragment.location.adapter.CampusAdapter;
import sh.diqi.fadaojia.fragment.location.adapter.LocationItem;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.LocationManager;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.viewholder.ViewHolders;
import sh.diqi.fadaojia.widget.ProgressHUD;
import sh.diqi.fadaojia.widget.SearchBar;

public class CampusFragment extends BaseFragment implements SearchBar.SearchBarListener {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_campus;
    }

    public static final String TAG = "CampusFragment";

    /**
     * Key under which newInstance stores the city and onCreate reads it back.
     */
    private static final String ARG_CITY = "arg_city";

    City mCity;

    /**
     * Flat row model handed to CampusAdapter. generateData clears and refills this same list
     * object rather than replacing it, and the search filter reads it.
     */
    List<CampusAdapter.CampusItem> mCampusItems = new ArrayList<>();

    @InjectView(R.id.search_bar) SearchBar mSearchBar;
    ValueAnimator mInAnimator;
    ValueAnimator mOutAnimator;

    SearchAdapter mSearchAdapter;
    @InjectView(R.id.search_list) StickyListHeadersListView mSearchListView;
    /**
     * Campuses matching the current search text, kept in mCampusItems order, so campuses of one
     * district stay adjacent for SearchAdapter's headers.
     */
    List<Campus> mSearchList = new ArrayList<>();

    CampusAdapter mCampusAdapter;
    @InjectView(R.id.list_container) PullToRefreshPinnedSectionListView mListContainer;
    ListView mCampusListView;

    @InjectView(R.id.empty) View mEmptyView;

    public static CampusFragment newInstance(City city) {
        CampusFragment fragment = new CampusFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CITY, city);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses the pull-to-refresh path: setRefreshing(true) shows the spinner, and the container's
     * refresh listener then calls refresh().
     */
    @OnClick(R.id.reload)
    void onReloadButtonClicked() {
        mListContainer.setRefreshing(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mCity stays null when no arguments were given, yet initView and refresh dereference
            // it. The fragment therefore has to be created through newInstance.
            mCity = (City) getArguments().getSerializable(ARG_CITY);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. The notify redraws rows that may
        // have changed while stopped, and it needs initView to have created mCampusAdapter
        // already.
        EventBus.getDefault().register(this);
        mCampusAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        // The spinner is stopped here; a list that loads while stopped is still shown on return.
        EventBus.getDefault().unregister(this);
        mListContainer.onRefreshComplete();
        super.onStop();
    }

    public void onEvent(LocationManager.LocationEvent event) {
        // A location update only redraws the existing rows. mCampusItems is not rebuilt until the
        // next refresh, so the number of located rows stays as generateData left it.
        mCampusAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isLightTitle() {
        // True once a campus has been chosen. onSearchBarEndEdit uses the same test to pick the
        // status bar color.
        return CampusManager.instance().getCampusId() != null;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mNavTitle.setText(mCity.getName());

        mCampusAdapter = new CampusAdapter(getActivity(), mCampusItems);
        mCampusListView = mListContainer.getRefreshableView();
        mCampusListView.setAdapter(mCampusAdapter);
        mCampusListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section rows never get a campus, and location rows built without one leave it
                // null, so tapping those rows does nothing.
                CampusAdapter.CampusItem item = (CampusAdapter.CampusItem) parent.getAdapter().getItem(position);
                Campus campus = item.campus;
                if (campus != null) {
                    switchCampus(campus);
                }
            }
        });
        mListContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                CampusFragment.this.refresh();
            }
        });

        mSearchAdapter = new SearchAdapter(getActivity(), mSearchList);
        mSearchListView.setVisibility(View.GONE);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Campus campus = (Campus) parent.getAdapter().getItem(position);
                switchCampus(campus);
            }
        });

        // These animators drive the nav bar's height. The in animator goes from nav_bar_height
        // down to 0 and the out animator goes back up, and both are registered with the search
        // bar. Each update writes the value into the layout params and sets them again so the bar
        // is laid out anew.
        mInAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.nav_bar_height), 0);
        mInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mNavBar.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                mNavBar.setLayoutParams(params);
            }
        });

        mOutAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.nav_bar_height));
        mOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mNavBar.getLayoutParams();
                params.height = (int) animation.getAnimatedValue();
                mNavBar.setLayoutParams(params);
            }
        });

        // The search bar stays hidden until a successful load fills the list. The failure path in
        // refresh hides it again when no rows exist.
        mSearchBar.setHint("查找小区");
        mSearchBar.addInAnimator(mInAnimator);
        mSearchBar.addOutAnimator(mOutAnimator);
        mSearchBar.setListener(this);
        mSearchBar.setVisibility(View.GONE);

        // Starts the first load when the view opens, through the refresh listener.
        mListContainer.setRefreshing(true);
    }

    private void refresh() {
        mEmptyView.setVisibility(View.INVISIBLE);
        // Fetches cities/<objectId>/campuses for mCity. Both callbacks stop the spinner once the
        // fragment is still attached.
        Api.call(getActivity(), "GET", String.format("cities/%s/campuses", mCity.getObjectId()), null, null, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> responseBody, String next) {
                // The response can arrive after the view is torn down (the view injector's reset
                // nulls mListContainer). Touching views then is skipped.
                if (getActivity() == null || mListContainer == null) {
                    return;
                }
                List<Campus> campuses = Campus.parse(responseBody);

                // Sorting by district first makes campuses of one district adjacent, which
                // generateData needs so it emits one header per district. Pinyin then orders
                // campuses within a district. For example, (B,"a"), (A,"z"), (A,"b") becomes
                // (A,"b"), (A,"z"), (B,"a").
                Collections.sort(campuses, new Comparator<Campus>() {
                    @Override
                    public int compare(Campus lhs, Campus rhs) {
                        int result = lhs.getDistrict().compareTo(rhs.getDistrict());
                        if (result == 0) {
                            result = lhs.getPinyin().compareTo(rhs.getPinyin());
                        }
                        return result;
                    }
                });

                generateData(campuses);
                mListContainer.onRefreshComplete();
                mEmptyView.setVisibility(View.INVISIBLE);
                mSearchBar.setVisibility(View.VISIBLE);
                mCampusAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message) {
                if (getActivity() == null || mListContainer == null) {
                    return;
                }
                mListContainer.onRefreshComplete();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // The empty view replaces the list only when no earlier load left rows, so a
                // failed reload keeps the previous list on screen.
                if (mEmptyView != null && mSearchBar != null && mCampusItems.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSearchBar.setVisibility(View.GONE);
                }
            }
        });
    }

    // Item types: 0 = located campus slot, 1 = section header, 2 = campus
    private void generateData(List<Campus> campuses) {
        // The list is cleared first, so a null or empty result leaves no rows instead of stale
        // ones.
        mCampusItems.clear();

        if (campuses == null || campuses.size() == 0) {
            return;
        }

        // position is incremented for every added row, so each item's position equals its index in
        // mCampusItems.
        int position = 0;
        // This leading section row carries no district; it heads the located-campus rows.
        mCampusItems.add(new CampusAdapter.CampusItem(LocationItem.ITEM_SECTION, position++));
        // If location succeeded and N nearby campuses are known, N location rows are added, each
        // holding one campus. In every other case a single location row with a null campus is
        // added.
        if (LocationManager.instance().getLocationState() == LocationManager.STATE_SUCCESS) {
            if (LocationManager.instance().getCampusList().size() == 0) {
                mCampusItems.add(new CampusAdapter.CampusItem(LocationItem.ITEM_LOCATION, position++));
            } else {
                for (Campus c : LocationManager.instance().getCampusList()) {
                    CampusAdapter.CampusItem item = new CampusAdapter.CampusItem(LocationItem.ITEM_LOCATION, position++);
                    item.campus = c;
                    mCampusItems.add(item);
                }
            }
        } else {
            mCampusItems.add(new CampusAdapter.CampusItem(LocationItem.ITEM_LOCATION, position++));
        }

        String currentDistrict = "";
        for (Campus campus : campuses) {
            String district = campus.getDistrict();
            // A header row is added whenever a campus's district differs from the previous
            // campus's. For example, with a single location row and districts A, A, B, the rows
            // are: section, location, header A, campus, campus, header B, campus. That is seven
            // rows at positions 0 to 6.
            if (!currentDistrict.equals(district)) {
                CampusAdapter.CampusItem item = new CampusAdapter.CampusItem(LocationItem.ITEM_SECTION, position++);
                item.district = district;
                mCampusItems.add(item);
                currentDistrict = district;
            }
            CampusAdapter.CampusItem item = new CampusAdapter.CampusItem(CampusAdapter.CampusItem.ITEM_CAMPUS_NAME, position++);
            item.campus = campus;
            mCampusItems.add(item);
        }
    }

    private void switchCampus(final Campus campus) {
        // Both callbacks dismiss the dialog before checking whether the activity is still there,
        // so it is closed even when the fragment has been detached.
        final ProgressHUD dialog = ProgressHUD.show(getActivity(), "正在切换小区");

        // Three GET requests go out in one batch. onSuccess reads the results by index 0, 1 and 2,
        // so this order must match those parse calls.
        List<Map> requests = new ArrayList<>();

        Map request1 = new HashMap();
        request1.put("method", "GET");
        request1.put("path", Api.makeBatchPath(String.format("pages/home?campuses=%s&embed=shop", campus.getObjectId())));
        requests.add(request1);

        Map request2 = new HashMap();
        request2.put("method", "GET");
        request2.put("path", Api.makeBatchPath("lotteries/meta"));
        requests.add(request2);

        Map request3 = new HashMap();
        request3.put("method", "GET");
        request3.put("path", Api.makeBatchPath(String.format("items/homepage?campus=%s&embed=shop", campus.getObjectId())));
        requests.add(request3);

        Api.callBatch(getActivity(), requests, new Api.Callback<List<Map>>() {
            @Override
            public void onSuccess(List<Map> responseBody, String next) {
                dialog.dismiss();
                if (getActivity() == null) {
                    return;
                }

                // The campus itself is switched only when its home page parsed. The lottery and
                // home items are each stored on their own when present.
                Map campusPage = Api.parseBatchBody(responseBody, 0);
                if (campusPage != null) {
                    CampusManager.instance().setCampus(campus);
                    CampusManager.instance().setCampusPage(campusPage);
                }

                Map lottery = Api.parseBatchBody(responseBody, 1);
                if (lottery != null) {
                    CampusManager.instance().setCampusLottery(lottery);
                }

                List<Map> homeItems = Api.parseBatchBodyToList(responseBody, 2);
                if (homeItems != null) {
                    CampusManager.instance().setCampusHomeItems(homeItems);
                }

                // The cart is emptied and the token rebound to the new campus before the activity
                // finishes and hands RESULT_OK to its caller.
                Cart.instance().reset();
                UserManager.bindTokenWithCampus(getActivity().getApplicationContext());
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onFail(String message) {
                dialog.dismiss();
                // The failure toast is shown only while the fragment is attached and visible.
                if (getActivity() == null || !isVisible()) {
                    return;
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSearchBarBeginEdit() {
        mSearchListView.setVisibility(View.VISIBLE);

        // Search results start empty on each edit and fill only as text changes.
        mSearchList.clear();
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchBarEndEdit() {
        mSearchListView.setVisibility(View.GONE);

        // On MIUI 6/7 the status bar background is reset to the nav bar color that matches
        // isLightTitle, undoing the color set in onInAnimationEnd.
        if (MiuiStatusBarUtil.isMiUIV6or7() && isVisible()) {
            if (isLightTitle()) {
                MiuiStatusBarUtil.setStatusBgViewBgColor(getActivity(), getResources().getColor(R.color.nav_bar_bg_light_dark));
            } else {
                MiuiStatusBarUtil.setStatusBgViewBgColor(getActivity(), getResources().getColor(R.color.nav_bar_bg));
            }
        }
    }

    @Override
    public void onSearchBarTextChanged(String newText) {
        // The matches are rebuilt from scratch on each text change by scanning campus rows only.
        // Located rows are skipped, so a nearby campus appears once, under its own district.
        mSearchList.clear();

        for (CampusAdapter.CampusItem item : mCampusItems) {
            // generateData sets campus on every ITEM_CAMPUS_NAME row, so it is not null here.
            if (item.mType == CampusAdapter.CampusItem.ITEM_CAMPUS_NAME && item.campus.containKeyword(newText)) {
                mSearchList.add(item.campus);
            }
        }

        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInAnimationEnd() {
        if (MiuiStatusBarUtil.isMiUIV6or7() && isVisible()) {
            // Once the nav bar has collapsed for searching, the MIUI status bar background takes
            // the end_bg color.
            MiuiStatusBarUtil.setStatusBgViewBgColor(getActivity(), getResources().getColor(R.color.end_bg));
        }
    }

    /**
     * Sticky-header adapter for the search results. It reads mSearchList directly, which is the
     * same object passed to the base class as dataList.
     */
    class SearchAdapter extends BaseSearchAdapter<Campus> {

        SearchAdapter(Context context, List<Campus> dataList) {
            super(context, dataList);
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the district's hash, so consecutive matches from one district share
            // a single header.
            return mSearchList.get(position).getDistrict().hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Header views are recycled through the holder kept in the view's tag, so each view is
            // inflated only once.
            ViewHolders.ViewHolderDistrict holder;
            if (convertView == null) {
                holder = new ViewHolders.ViewHolderDistrict();
                convertView = mInflater.inflate(R.layout.item_list_campus_district, parent, false);
                holder.mTextView = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderDistrict) convertView.getTag();
            }
            Campus campus = mSearchList.get(position);
            holder.mTextView.setText(campus.getDistrict());
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolders.ViewHolderCampus holder;
            if (convertView == null) {
                holder = new ViewHolders.ViewHolderCampus();
                convertView = mInflater.inflate(R.layout.item_list_campus_campus, parent, false);
                holder.mName = (TextView) convertView.findViewById(R.id.name);
                holder.mStatus = convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderCampus) convertView.getTag();
            }
            Campus campus = mSearchList.get(position);
            holder.mName.setText(campus.getName());
            // The status view is enabled only for campuses whose status is 1.
            holder.mStatus.setEnabled(campus.getStatus() == 1);
            return convertView;
        }
    }
}
