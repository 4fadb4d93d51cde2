/*
 * Binds CampusFragment's view fields to the views found in source by id, and routes clicks on the
 * reload view to onReloadButtonClicked. reset nulls those fields again. In both directions the
 * base fragment's bindings are handled first.
 */
package sh.diqi.fadaojia.fragment.location;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.SearchBar;

@SuppressWarnings("unchecked")
public class CampusFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CampusFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // Each id is looked up in turn. findRequiredView throws when the id is missing, and the string
    // names the field or method in that error.
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = (SearchBar) view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (PullToRefreshPinnedSectionListView) view;
    view = finder.findRequiredView(source, R.id.search_list, "field 'mSearchListView'");
    target.mSearchListView = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.reload, "method 'onReloadButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onReloadButtonClicked();
        }
      });
  }

  /**
   * Only the four fields are nulled, and the reload view keeps its listener. CampusFragment's
   * async callbacks test mListContainer for null to detect this reset.
   */
  public static void reset(CampusFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mSearchBar = null;
    target.mListContainer = null;
    target.mSearchListView = null;
    target.mEmptyView = null;
  }
}
