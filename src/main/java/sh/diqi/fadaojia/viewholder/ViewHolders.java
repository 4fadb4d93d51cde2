/*
 * Groups plain holder classes that cache the child views of rows in a location list; they have no
 * behaviour, and callers fill and read their public fields.
 */
package sh.diqi.fadaojia.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sh.diqi.fadaojia.data.location.City;
import sh.diqi.fadaojia.widget.NoScrollGridView;

import uk.co.ribot.easyadapter.EasyAdapter;

public class ViewHolders {
    /**
     * Only this holder initialises anything: the hot list starts as an empty list, never null,
     * while the adapter and grid view stay null until a caller sets them.
     */
    public static class ViewHolderHot {
        public List<City> mHotList;
        public EasyAdapter<City> mGridAdapter;
        public NoScrollGridView mGridView;

        public ViewHolderHot() {
            mHotList = new ArrayList<>();
        }
    }

    public static class ViewHolderCampus {
        public TextView mName;
        public View mStatus;
    }

    public static class ViewHolderCity {
        public TextView mTextView;
    }

    public static class ViewHolderLetter {
        public TextView mTextView;
    }

    /**
     * Fields in every holder are public and mutable, and nothing here checks that they were set
     * before use.
     */
    public static class ViewHolderCurrentCity {
        public RelativeLayout mCity;
        public TextView mName;
        public ImageView mIcon;
        public ImageView mRefresh;
    }

    public static class ViewHolderCurrentCampus {
        public View mRefresh;
        public TextView mName;
        public TextView mMessage;
        public ImageView mIcon;
        public View mStatus;
    }

    public static class ViewHolderDistrict {
        public TextView mTextView;
    }
}
