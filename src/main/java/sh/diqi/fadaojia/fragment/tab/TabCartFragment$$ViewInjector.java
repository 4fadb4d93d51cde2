/*
 * Binds TabCartFragment's view fields and its submit click to views found by id in the given
 * source, and clears those fields again. Both inject and reset first hand off to the BaseFragment
 * injector, so base-class fields are handled before this class's own.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.view.View;

import butterknife.ButterKnife;

public class TabCartFragment$$ViewInjector {
  /**
   * Each findRequiredView lookup fails with an error that quotes the field or method text when the
   * id is missing. The layout must therefore hold all ten ids. Each cast assumes the view found
   * has the field's declared type, such as PullToRefreshListView for list_container.
   */
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.tab.TabCartFragment target, Object source) {
    sh.diqi.fadaojia.base.BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.nav_back_button, "field 'mBackButton'");
    target.mBackButton = (android.widget.TextView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.nav_title, "field 'mTitle'");
    target.mTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.list_container, "field 'mListContainer'");
    target.mListContainer = (com.handmark.pulltorefresh.library.PullToRefreshListView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_empty_image, "field 'mEmptyImageView'");
    target.mEmptyImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_empty_hint, "field 'mEmptyHintView'");
    target.mEmptyHintView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_bar, "field 'mCartBar'");
    target.mCartBar = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_bar_total_price, "field 'cartShopTotalPrice'");
    target.cartShopTotalPrice = (android.widget.TextView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_bar_total_quantity, "field 'cartShopTotalQuantity'");
    target.cartShopTotalQuantity = (android.widget.TextView) view;
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_bar_total_express, "field 'cartShopTotalExpress'");
    target.cartShopTotalExpress = (android.widget.TextView) view;
    // The submit view is not stored in a field. It only gets a click listener that calls
    // target.onSubmitClicked, so the listener keeps a reference to the target for as long as the
    // view lives.
    view = finder.findRequiredView(source, sh.diqi.fadaojia.R.id.cart_bar_submit, "method 'onSubmitClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onSubmitClicked();
        }
      });
  }

  /**
   * Nulls the nine stored view fields after the base fields are cleared. The click listener set on
   * the submit view in inject stays on that view.
   */
  public static void reset(sh.diqi.fadaojia.fragment.tab.TabCartFragment target) {
    sh.diqi.fadaojia.base.BaseFragment$$ViewInjector.reset(target);
    target.mBackButton = null;
    target.mTitle = null;
    target.mListContainer = null;
    target.mEmptyImageView = null;
    target.mEmptyHintView = null;
    target.mCartBar = null;
    target.cartShopTotalPrice = null;
    target.cartShopTotalQuantity = null;
    target.cartShopTotalExpress = null;
  }
}
