/*
 * Holds the items of a paged collection and drives their loading. initView wires the
 * pull-to-refresh container for the chosen mode, and onViewCreated defers the first refreshList
 * until the view is attached. After that, refreshList or the scroll listener call the subclass's
 * getListData with an offset and PAGE_SIZE. The subclass answers through dataFetched, which
 * replaces or appends items and sets the empty view, or through finishLoading; both clear
 * isRefreshing so the next pull can start. mMode must be set before initView runs, since it picks
 * which container is shown and wired.
 */
package sh.diqi.fadaojia.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.widget.EndlessScrollListener;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Paged pull-to-refresh collection shown as rows (mMode 0) or as a grid (mMode 1). The base
 * starts the first load once the view exists, asks for the next page near the end, shows
 * mListEmpty when nothing came back, and remembers the tapped position in mLastPosition (-1 for
 * none) so a subclass can scroll back to it.
 */
public abstract class BaseCollectionFragment<T> extends BaseFragment {
    /**
     * Number of items asked of getListData for each request, whether first page or later.
     */
    protected static final int PAGE_SIZE = 10;

    @InjectView(R.id.list_container) public PullToRefreshListView mListContainer;
    @InjectView(R.id.grid_container) public PullToRefreshGridView mGridContainer;
    @InjectView(R.id.list_empty) public View mListEmpty;

    /**
     * The inner views of the two containers, filled in initView; only the one matching mMode gets
     * an adapter and listeners.
     */
    public ListView mListContent;
    public GridView mGridContent;

    /**
     * 0 shows the list and 1 the grid; it is read in initView and setLoadMoreListener, so a
     * subclass sets it before the view is created.
     */
    protected int mMode = 0;
    protected int mLastPosition = -1;

    /**
     * The adapter is built on this same list, so changes here show after notifyDataSetChanged. The
     * list outlives the view, which is why onViewCreated can skip reloading.
     */
    private List<T> mItems = new ArrayList<>();
    private EasyAdapter<T> mAdapter;
    /**
     * True from a first-page request until its result, so that result replaces the items.
     */
    private boolean isRefreshing;

    /**
     * Optional list header; null adds none, and it is never asked for in grid mode.
     */
    protected abstract View getHeaderView();

    protected abstract EasyAdapter<T> getAdapter(List<T> items);

    protected abstract void onItemClicked(T item);

    /**
     * Must fetch limit items starting at offset and answer through dataFetched, or finishLoading
     * on failure, so isRefreshing is cleared.
     */
    protected abstract void getListData(int offset, int limit);

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Cleared for each new view, so a first-page request left open by an earlier view cannot
        // make refreshList return early.
        isRefreshing = false;
        mListContent = mListContainer.getRefreshableView();
        mGridContent = mGridContainer.getRefreshableView();
        mAdapter = getAdapter(mItems);

        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                refreshList();
            }
        };
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // List positions count header rows: with one header, a tap on the first item is
                // position 1 and index 0. The grid has no header. Taps on headers or footers fall
                // outside the range and are ignored.
                int index = parent == mListContent ? position - mListContent.getHeaderViewsCount() : position;
                if (index >= 0 && index < mItems.size()) {
                    mLastPosition = index;
                    onItemClicked(mItems.get(index));
                }
            }
        };

        // Only the container for the current mode is shown and wired; the other stays hidden with
        // no adapter or listeners.
        if (mMode == 1) {
            mListContainer.setVisibility(View.GONE);
            mGridContainer.setVisibility(View.VISIBLE);
            mGridContainer.setOnRefreshListener(refreshListener);
            mGridContent.setAdapter(mAdapter);
            mGridContent.setOnItemClickListener(clickListener);
        } else {
            mGridContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
            mListContainer.setOnRefreshListener(refreshListener);
            View header = getHeaderView();
            if (header != null) {
                mListContent.addHeaderView(header);
            }
            mListContent.setAdapter(mAdapter);
            mListContent.setOnItemClickListener(clickListener);
        }
    }

    /**
     * The first load starts once the view is attached to its window: the subclasses drop answers
     * that arrive while the fragment is not yet visible. This runs after the subclass's initView, so
     * its footers and fields exist too. Items kept from an earlier view (back from a pushed screen)
     * are not reloaded.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mItems.isEmpty()) {
                    refreshList();
                } else {
                    setLoadMoreListener();
                }
            }
        });
    }

    protected void refreshList() {
        if (isRefreshing) {
            return;
        }
        setLoadMoreListener();
        isRefreshing = true;
        getListData(0, PAGE_SIZE);
    }

    private void setLoadMoreListener() {
        // The grid has no headers or footers, so nothing is left out. For the list, one header and
        // one footer give 2.
        AbsListView content = mMode == 1 ? mGridContent : mListContent;
        int extra = mMode == 1 ? 0 : mListContent.getHeaderViewsCount() + mListContent.getFooterViewsCount();
        content.setOnScrollListener(new EndlessScrollListener(2, extra) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // totalItemsCount becomes the next offset, so each page picks up where the items
                // end.
                getListData(totalItemsCount, PAGE_SIZE);
            }
        });
    }

    /**
     * A first page replaces the items and any other page is appended; null changes no items.
     */
    protected void dataFetched(List<T> data) {
        if (data != null) {
            if (isRefreshing) {
                mItems.clear();
            }
            mItems.addAll(data);
            notifyDataSetChanged();
        }
        // mListEmpty shows only when no items remain after this result; INVISIBLE rather than GONE
        // keeps its space in the layout.
        if (mListEmpty != null) {
            mListEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        }
        finishLoading();
    }

    /**
     * Ends a request of either kind. Clearing isRefreshing lets the next pull or reload start, and
     * both containers are told to stop their spinner since either may be the one in use.
     */
    protected void finishLoading() {
        isRefreshing = false;
        if (mListContainer != null) {
            mListContainer.onRefreshComplete();
        }
        if (mGridContainer != null) {
            mGridContainer.onRefreshComplete();
        }
    }

    /**
     * Guarded because the adapter exists only after initView.
     */
    protected void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
