/*
 * Binds the float_cart view of a BaseMarketListFragment to mFloatCart and sends its clicks to
 * onFloatCartClicked. The BaseListFragment bindings are made first. reset reverses the parent
 * bindings before it nulls the field.
 */
package sh.diqi.fadaojia.fragment;

import android.view.View;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.widget.FloatCart;

public class BaseMarketListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseMarketListFragment target, Object source) {
    BaseListFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws with this description when float_cart is missing from the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.float_cart, "field 'mFloatCart' and method 'onFloatCartClicked'");
    target.mFloatCart = (FloatCart) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(
          android.view.View clickedView) {
          target.onFloatCartClicked();
        }
      }
    );
  }

  public static void reset(BaseMarketListFragment target) {
    BaseListFragment$$ViewInjector.reset(target);
    target.mFloatCart = null;
  }
}
