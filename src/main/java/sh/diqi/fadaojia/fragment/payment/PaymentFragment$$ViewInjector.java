/*
 * Binds PaymentFragment's success hint, amount text and payment list view by id after the base
 * fragment's bindings are done. reset clears those three fields after clearing the base fragment's
 * fields.
 */
package sh.diqi.fadaojia.fragment.payment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class PaymentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PaymentFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field name if the layout lacks this id.
    view = finder.findRequiredView(source, R.id.success_hint, "field 'mSuccess'");
    target.mSuccess = (TextView) view;
    view = finder.findRequiredView(source, R.id.result, "field 'mResult'");
    target.mResult = (TextView) view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(PaymentFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mSuccess = null;
    target.mResult = null;
    target.mListView = null;
  }
}
