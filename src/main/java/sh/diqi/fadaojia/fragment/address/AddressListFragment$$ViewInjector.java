/*
 * Binds the address list fragment's views from a layout source. It first runs the base fragment's
 * binding, then stores the pull-to-refresh list and routes clicks on the submit view to
 * onSubmitClicked; reset undoes the base bindings and drops the list reference.
 */
package sh.diqi.fadaojia.fragment.address;

import android.view.View;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class AddressListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.address.AddressListFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (PullToRefreshListView) view;
    // No field keeps the submit view, so reset has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0) {
          target.onSubmitClicked();
        }
      });
  }

  public static void reset(sh.diqi.fadaojia.fragment.address.AddressListFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mListContainer = null;
  }
}
