/*
 * Shows a pull-to-refresh list of cities with a hot-city block, a letter index and a search
 * overlay, and pushes CampusFragment for the chosen city. initView builds the adapters and
 * animators and starts a refresh. refresh fetches hot cities and all cities in one batch call and
 * sorts the full list by pinyin. parseSource then turns it into mCityList, the row model that the
 * main adapter, the letter-index jumps and the search filter all share. Search text copies
 * matching city rows from mCityList into mSearchList, which is shown grouped by first letter.
 */
package sh.diqi.fadaojia.fragment.location;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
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
import sh.diqi.fadaojia.data.location.City;
import sh.diqi.fadaojia.fragment.location.adapter.BaseSearchAdapter;
import sh.diqi.fadaojia.fragment.location.adapter.CityAdapter;
import sh.diqi.fadaojia.fragment.location.adapter.LocationItem;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.LocationManager;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.viewholder.ViewHolders;
import sh.diqi.fadaojia.widget.CircleTextView;
import sh.diqi.fadaojia.widget.QuickLocationIndexView;
import sh.diqi.fadaojia.widget.SearchBar;

public class CityFragment
    extends BaseFragment
    implements CityAdapter.CityClickedListener, SearchBar.SearchBarListener
{
    public static final String TAG = "CityFragment";

    @InjectView(R.id.search_bar)
    SearchBar mSearchBar;

    @InjectView(R.id.list_container)
    PullToRefreshPinnedSectionListView mListContainer;
    /**
     * This is the inner ListView of mListContainer, set in initView, and it is used for item
     * clicks and for index jumps through setSelection.
     */
    ListView mCityListView;

    @InjectView(R.id.indexer)
    QuickLocationIndexView mIndexTool;

    @InjectView(R.id.search_list)
    StickyListHeadersListView mSearchListView;

    @InjectView(R.id.empty)
    View mEmptyView;

    @InjectView(R.id.letter_select)
    CircleTextView letterSelect;

    ValueAnimator mInAnimator;
    ValueAnimator mOutAnimator;

    CityAdapter mCityAdapter;
    SearchAdapter mSearchAdapter;

    /**
     * Holds section, location, hot-city and city rows in display order and is rebuilt by
     * parseSource; the index listener counts positions in this list to find where to scroll.
     */
    List<CityAdapter.CityItem> mCityList = new ArrayList<>();
    /**
     * Holds the cities that match the current search key; onSearchBarTextChanged fills it and
     * SearchAdapter reads it by position.
     */
    List<City> mSearchList = new ArrayList<>();
    List<City> mHotCityList = new ArrayList<>();

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_city;
    }

    public static CityFragment newInstance()
    {
        return new CityFragment();
    }

    @OnClick(R.id.reload)
    void onReloadButtonClicked()
    {
        mEmptyView.setVisibility(View.INVISIBLE);
        mListContainer.setRefreshing(true);
    }

    @OnClick(R.id.nav_back_button)
    void onBackButtonClicked()
    {
        popFragment();
    }

    @Override
    protected boolean isLightTitle()
    {
        // Returns true once CampusManager has a campus id. initView uses the same test to decide
        // on the close button, and onSearchBarEndEdit uses it to pick the status bar colour.
        return CampusManager.instance().getCampusId() != null;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState)
    {
        super.initView(view, savedInstanceState);
        letterSelect.setBackGroundColor(getResources().getColor(R.color.circle_color));
        mNavTitle.setText("选择城市");

        // With no campus id the nav back button stays invisible; otherwise it becomes a close
        // button whose icon follows isLightTitle.
        if (CampusManager.instance().getCampusId() == null)
        {
            mNavBackButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            mNavBackButton.setVisibility(View.VISIBLE);
            mNavBackButton.setText("关闭");
            mNavBackButton.setCompoundDrawablesWithIntrinsicBounds(isLightTitle() ? R.drawable.nav_close_light : R.drawable.nav_close, 0, 0, 0);
        }

        mCityListView = mListContainer.getRefreshableView();
        mCityAdapter = new CityAdapter(getActivity(), mCityList, mHotCityList, this);
        mCityListView.setAdapter(mCityAdapter);
        mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Section, location and hot-city rows are created with a null city in parseSource,
                // so a click on them pushes nothing here.
                CityAdapter.CityItem cityItem = (CityAdapter.CityItem) parent.getAdapter().getItem(position);
                City city = cityItem.city;
                if (city != null)
                {
                    pushFragment(CampusFragment.newInstance(city));
                }
            }
        });

        mSearchAdapter = new SearchAdapter(getActivity(), mSearchList);
        mSearchListView.setVisibility(View.GONE);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                City city = (City) parent.getAdapter().getItem(position);
                pushFragment(CampusFragment.newInstance(city));
            }
        });

        // Shrinks the nav bar from nav_bar_height to 0 pixels by rewriting its layout height on
        // every frame. mOutAnimator runs the same range in reverse to restore it, and both
        // animators are registered with the search bar.
        mInAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.nav_bar_height), 0);
        mInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams layoutParams = mNavBar.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                mNavBar.setLayoutParams(layoutParams);
            }
        });

        mOutAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.nav_bar_height));
        mOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams layoutParams = mNavBar.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                mNavBar.setLayoutParams(layoutParams);
            }
        });

        mSearchBar.setHint("查找城市");
        mSearchBar.addInAnimator(mInAnimator);
        mSearchBar.addOutAnimator(mOutAnimator);
        mSearchBar.setListener(this);
        // The search bar stays hidden until a successful refresh makes it visible; a failed
        // refresh that leaves no cities hides it again.
        mSearchBar.setVisibility(View.GONE);

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        mListContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                refresh();
            }
        });

        // Starts the first load, because setting the refreshing state calls the refresh listener
        // registered above; the reload button relies on the same behaviour.
        mListContainer.setRefreshing(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration lasts only from onStart to onStop, so location events arrive only while the
        // fragment is started; notifyDataSetChanged redraws rows for anything that changed while
        // it was stopped.
        EventBus.getDefault().register(this);
        mCityAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEvent(LocationManager.LocationEvent event)
    {
        // EventBus calls this for each LocationManager.LocationEvent. It loads no data and only
        // redraws the current rows.
        mCityAdapter.notifyDataSetChanged();
    }

    private void refresh()
    {
        mEmptyView.setVisibility(View.INVISIBLE);

        // onSuccess reads reply 0 as the hot cities and reply 1 as all cities, which matches the
        // order the two requests are added to the batch below.
        Map hotCityRequest = new HashMap();
        hotCityRequest.put("method", "GET");
        hotCityRequest.put("path", Api.makeBatchPath("cities?hot=(0:)&order=hot"));

        Map cityRequest = new HashMap();
        cityRequest.put("method", "GET");
        cityRequest.put("path", Api.makeBatchPath("cities"));
        List<Map> batchRequest = new ArrayList<>();
        batchRequest.add(hotCityRequest);
        batchRequest.add(cityRequest);
        Api.callBatch(getActivity(), batchRequest, new Api.Callback<List<Map>>()
        {
            @Override
            public void onSuccess(List<Map> result, String next)
            {
                // The fragment may be detached by the time the reply arrives; the result is then
                // dropped. A hidden fragment still keeps it, so its list is there on return.
                if (getActivity() == null || mListContainer == null)
                {
                    return;
                }
                // mHotCityList is filled before parseSource runs, so the single
                // notifyDataSetChanged at the end shows both lists at once.
                mListContainer.onRefreshComplete();
                mEmptyView.setVisibility(View.INVISIBLE);
                mSearchBar.setVisibility(View.VISIBLE);

                List<City> hotCityList = City.parse(ParseUtil.parseMapList(result.get(0), "body"));
                mHotCityList.clear();
                mHotCityList.addAll(hotCityList);

                List<City> cityList = City.parse(ParseUtil.parseMapList(result.get(1), "body"));
                // Sorting by pinyin keeps cities with the same first letter next to each other,
                // which parseSource needs in order to emit one section per letter.
                Collections.sort(cityList, new Comparator<City>()
                {
                    @Override
                    public int compare(City lhs, City rhs)
                    {
                        return lhs.getPinyin().compareTo(rhs.getPinyin());
                    }
                });
                parseSource(cityList);
                mCityAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String message)
            {
                // A failure shows the toast but keeps any list already loaded. The empty view with
                // its reload button appears only when mCityList is empty.
                if (getActivity() == null || mListContainer == null)
                {
                    return;
                }
                mListContainer.onRefreshComplete();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                if (mEmptyView == null || mSearchBar == null)
                {
                    return;
                }
                if (mCityList.size() == 0)
                {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSearchBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds mCityList from the sorted cities and sets the index letters. For example, take
     * Beijing, Baoding and Chengdu with first letters B, B and C. Rows 0 to 3 are the fixed rows,
     * row 4 is section B, rows 5 and 6 are the two B cities, row 7 is section C and row 8 is
     * Chengdu. The index letters become the hot label, B and C. Null or empty input leaves
     * mCityList empty and the index unchanged.
     */
    private void parseSource(List<City> cityList)
    {
        mCityList.clear();
        if (cityList == null || cityList.size() == 0)
        {
            return;
        }
        int position = 0;

        // Fixed header rows before the alphabetical city list
        mCityList.add(new CityAdapter.CityItem(LocationItem.ITEM_SECTION, position++));
        mCityList.add(new CityAdapter.CityItem(LocationItem.ITEM_LOCATION, position++));
        mCityList.add(new CityAdapter.CityItem(LocationItem.ITEM_SECTION, position++));
        mCityList.add(new CityAdapter.CityItem(CityAdapter.CityItem.ITEM_HOTCITY, position++));

        List<String> letters = new ArrayList<>();
        letters.add("热门城市");

        // Starting at char 0 makes the first city open a section. A new section starts whenever a
        // city's first letter differs from the previous city's, so equal letters that are not
        // adjacent would produce repeated sections.
        char curChar = 0;
        for (City city : cityList)
        {

            char firstChar = city.getFirstLetter().charAt(0);
            if (curChar != firstChar)
            {
                letters.add(String.valueOf(firstChar));
                curChar = firstChar;

                CityAdapter.CityItem letterItem = new CityAdapter.CityItem(LocationItem.ITEM_SECTION, position++);
                letterItem.firstLetter = String.valueOf(firstChar);
                mCityList.add(letterItem);
            }

            CityAdapter.CityItem cityItem = new CityAdapter.CityItem(CityAdapter.CityItem.ITEM_CITYNAME, position++);
            cityItem.city = city;
            mCityList.add(cityItem);
        }

        mIndexTool.setLetters(letters.toArray(new String[letters.size()]));
        mIndexTool.setOnTouchingLetterChangedListener(new QuickLocationIndexView.OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // The hot label jumps to row 3, the ITEM_HOTCITY row. A letter counts rows up to
                // the first city with that letter, so in the example above B selects row 5. A
                // letter with no matching city selects nothing.
                int pos = 0;
                if (s.equals("热门城市"))
                {
                    letterSelect.setVisibility(View.GONE);
                    pos = 3;
                    mCityListView.setSelection(pos);
                    return;
                }
                for (CityAdapter.CityItem item : mCityList)
                {
                    if (item.city != null && s.equals(String.valueOf(item.city.getFirstLetter().charAt(0))))
                    {
                        letterSelect.setVisibility(View.VISIBLE);
                        letterSelect.setText(s);
                        mCityListView.setSelection(pos);
                        return;
                    }
                    pos++;
                }
            }

            @Override
            public void onActionUp()
            {
                // The letter bubble hides when the finger lifts; the hot label never shows it.
                letterSelect.setVisibility(View.GONE);
            }
        });
        // Requests a layout pass so the index view redraws with the new letter set.
        mIndexTool.requestLayout();
    }

    @Override
    public void onSearchBarBeginEdit()
    {
        // Each edit session starts by showing an empty result list over the city list.
        mSearchListView.setVisibility(View.VISIBLE);
        mSearchList.clear();
        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchBarEndEdit()
    {
        mSearchListView.setVisibility(View.GONE);

        // On MIUI 6 or 7, and only while this fragment is visible, the status bar background
        // returns to the nav bar colour for the current title style, undoing the end_bg colour
        // that onInAnimationEnd set.
        if(MiuiStatusBarUtil.isMiUIV6or7() && isVisible())
        {
            if (isLightTitle())
            {
                MiuiStatusBarUtil.setStatusBgViewBgColor(getActivity(), getResources().getColor(R.color.nav_bar_bg_light_dark));
            }
            else
            {
                MiuiStatusBarUtil.setStatusBgViewBgColor(getActivity(), getResources().getColor(R.color.nav_bar_bg));
            }
        }
    }

    @Override
    public void onSearchBarTextChanged(String key)
    {
        mSearchList.clear();
        // Only ITEM_CITYNAME rows carry a city, so all other rows are skipped before
        // containKeyword is called. Results keep mCityList order, which keeps them grouped by
        // first letter for the sticky headers.
        for (CityAdapter.CityItem item : mCityList)
        {
            if (item.mType != CityAdapter.CityItem.ITEM_CITYNAME)
            {
                continue;
            }
            if (item.city.containKeyword(key))
            {
                mSearchList.add(item.city);
            }
        }

        mSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInAnimationEnd()
    {
        if(MiuiStatusBarUtil.isMiUIV6or7() && isVisible())
        {
            MiuiStatusBarUtil.setStatusBgViewBgColor(getActivity(), getResources().getColor(R.color.end_bg));
        }
    }

    @Override
    public void onCityClicked(City city)
    {
        // A null city falls back to the current city held by LocationManager.
        if (city == null)
        {
            pushFragment(CampusFragment.newInstance(LocationManager.instance().getCity()));
        }
        else
        {
            pushFragment(CampusFragment.newInstance(city));
        }
    }

    /**
     * Headers and rows read the fragment's mSearchList directly by position; initView passes this
     * same list to the constructor, so the base adapter and these methods see the same data.
     */
    class SearchAdapter
        extends BaseSearchAdapter<City>
    {
        public SearchAdapter(Context context, List<City> sourceList)
        {
            super(context, sourceList);
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup)
        {
            // A new view is inflated only when no recycled view is given. Otherwise the holder
            // stored in the recycled view's tag is reused.
            ViewHolders.ViewHolderLetter holder;
            if (view == null)
            {
                holder = new ViewHolders.ViewHolderLetter();
                view = mInflater.inflate(R.layout.item_list_city_letter, viewGroup, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolders.ViewHolderLetter) view.getTag();
            }

            City city = mSearchList.get(i);
            holder.mTextView.setText(city.getFirstLetter());
            return view;
        }

        @Override
        public long getHeaderId(int i)
        {
            // Rows with the same first letter get the same id and therefore share one sticky
            // header; the id is the hash of the letter string.
            return mSearchList.get(i).getFirstLetter().hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            ViewHolders.ViewHolderCity holder;
            if (view == null)
            {
                holder = new ViewHolders.ViewHolderCity();
                view = mInflater.inflate(R.layout.item_list_city_city, viewGroup, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            }
            else
            {
                holder = (ViewHolders.ViewHolderCity) view.getTag();
            }

            City city = mSearchList.get(i);
            holder.mTextView.setText(city.getName());
            return view;
        }
    }
}
