/*
 * Binds MainTabBarActivity's annotated view fields to views found in the source, and wires four
 * click areas to the activity's tab-switch methods. inject must run after the layout is set, and
 * reset clears the field references afterwards.
 */
package sh.diqi.fadaojia.activity;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

// Generated code from Butter Knife. Do not modify!
public class MainTabBarActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, which raises an error naming the quoted field or method
   * when the id is missing from source. Each lookup is then cast to the field's declared type, so
   * a layout that declares a different widget class fails here with a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final MainTabBarActivity target, Object source) {
    View view;
    // The tab host uses the framework id android.R.id.tabhost rather than an app R.id.
    view = finder.findRequiredView(source, android.R.id.tabhost, "field 'tabHost'");
    target.tabHost = (FragmentTabHost) view;
    view = finder.findRequiredView(source, R.id.iv_main, "field 'ivMain'");
    target.ivMain = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_main, "field 'tvMain'");
    target.tvMain = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_market, "field 'ivMarket'");
    target.ivMarket = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_market, "field 'tvMarket'");
    target.tvMarket = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_cart, "field 'ivCart'");
    target.ivCart = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_cart, "field 'tvCart'");
    target.tvCart = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_personal, "field 'ivPersonal'");
    target.ivPersonal = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_personal, "field 'tvPersonal'");
    target.tvPersonal = (TextView) view;
    view = finder.findRequiredView(source, R.id.cart_container, "field 'mCartContainer'");
    target.mCartContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.cart_quantity, "field 'mCartQuantity'");
    target.mCartQuantity = (TextView) view;
    // Each frame's listener ignores the clicked view and calls one no-argument method on target;
    // this is how the whole frame, not just its icon, selects a tab.
    view = finder.findRequiredView(source, R.id.frame_main, "method 'clickedMain'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.clickedMain();
        }
      });
    view = finder.findRequiredView(source, R.id.frame_market, "method 'clickedMarket'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.clickedMarket();
        }
      });
    view = finder.findRequiredView(source, R.id.frame_cart, "method 'clickedCart'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.clickedCart();
        }
      });
    view = finder.findRequiredView(source, R.id.frame_personal, "method 'clickedPersonal'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.clickedPersonal();
        }
      });
  }
  /**
   * Only the view fields are nulled; the click listeners stay attached to the views themselves.
   */
  public static void reset(MainTabBarActivity target) {
    target.tabHost = null;
    target.ivMain = null;
    target.tvMain = null;
    target.ivMarket = null;
    target.tvMarket = null;
    target.ivCart = null;
    target.tvCart = null;
    target.ivPersonal = null;
    target.tvPersonal = null;
    target.mCartContainer = null;
    target.mCartQuantity = null;
  }
}
