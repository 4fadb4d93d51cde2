/*
 * Binds BaseListFragment's views. inject runs the base fragment's binding, then finds the list
 * container, the error view and the empty view by id in source, failing if any is missing, and
 * makes the reload view call onReloadClicked. reset runs the base reset and nulls the three
 * fields.
 */
package sh.diqi.fadaojia.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class BaseListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseListFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (PullToRefreshListView) view;
    view = finder.findRequiredView(source, R.id.empty, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.list_empty, "field 'mListEmpty'");
    target.mListEmpty = view;
    // The reload view is not kept in a field; only its click is wired to the fragment.
    view = finder.findRequiredView(source, R.id.reload, "method 'onReloadClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(
          android.view.View clickedView) {
          target.onReloadClicked();
        }
      }
    );
  }

  public static void reset(BaseListFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mListContainer = null;
    target.mEmptyView = null;
    target.mListEmpty = null;
  }
}
