/*
 * Adds the cart screen's back-button binding on top of the parent tab cart bindings. inject runs
 * the parent injector first, then wires the click to onBackButtonClicked; reset only defers to the
 * parent, because this class binds no fields of its own.
 */
package sh.diqi.fadaojia.fragment.cart;

import android.view.View;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.fragment.tab.TabCartFragment$$ViewInjector;

public class CartFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final CartFragment target, Object source) {
    TabCartFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.nav_back_button, "method 'onBackButtonClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onBackButtonClicked();
        }
      });
  }

  public static void reset(CartFragment target) {
    TabCartFragment$$ViewInjector.reset(target);
  }
}
