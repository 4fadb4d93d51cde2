/*
 * Binds BaseFragment's navigation bar views: inject finds each required view by id in the source,
 * stores it in the matching public field and wires back button clicks to onNavBackButtonClicked;
 * reset nulls all four fields so the views can be released.
 */
package sh.diqi.fadaojia.base;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class BaseFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.base.BaseFragment target, Object source) {
    View view;
    // The text names the field and method, and appears in the error raised when a required view is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.nav_bar, "field 'mNavBar'");
    target.mNavBar = view;
    view = finder.findRequiredView(source, R.id.nav_back_button, "field 'mNavBackButton' and method 'onNavBackButtonClicked'");
    target.mNavBackButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onNavBackButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitle'");
    target.mNavTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.nav_divider, "field 'mNavDivider'");
    target.mNavDivider = view;
  }

  public static void reset(sh.diqi.fadaojia.base.BaseFragment target) {
    target.mNavBar = null;
    target.mNavBackButton = null;
    target.mNavTitle = null;
    target.mNavDivider = null;
  }
}
