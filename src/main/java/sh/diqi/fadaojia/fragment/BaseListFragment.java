/*
 * Keeps the rows of a paged list in mItems and runs the request cycle around them. refreshList
 * asks getListData for the first PAGE_SIZE rows and sets isRefreshing, and the scroll listener
 * asks for later pages at the current row count. dataFetched or finishLoading close each request.
 * Since the adapter wraps mItems itself, every change reaches the screen through
 * notifyDataSetChanged.
 */
package sh.diqi.fadaojia.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.widget.EndlessScrollListener;

import uk.co.ribot.easyadapter.EasyAdapter;

/**
 * Paged pull-to-refresh list. The base starts the first load once the view exists, asks for the
 * next page when the list nears its end, and maps row taps to onItemClicked. Subclasses fetch in
 * getListData and hand the page to dataFetched, or call finishLoading on failure; they also decide
 * when mListEmpty (no data) and mEmptyView (error with a reload button) show.
 */
public abstract class BaseListFragment<T> extends BaseFragment {
    protected static final int PAGE_SIZE = 10;

    @InjectView(R.id.list_container) public PullToRefreshListView mListContainer;
    @InjectView(R.id.empty) public View mEmptyView;
    @InjectView(R.id.list_empty) public View mListEmpty;

    public ListView mListContent;

    /**
     * Outlives the view, so rows remain when the fragment comes back from a pushed screen.
     */
    private List<T> mItems = new ArrayList<>();
    private EasyAdapter<T> mAdapter;
    /**
     * True from a first-page request until its result, so that result replaces the rows.
     */
    private boolean isRefreshing;

    /**
     * Receives mItems itself, so the adapter must show that list and not a copy for appended pages
     * to appear.
     */
    protected abstract EasyAdapter<T> getAdapter(List<T> items);

    protected abstract void onItemClicked(T item);

    /**
     * Fetch limit rows from offset, then answer with dataFetched, or with finishLoading on
     * failure, so isRefreshing is cleared.
     */
    protected abstract void getListData(int offset, int limit);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    /**
     * Text for mListEmpty when it is a TextView; null keeps the layout's own text.
     */
    protected String getEmptyHint() {
        return null;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Cleared for each new view, so a first-page request left open by an earlier view cannot
        // block refreshList.
        isRefreshing = false;
        mListContent = mListContainer.getRefreshableView();
        // getEmptyHint is called once to test and once to read, so an override should return the
        // same value both times.
        if (mListEmpty instanceof TextView && getEmptyHint() != null) {
            ((TextView) mListEmpty).setText(getEmptyHint());
        }
        mAdapter = getAdapter(mItems);
        mListContent.setAdapter(mAdapter);
        mListContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Header rows count in position: with one header, tapping the first row gives
                // position 1 and index 0. Header and footer taps fall outside the range and are
                // ignored.
                int index = position - mListContent.getHeaderViewsCount();
                if (index >= 0 && index < mItems.size()) {
                    onItemClicked(mItems.get(index));
                }
            }
        });
        mListContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }
        });
    }

    /**
     * The first load starts once the view is attached to its window: the subclasses drop answers
     * that arrive while the fragment is not yet visible. This runs after the subclass's initView, so
     * its footers and fields exist too. Rows kept from an earlier view (back from a pushed screen)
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

    @OnClick(R.id.reload)
    public void onReloadClicked() {
        // Hides the error view at once; the outcome of the new request decides whether it shows
        // again.
        mEmptyView.setVisibility(View.INVISIBLE);
        refreshList();
    }

    protected void refreshList() {
        // Only one first-page request at a time: a second pull or reload does nothing until
        // dataFetched or finishLoading clears the flag.
        if (isRefreshing) {
            return;
        }
        setLoadMoreListener();
        isRefreshing = true;
        getListData(0, PAGE_SIZE);
    }

    /**
     * A new listener per refresh, so its paging starts over. It is set once all header and footer
     * views are in place, since their count is left out of the next offset.
     */
    private void setLoadMoreListener() {
        mListContent.setOnScrollListener(new EndlessScrollListener(2, mListContent.getHeaderViewsCount() + mListContent.getFooterViewsCount()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // With 10 rows loaded, the next request is offset 10, limit 10.
                getListData(totalItemsCount, PAGE_SIZE);
            }
        });
    }

    /**
     * Lets subclasses read the row count, for example to choose between the empty and error views.
     */
    public EasyAdapter<T> getAdapter() {
        return mAdapter;
    }

    /**
     * A first page replaces the rows and any other page is appended; null changes no rows.
     */
    protected void dataFetched(List<T> data) {
        if (data != null) {
            if (isRefreshing) {
                mItems.clear();
            }
            mItems.addAll(data);
            notifyDataSetChanged();
        }
        finishLoading();
    }

    /**
     * Ends any request. Clearing isRefreshing lets the next refresh start, and the container stops
     * its pull spinner. Subclasses call it directly when a request fails.
     */
    protected void finishLoading() {
        isRefreshing = false;
        if (mListContainer != null) {
            mListContainer.onRefreshComplete();
        }
    }

    /**
     * Guarded because the adapter is only set in initView.
     */
    protected void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
