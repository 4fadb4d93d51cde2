/*
 * Feeds a pinned-section list of residential communities. Row 0 is a fixed heading. The next rows
 * show the live LocationManager result: one row per located campus, or a single status row while
 * locating, after a failure, or when nothing was found. All later rows come from the supplied
 * CampusItem list and are either district headers or campus rows. Nothing here listens for
 * location changes, so these rows change only when the list rebinds them, and only section-type
 * rows pin.
 */
package sh.diqi.fadaojia.fragment.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.manager.LocationManager;
import sh.diqi.fadaojia.viewholder.ViewHolders;

public class CampusAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Built from the constructor's context and used to inflate every row layout.
     */
    LayoutInflater mInflater;

    /**
     * The constructor replaces this initial empty list with its argument. getCount is this list's
     * size and getItemViewType reads every position from it, so it must also hold items, with
     * fitting types, for the heading and current-location positions.
     */
    List<CampusItem> mCampusList = new ArrayList<>();

    public CampusAdapter(Context context, List<CampusItem> list) {
        mInflater = LayoutInflater.from(context);
        mCampusList = list;
    }

    @Override
    public int getCount() {
        return mCampusList.size();
    }

    @Override
    public CampusItem getItem(int position) {
        // Returns null only when the list is empty; otherwise an out-of-range position fails in
        // List.get as usual.
        return mCampusList.size() == 0 ? null : mCampusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the item's mType, so it has to be 0, 1 or 2 to fit
        // getViewTypeCount.
        return mCampusList.get(position).mType;
    }

    @Override
    public int getViewTypeCount() {
        // The three types are LocationItem.ITEM_LOCATION (0), LocationItem.ITEM_SECTION (1) and
        // CampusItem.ITEM_CAMPUS_NAME (2).
        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // 第一个
        if (position == 0) {
            ViewHolders.ViewHolderDistrict holder = null;
            if (view == null) {
                holder = new ViewHolders.ViewHolderDistrict();
                view = mInflater.inflate(R.layout.item_list_campus_district, parent, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderDistrict) view.getTag();
            }

            // Fixed heading text for the current-location block.
            holder.mTextView.setText("当前定位小区");
        } else if ((LocationManager.instance().getCampusList() == null && position == 1)
                || (LocationManager.instance().getCampusList() != null && position < (LocationManager.instance()
                .getCampusList().size() == 0 ? 2 : LocationManager.instance().getCampusList().size() + 1))) {
            // 当前定位小区
            ViewHolders.ViewHolderCurrentCampus holder = null;
            // A row reaches this branch when the campus list is null and position is 1, or when
            // position is below size + 1 (below 2 for an empty list). For example, 3 located
            // campuses give rows 1 to 3, while an empty or null list gives only row 1 as a status
            // row. A recycled view tagged with another holder type is inflated again.
            if (view == null || !(view.getTag() instanceof ViewHolders.ViewHolderCurrentCampus)) {
                holder = new ViewHolders.ViewHolderCurrentCampus();

                view = mInflater.inflate(R.layout.item_list_campus_current, parent, false);
                holder.mRefresh = view.findViewById(R.id.refresh);
                holder.mMessage = (TextView) view.findViewById(R.id.message);
                holder.mIcon = (ImageView) view.findViewById(R.id.icon);
                holder.mName = (TextView) view.findViewById(R.id.name);
                holder.mStatus = view.findViewById(R.id.status);

                // Tapping refresh restarts locating. The listener is attached once per inflated
                // view.
                holder.mRefresh.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LocationManager.instance().start();
                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderCurrentCampus) view.getTag();
            }

            // 如果定位到了
            if (LocationManager.instance().getLocationState() == LocationManager.STATE_SUCCESS) {
                // Success with no campus found: show refresh and a message, hide icon, name and
                // status, and drop any spinning animation.
                if (LocationManager.instance().getCampusList().size() == 0) {
                    holder.mRefresh.setVisibility(View.VISIBLE);
                    holder.mMessage.setText("没有定位到小区");
                    holder.mIcon.setVisibility(View.INVISIBLE);
                    if (holder.mIcon.getAnimation() != null) {
                        holder.mIcon.getAnimation().cancel();
                        holder.mIcon.clearAnimation();
                    }
                    holder.mName.setVisibility(View.INVISIBLE);
                    holder.mStatus.setVisibility(View.INVISIBLE);
                } else {
                    // Each row shows one located campus at index position - 1, because row 0 is
                    // the heading. The spinner is cancelled and reset but stays attached, so a
                    // later locating bind reuses it.
                    holder.mRefresh.setVisibility(View.INVISIBLE);
                    holder.mIcon.setVisibility(View.VISIBLE);
                    if (holder.mIcon.getAnimation() != null) {
                        holder.mIcon.getAnimation().cancel();
                        holder.mIcon.getAnimation().reset();
                    }
                    holder.mIcon.setImageResource(R.drawable.location_located);
                    holder.mName.setVisibility(View.VISIBLE);
                    holder.mName.setText(LocationManager.instance().getCampusList().get(position - 1).getName());
                    holder.mStatus.setVisibility(View.VISIBLE);
                    // The status view is enabled only when the campus status is exactly 1.
                    holder.mStatus.setEnabled(LocationManager.instance().getCampusList().get(position - 1).getStatus() == 1);
                }
            } else if (LocationManager.instance().getLocationState() == LocationManager.STATE_LOCATING) {
                // 如果正在定位
                holder.mRefresh.setVisibility(View.INVISIBLE);
                // While locating, the row shows a spinning loading icon with a waiting text.
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mName.setVisibility(View.VISIBLE);
                holder.mIcon.setImageResource(R.drawable.location_loading);
                holder.mName.setText("小区定位中...");
                holder.mStatus.setVisibility(View.INVISIBLE);

                if (holder.mIcon.getAnimation() == null) {
                    // One full turn around the icon's centre, 500 ms per turn, linear and
                    // repeating forever. It is created only when the icon has no animation yet.
                    RotateAnimation animation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(Animation.INFINITE);
                    holder.mIcon.setAnimation(animation);
                }
                // Restarting only an unstarted animation keeps rebinds during locating from
                // snapping the spin back to 0.
                if (!holder.mIcon.getAnimation().hasStarted()) {
                    holder.mIcon.getAnimation().reset();
                    holder.mIcon.getAnimation().start();
                }

            } else if (LocationManager.instance().getLocationState() == LocationManager.STATE_FAIL) {
                // 如果定位失败
                holder.mRefresh.setVisibility(View.VISIBLE);
                // On failure, LocationManager's message is shown beside the refresh control.
                holder.mMessage.setText(LocationManager.instance().getMessage());
                holder.mIcon.setVisibility(View.INVISIBLE);
                if (holder.mIcon.getAnimation() != null) {
                    holder.mIcon.getAnimation().cancel();
                    holder.mIcon.clearAnimation();
                }
                holder.mName.setVisibility(View.INVISIBLE);
                holder.mStatus.setVisibility(View.INVISIBLE);
            }
        } else if (mCampusList.get(position).mType == LocationItem.ITEM_SECTION) {
            // 区名
            ViewHolders.ViewHolderDistrict holder = null;
            // District header row. If district is null, the text is left as is, so a recycled view
            // keeps its old label.
            if (view == null || !(view.getTag() instanceof ViewHolders.ViewHolderDistrict)) {
                holder = new ViewHolders.ViewHolderDistrict();
                view = mInflater.inflate(R.layout.item_list_campus_district, parent, false);
                holder.mTextView = (TextView) view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderDistrict) view.getTag();
            }

            String nameString = mCampusList.get(position).district;
            if (nameString != null) {
                holder.mTextView.setText(nameString);
            }
        } else {
            // 小区名字
            ViewHolders.ViewHolderCampus holder = null;
            // Campus row. The item's campus must be non-null, since its name is read directly.
            if (view == null || !(view.getTag() instanceof ViewHolders.ViewHolderCampus)) {
                holder = new ViewHolders.ViewHolderCampus();
                view = mInflater.inflate(R.layout.item_list_campus_campus, parent, false);
                holder.mName = (TextView) view.findViewById(R.id.name);
                holder.mStatus = view.findViewById(R.id.status);
                view.setTag(holder);
            } else {
                holder = (ViewHolders.ViewHolderCampus) view.getTag();
            }

            Campus campus = mCampusList.get(position).campus;
            holder.mName.setText(campus.getName());
            // Same rule as the located rows: status is enabled only for status 1.
            holder.mStatus.setEnabled(campus.getStatus() == 1);
        }

        return view;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // District headers pin.
        return viewType == LocationItem.ITEM_SECTION;
    }

    /**
     * Row model for this adapter. district is filled on section rows and campus on campus rows,
     * and type 2 is added to the base types 0 and 1.
     */
    public static class CampusItem extends LocationItem {
        public static final int ITEM_CAMPUS_NAME = 2;

        public CampusItem(int type, int index) {
            super(type, index);
        }

        public Campus campus;
        public String district;
    }

}
