/*
 * Binds and clears OrderCouponFragment's views. inject runs BaseFragment's binding first and then
 * fills mListView from R.id.list; reset clears both in the same order.
 */
package sh.diqi.fadaojia.fragment.order;

import android.widget.ListView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class OrderCouponFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OrderCouponFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    // findRequiredView fails with the given field name if the layout lacks this id.
    target.mListView = (ListView) finder.findRequiredView(source, R.id.list, "field 'mListView'");
  }

  public static void reset(OrderCouponFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mListView = null;
  }
}
