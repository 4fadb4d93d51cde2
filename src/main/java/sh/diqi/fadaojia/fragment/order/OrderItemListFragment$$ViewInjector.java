/*
 * Binds the fragment's mListView to the view with id list after the base fragment's bindings.
 * reset clears it again after the base reset.
 */
package sh.diqi.fadaojia.fragment.order;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class OrderItemListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OrderItemListFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with this field description when the source has no view of that id.
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(OrderItemListFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mListView = null;
  }
}
