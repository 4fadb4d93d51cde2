/*
 * Binds BaseCollectionFragment's view fields. inject runs the base fragment's binding first, then
 * finds the list container, grid container and empty view by id in source, failing if any is
 * missing. reset runs the base reset and clears the same three fields, so the fragment holds no
 * views once its view is gone.
 */
package sh.diqi.fadaojia.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class BaseCollectionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseCollectionFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.grid_container, "field 'mGridContainer'");
    target.mGridContainer = (PullToRefreshGridView) view;
    view = finder.findRequiredView(source, R.id.list_empty, "field 'mListEmpty'");
    target.mListEmpty = view;
  }

  public static void reset(BaseCollectionFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mListContainer = null;
    target.mGridContainer = null;
    target.mListEmpty = null;
  }
}
