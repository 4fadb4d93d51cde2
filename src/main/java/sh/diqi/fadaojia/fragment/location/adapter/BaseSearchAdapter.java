/*
 * Base for list adapters that also supply sticky headers. It counts and returns rows from the list
 * passed in and uses the position as the row id, leaving row and header views to subclasses.
 */
package sh.diqi.fadaojia.fragment.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Search results with sticky group headers. The list is held by reference, so the owner changes
 * it in place and calls notifyDataSetChanged.
 */
public abstract class BaseSearchAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter {

    protected LayoutInflater mInflater;
    protected List<T> mList;

    public BaseSearchAdapter(Context context, List<T> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
