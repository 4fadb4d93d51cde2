// Stand-in for PinnedSectionListView (com.hb.views, not served): a ListView whose current section header stays pinned at the top.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Rows whose view type the adapter reports as pinned are section headers. While the first visible
 * row belongs to a section whose header has scrolled (partly) out of sight, a copy of that header
 * is drawn over the top of the list; the next header pushes it up as it arrives.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mPinnedType;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        // data or size may have changed: bind the pinned copy again on the next draw
        mPinnedPosition = -1;
        super.layoutChildren();
    }

    /**
     * Only the pinned copy is drawn here. The published PinnedSectionListView also draws a shadow
     * under it and routes touches on it to the header, while in this stub those touches reach the
     * rows beneath.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int first = getFirstVisiblePosition();
        int section = findSection(first);
        if (section < 0 || getChildCount() == 0) {
            return;
        }
        if (section == first && getChildAt(0).getTop() >= getPaddingTop()) {
            return; // the header is fully in its own place
        }
        View pinned = bindPinnedView(section);
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (isPinned(first + i)) {
                int nextTop = getChildAt(i).getTop() - getPaddingTop();
                offset = Math.min(0, nextTop - pinned.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
        pinned.draw(canvas);
        canvas.restore();
    }

    /** The nearest header row at or above the position, or -1. */
    private int findSection(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return -1;
        }
        for (int p = Math.min(position, adapter.getCount() - 1); p >= 0; p--) {
            if (isPinned(p)) {
                return p;
            }
        }
        return -1;
    }

    private boolean isPinned(int position) {
        ListAdapter adapter = getAdapter();
        ListAdapter own = adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        if (!(own instanceof PinnedSectionListAdapter) || position >= adapter.getCount()) {
            return false;
        }
        int type = adapter.getItemViewType(position);
        return type >= 0 && ((PinnedSectionListAdapter) own).isItemViewTypePinned(type);
    }

    private View bindPinnedView(int position) {
        if (position != mPinnedPosition) {
            ListAdapter adapter = getAdapter();
            int type = adapter.getItemViewType(position);
            View convertView = type == mPinnedType ? mPinnedView : null;
            mPinnedView = adapter.getView(position, convertView, this);
            mPinnedType = type;
            mPinnedPosition = position;

            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = mPinnedView.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
                mPinnedView.setLayoutParams(lp);
            }
            int heightSpec = lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
            mPinnedView.layout(0, 0, mPinnedView.getMeasuredWidth(), mPinnedView.getMeasuredHeight());
        }
        return mPinnedView;
    }
}
