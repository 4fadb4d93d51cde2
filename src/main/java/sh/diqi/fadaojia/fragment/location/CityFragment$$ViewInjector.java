/*
 * Binds CityFragment to its layout. inject first lets the base fragment bind its own views. It
 * then looks up each required view by id in source, casts it into the matching fragment field, and
 * attaches click listeners that forward to the fragment's reload and back handlers. reset undoes
 * the field binding, base part first, so the fragment keeps no references to views after its
 * layout is torn down.
 */
package sh.diqi.fadaojia.fragment.location;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.CircleTextView;
import sh.diqi.fadaojia.widget.QuickLocationIndexView;
import sh.diqi.fadaojia.widget.SearchBar;

public class CityFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CityFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails rather than returning null when the id is absent, and the quoted text
    // names the field or method in that error.
    view = finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'");
    target.mSearchBar = (SearchBar) view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (PullToRefreshPinnedSectionListView) view;
    view = finder.findRequiredView(source, R.id.indexer, "field 'mIndexTool'");
    target.mIndexTool = (QuickLocationIndexView) view;
    view = finder.findRequiredView(source, R.id.search_list, "field 'mSearchListView'");
    target.mSearchListView = (StickyListHeadersListView) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.letter_select, "field 'letterSelect'");
    target.letterSelect = (CircleTextView) view;
    // The reload and back views are stored in no field and only receive listeners, which is why
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.reload, "method 'onReloadButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(
            View clickedView) {
          
          target.onReloadButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_back_button, "method 'onBackButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(
            View clickedView) {
          
          target.onBackButtonClicked();
        }
      });
  }

  public static void reset(CityFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mSearchBar = null;
    target.mListContainer = null;
    target.mIndexTool = null;
    target.mSearchListView = null;
    target.mEmptyView = null;
    target.letterSelect = null;
  }
}
