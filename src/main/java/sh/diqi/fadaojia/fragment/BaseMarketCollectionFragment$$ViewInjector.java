/*
 * Binds the float_cart view of a BaseMarketCollectionFragment, stores it in mFloatCart and sends
 * its clicks to onFloatCartClicked. The parent injector runs first, so inherited views are bound
 * before this one. reset clears the parent bindings first and then nulls the field.
 */
package sh.diqi.fadaojia.fragment;

import android.view.View;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.widget.FloatCart;

public class BaseMarketCollectionFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseMarketCollectionFragment target, Object source) {
    BaseCollectionFragment$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView throws with this description if the layout has no float_cart, so any layout
    // returned by getLayoutId must contain that id.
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

  public static void reset(BaseMarketCollectionFragment target) {
    BaseCollectionFragment$$ViewInjector.reset(target);
    target.mFloatCart = null;
  }
}
