/*
 * Feeds a pinned-section city picker with four fixed rows followed by lettered sections. Rows 0
 * and 2 are labels. Row 1 mirrors LocationManager's state for the current city. Row 3 holds a
 * non-scrolling grid of hot cities. Later rows are letter headers or city names from the CityItem
 * list. Taps on the current-city row and on hot-city cells reach CityClickedListener, and only
 * letter headers pin.
 */
package sh.diqi.fadaojia.fragment.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.location.City;
import sh.diqi.fadaojia.manager.LocationManager;
import sh.diqi.fadaojia.viewholder.ViewHolders;
import sh.diqi.fadaojia.widget.NoScrollGridView;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class CityAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Needed to build the hot-city grid's EasyAdapter.
     */
    Context mContext;

    /**
     * Receives cities chosen from the current-city row or the hot grid.
     */
    CityClickedListener mListener;

    LayoutInflater mInflater;

    /**
     * Drives getCount and the view types, so it must include items for the four fixed positions as
     * well.
     */
    List<CityItem> mCityList;

    /**
     * Copied into the grid's own list each time row 3 is bound.
     */
    List<City> mHotCityList;

    public interface CityClickedListener {
        void onCityClicked(City city);
    }

    public CityAdapter(Context context, List<CityItem> cityList, List<City> hotcityList, CityClickedListener listener) {
        mInflater = LayoutInflater.from(context);
        mCityList = cityList;
        mHotCityList = hotcityList;
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mCityList.size();
    }

    @Override
    public CityItem getItem(int position) {
        return mCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mCityList.get(position).mType;
    }

    @Override
    public int getViewTypeCount() {
        // The four types are ITEM_LOCATION (0), ITEM_SECTION (1), CityItem.ITEM_HOTCITY (2) and
        // CityItem.ITEM_CITYNAME (3).
        return 4;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Rows 0 to 3 are chosen by position alone, not by item type.
        if (position == 0) {
            // 当前定位城市标签
            ViewHolders.ViewHolderLetter holder = new ViewHolders.ViewHolderLetter();
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_city_letter, parent, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderLetter) view.getTag();
            }

            holder.mTextView.setText("当前定位城市");
        } else if (position == 1) {
            // 当前定位城市内容
            ViewHolders.ViewHolderCurrentCity holder;
            // Click listeners are attached once, when the row is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_city_current, parent, false);
                holder = new ViewHolders.ViewHolderCurrentCity();
                holder.mCity = (RelativeLayout) view.findViewById(R.id.location_city);
                holder.mIcon = (ImageView) view.findViewById(R.id.location_icon);
                holder.mName = (TextView) view.findViewById(R.id.location_name);
                holder.mRefresh = (ImageView) view.findViewById(R.id.location_refresh);
                view.setTag(holder);

                holder.mRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LocationManager.instance().start();
                    }
                });

                holder.mCity.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // On success the listener gets null rather than a City, so it must accept
                        // null. On failure the tap restarts locating, and while locating it does
                        // nothing.
                        if (LocationManager.instance().getLocationState() == LocationManager.STATE_SUCCESS) {
                            mListener.onCityClicked(null);
                        } else if (LocationManager.instance().getLocationState() == LocationManager.STATE_FAIL) {
                            LocationManager.instance().start();
                        }
                    }
                });
            } else {
                holder = (ViewHolders.ViewHolderCurrentCity) view.getTag();
            }

            // Locating: the spinner is created once per icon and started only if it has not
            // started yet, and refresh is hidden.
            if (LocationManager.instance().getLocationState() == LocationManager.STATE_LOCATING) {
                holder.mIcon.setImageResource(R.drawable.location_loading);
                if (holder.mIcon.getAnimation() == null) {
                    // One full turn around the icon's centre, 500 ms per turn, linear and
                    // repeating forever.
                    RotateAnimation animation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                    animation.setDuration(500);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    holder.mIcon.setAnimation(animation);
                }
                Animation animation = holder.mIcon.getAnimation();
                if (!animation.hasStarted()) {
                    animation.start();
                }
                holder.mName.setText("定位中...");
                holder.mRefresh.setVisibility(View.INVISIBLE);
            } else if (LocationManager.instance().getLocationState() == LocationManager.STATE_SUCCESS) {
                // Success shows LocationManager's city name. The spinner is cancelled and reset
                // but stays attached for reuse.
                holder.mIcon.setImageResource(R.drawable.location_located);
                holder.mName.setText(LocationManager.instance().getCity().getName());
                holder.mRefresh.setVisibility(View.VISIBLE);

                // clear animation
                if (holder.mIcon.getAnimation() != null) {
                    holder.mIcon.getAnimation().cancel();
                    holder.mIcon.getAnimation().reset();
                }

            } else if (LocationManager.instance().getLocationState() == LocationManager.STATE_FAIL) {
                // Failure shows a retry icon and LocationManager's message. The small refresh
                // stays hidden, since tapping the whole row restarts locating.
                holder.mIcon.setImageResource(R.drawable.location_refresh2);
                holder.mName.setText(LocationManager.instance().getMessage());
                holder.mRefresh.setVisibility(View.INVISIBLE);

                // clear animation
                if (holder.mIcon.getAnimation() != null) {
                    holder.mIcon.getAnimation().cancel();
                    holder.mIcon.getAnimation().reset();
                }
            }
            // The refresh caption copies the refresh icon's visibility. In the three handled
            // states it shows only on success.
            view.findViewById(R.id.location_refresh_word).setVisibility(holder.mRefresh.getVisibility());

        } else if (position == 2) {
            // 热门城市标签
            ViewHolders.ViewHolderLetter holder = new ViewHolders.ViewHolderLetter();
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_city_letter, parent, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderLetter) view.getTag();
            }

            // Fixed label text for the hot-city block.
            holder.mTextView.setText("热门城市");
        } else if (position == 3) {
            // 热门城市内容
            ViewHolders.ViewHolderHot holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_city_hot, parent, false);
                holder = new ViewHolders.ViewHolderHot();

                holder.mGridView = (NoScrollGridView) view.findViewById(R.id.hot_list);
                // The grid adapter is built over the holder's own mHotList and renders each cell
                // with HotCityViewHolder.
                holder.mGridAdapter = new EasyAdapter<City>(mContext, HotCityViewHolder.class, holder.mHotList);
                holder.mGridView.setAdapter(holder.mGridAdapter);

                holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // The tapped cell's City is read from the grid's adapter and passed to the
                        // listener.
                        City city = (City) parent.getAdapter().getItem(position);
                        mListener.onCityClicked(city);
                    }
                });

                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderHot) view.getTag();
            }

            // On every bind the list is refilled in place from mHotCityList and the grid is
            // notified, so it shows the current hot cities.
            holder.mHotList.clear();
            holder.mHotList.addAll(mHotCityList);
            holder.mGridAdapter.notifyDataSetChanged();
        } else if (mCityList.get(position).mType == LocationItem.ITEM_SECTION) {
            // 城市名字标签
            ViewHolders.ViewHolderLetter holder = new ViewHolders.ViewHolderLetter();
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_city_letter, parent, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderLetter) view.getTag();
            }

            // If firstLetter is null, no text is set, so a recycled header keeps its old letter.
            String nameString = mCityList.get(position).firstLetter;
            if (nameString != null) {
                holder.mTextView.setText(nameString);
            }
        } else {
            // 城市名字内容
            ViewHolders.ViewHolderCity holder;
            if (view == null) {
                holder = new ViewHolders.ViewHolderCity();
                view = mInflater.inflate(R.layout.item_list_city_city, parent, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderCity) view.getTag();
            }

            // If city is null, the name is left unchanged, as with the letter rows.
            City city = mCityList.get(position).city;
            if (city != null) {
                holder.mTextView.setText(city.getName());
            }

        }

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Letter headers pin.
        return viewType == LocationItem.ITEM_SECTION;
    }

    /**
     * Row model. firstLetter is set on section rows and city on name rows, and types 2 and 3 are
     * added to the base types.
     */
    public static class CityItem extends LocationItem {
        public static final int ITEM_HOTCITY = 2;
        public static final int ITEM_CITYNAME = 3;

        public CityItem(int type, int index) {
            super(type, index);
        }

        public String firstLetter;

        public City city;
    }

    @LayoutId(R.layout.item_list_city_hot_grid)
    public static class HotCityViewHolder extends ItemViewHolder<City> {
        public HotCityViewHolder(View view) {
            super(view);
        }

        public HotCityViewHolder(View view, City city) {
            super(view, city);
        }

        @ViewId(R.id.name)
        TextView mName;

        @Override
        public void onSetValues(City city, PositionInfo positionInfo) {
            mName.setText(city.getName());
        }
    }

}
