/*
 * Binds the views of an ItemFragment's layout to its fields and attaches four click handlers,
 * using ButterKnife's Finder against a source. inject first lets the BaseFragment binder fill the
 * inherited fields, then looks up and assigns each field in turn. reset mirrors this by clearing
 * the base fields and then nulling every field inject set, so the fragment keeps no view
 * references after its layout is gone.
 */
package sh.diqi.fadaojia.fragment.market;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.FloatCart;
import sh.diqi.fadaojia.widget.ObservableScrollView;
import sh.diqi.fadaojia.widget.TagListView;

public class ItemFragment$$ViewInjector {
  /**
   * Must run after the layout exists: findRequiredView fails, with the quoted description in its
   * message, when an id is absent from source, so a layout lacking any of these ids stops binding
   * at that view. target is final so the anonymous listeners can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final ItemFragment target, Object source) {
    // Base fields are bound before this class's own fields, the same order reset uses to clear
    // them.
    BaseFragment$$ViewInjector.inject(finder, target, source);
    View view;
    target.mContent = (ObservableScrollView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mEmpty = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    // One lookup serves both the field and its click handler, so the cast view and the view
    // receiving the listener are the same instance.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackImage' and method 'onBackButtonClicked'");
    target.mBackImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onBackButtonClicked();
        }
      });
    target.mImageContainer = (RelativeLayout) finder.findRequiredView(source, R.id.image_container, "field 'mImageContainer'");
    target.mImageViewpager = (ViewPager) finder.findRequiredView(source, R.id.image_viewpager, "field 'mImageViewpager'");
    target.mImageCount = (TextView) finder.findRequiredView(source, R.id.image_count, "field 'mImageCount'");
    target.mGoodName = (TextView) finder.findRequiredView(source, R.id.good_name, "field 'mGoodName'");
    target.mPriceActual = (TextView) finder.findRequiredView(source, R.id.price_actual, "field 'mPriceActual'");
    target.mPriceOrigin = (TextView) finder.findRequiredView(source, R.id.price_origin, "field 'mPriceOrigin'");
    target.mGoodDesc = (TextView) finder.findRequiredView(source, R.id.good_desc, "field 'mGoodDesc'");
    target.mGoodBuy = (Button) finder.findRequiredView(source, R.id.good_buy, "field 'mGoodBuy'");
    view = finder.findRequiredView(source, R.id.good_addcart, "field 'mGoodAddCart' and method 'onAddCartClicked'");
    target.mGoodAddCart = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onAddCartClicked();
        }
      });
    target.mGoodMinus = (ImageView) finder.findRequiredView(source, R.id.good_minus, "field 'mGoodMinus'");
    target.mGoodAmount = (TextView) finder.findRequiredView(source, R.id.good_amount, "field 'mGoodAmount'");
    target.mGoodPlus = (ImageView) finder.findRequiredView(source, R.id.good_plus, "field 'mGoodPlus'");
    target.mGoodTool = (RelativeLayout) finder.findRequiredView(source, R.id.good_tool, "field 'mGoodTool'");
    target.mGoodLabels = (TagListView) finder.findRequiredView(source, R.id.good_labels, "field 'mGoodLabels'");
    view = finder.findRequiredView(source, R.id.float_cart, "field 'mFloatCart' and method 'onCartClicked'");
    target.mFloatCart = (FloatCart) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onCartClicked();
        }
      });
    // The reload view is looked up only to attach a listener; it gets no field, so reset has
    // nothing of it to clear.
    view = finder.findRequiredView(source, R.id.reload, "method 'onReloadClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onReloadClicked();
        }
      });
  }

  /**
   * Drops the fragment's references to its views, base fields first; the listeners stay attached
   * to the views themselves.
   */
  public static void reset(ItemFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mContent = null;
    target.mEmpty = null;
    target.mBackImage = null;
    target.mImageContainer = null;
    target.mImageViewpager = null;
    target.mImageCount = null;
    target.mGoodName = null;
    target.mPriceActual = null;
    target.mPriceOrigin = null;
    target.mGoodDesc = null;
    target.mGoodBuy = null;
    target.mGoodAddCart = null;
    target.mGoodMinus = null;
    target.mGoodAmount = null;
    target.mGoodPlus = null;
    target.mGoodTool = null;
    target.mGoodLabels = null;
    target.mFloatCart = null;
  }
}
