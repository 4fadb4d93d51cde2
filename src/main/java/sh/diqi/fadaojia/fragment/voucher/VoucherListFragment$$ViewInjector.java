/*
 * Binds the navigation bar's right text button into VoucherListFragment and routes its clicks to
 * onNavRightButtonClicked, after the base list fragment's own bindings. reset undoes this by
 * nulling the field after the base reset.
 */
package sh.diqi.fadaojia.fragment.voucher;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.fragment.BaseListFragment$$ViewInjector;

public class VoucherListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VoucherListFragment target, Object source) {
    BaseListFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // One lookup serves both the field assignment and the click listener, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.nav_right_text_button, "field 'mNavRightButton' and method 'onNavRightButtonClicked'");
    target.mNavRightButton = (TextView) view;
    // target is final so the anonymous listener can capture it. The clicked view argument is
    // ignored.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onNavRightButtonClicked();
        }
      });
  }

  public static void reset(VoucherListFragment target) {
    BaseListFragment$$ViewInjector.reset(target);
    target.mNavRightButton = null;
  }
}
