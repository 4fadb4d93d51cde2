/*
 * All state lives in fields that only onScroll changes. previousTotalItemCount and currentPage
 * record the last growth of the data, and loading blocks new requests until the data count rises
 * above that size.
 */
package sh.diqi.fadaojia.widget;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled within visibleThreshold rows of its end. A
 * new request is made only after the previous one grew the list, so a page that adds nothing ends
 * the paging. totalItemsCount leaves out the extraViewCount header and footer rows, so it is the
 * number of data rows loaded, which callers use as the next offset.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private int visibleThreshold = 5;
    private int extraViewCount = 0;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first rows to arrive count as page 1 before any request is made.
     */
    private boolean loading = true;

    public EndlessScrollListener() {
    }

    public EndlessScrollListener(int visibleThreshold, int extraViewCount) {
        this.visibleThreshold = visibleThreshold;
        this.extraViewCount = extraViewCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With one header row (extraViewCount 1) and 21 rows in the view, itemCount is 20.
        int itemCount = totalItemCount - extraViewCount;
        // A shrunken list was reloaded from the start.
        if (itemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = itemCount;
            // An emptied list reopens the latch, so its first rows count again as page 1.
            if (itemCount == 0) {
                loading = true;
            }
        }
        // Growth ends the pending request, and the new size and page number are recorded.
        if (loading && itemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = itemCount;
            currentPage++;
        }
        // The check compares against totalItemCount, extra rows included, because the positions
        // include them. With threshold 5, first visible row 10, 6 rows visible and a total of 21,
        // 10 + 6 + 5 >= 21, so page currentPage + 1 is requested.
        if (!loading && itemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            onLoadMore(currentPage + 1, itemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
