/*
 * Butter Knife binding for ShopDetailFragment. inject resolves each annotated view by id in the
 * source view and assigns it to the matching field, then wires the contact_mobile click to
 * onMobileButtonClicked. reset clears the fields again, and both methods run the BaseFragment
 * binding first.
 */
package sh.diqi.fadaojia.fragment.market;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.NoScrollListView;

// Generated code from Butter Knife. Do not modify!
public class ShopDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.market.ShopDetailFragment target, Object source) {
    // The superclass's fields are bound first, so the base views are ready along with this
    // fragment's views.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView throws, quoting the given field description, when the layout has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitle'");
    target.mNavTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_name, "field 'mShopName'");
    target.mShopName = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_auth, "field 'mShopAuth'");
    target.mShopAuth = (ImageView) view;
    view = finder.findRequiredView(source, R.id.shop_detail, "field 'mShopDetail'");
    target.mShopDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (NoScrollListView) view;
    view = finder.findRequiredView(source, R.id.contact_qq, "field 'mContactQQ'");
    target.mContactQQ = (TextView) view;
    // contact_mobile is only given a click listener and is never stored in a field, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.contact_mobile, "method 'onMobileButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onMobileButtonClicked();
        }
      });
  }

  /**
   * Nulls every injected field, so the fragment no longer holds its views after reset.
   */
  public static void reset(sh.diqi.fadaojia.fragment.market.ShopDetailFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mNavTitle = null;
    target.mShopName = null;
    target.mShopAuth = null;
    target.mShopDetail = null;
    target.listView = null;
    target.mContactQQ = null;
  }
}
