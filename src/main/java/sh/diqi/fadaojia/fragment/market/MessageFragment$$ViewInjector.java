/*
 * Binds MessageFragment's view fields and click handlers through ButterKnife's Finder, after first
 * running the base fragment's own bindings. Every lookup uses findRequiredView, so a missing id
 * stops injection with an error naming the field or method. The back, reload and call views
 * forward their clicks to the matching fragment methods. reset clears the base bindings and then
 * nulls each field bound here.
 */
package sh.diqi.fadaojia.fragment.market;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class MessageFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.market.MessageFragment target, Object source) {
    // Inherited fields are bound first so subclass bindings are applied on top of them.
    sh.diqi.fadaojia.base.BaseFragment$$ViewInjector.inject(finder, target, source);
    target.mContent = (sh.diqi.fadaojia.widget.ObservableScrollView) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mEmpty = finder.findRequiredView(source, R.id.empty, "field 'mEmpty'");
    View view;
    // The back button is both stored in mBackImage and given a click handler, so a single lookup
    // serves both.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBackImage' and method 'onBackButtonClicked'");
    target.mBackImage = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public final void onClick(android.view.View v) {
          target.onBackButtonClicked();
        }
      });
    target.mImageContainer = (RelativeLayout) finder.findRequiredView(source, R.id.image_container, "field 'mImageContainer'");
    target.mImageViewpager = (ViewPager) finder.findRequiredView(source, R.id.image_viewpager, "field 'mImageViewpager'");
    target.mImageCount = (TextView) finder.findRequiredView(source, R.id.image_count, "field 'mImageCount'");
    target.mMessageName = (TextView) finder.findRequiredView(source, R.id.message_name, "field 'mMessageName'");
    target.mPriceContainer = (RelativeLayout) finder.findRequiredView(source, R.id.price_container, "field 'mPriceContainer'");
    target.mPrice = (TextView) finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mMessageDesc = (TextView) finder.findRequiredView(source, R.id.message_desc, "field 'mMessageDesc'");
    // The reload and call views are not stored in fields; only their click listeners are attached.
    view = finder.findRequiredView(source, R.id.reload, "method 'onReloadClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public final void onClick(android.view.View v) {
          target.onReloadClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.call_btn, "method 'onCallBtnClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public final void onClick(android.view.View v) {
          target.onCallBtnClicked();
        }
      });
  }

  public static void reset(sh.diqi.fadaojia.fragment.market.MessageFragment target) {
    // Nulling the fields stops the fragment from holding views after they are torn down; the
    // listeners stay on the views themselves.
    sh.diqi.fadaojia.base.BaseFragment$$ViewInjector.reset(target);
    target.mContent = null;
    target.mEmpty = null;
    target.mBackImage = null;
    target.mImageContainer = null;
    target.mImageViewpager = null;
    target.mImageCount = null;
    target.mMessageName = null;
    target.mPriceContainer = null;
    target.mPrice = null;
    target.mMessageDesc = null;
  }
}
