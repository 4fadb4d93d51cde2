/*
 * Fills and clears the two view fields of a banner page holder: inject finds the placeholder text
 * and the banner image by id within one inflated banner item, and reset sets both back to null.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class TabMainFragment$InfiniteLoopBannerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, TabMainFragment.InfiniteLoopBannerAdapter.ViewHolder target, Object source) {

    target.mBannerPlaceholder = (TextView) finder.findRequiredView(source, R.id.banner_placeholder, "field 'mBannerPlaceholder'");
    target.mBannerImage = (ImageView) finder.findRequiredView(source, R.id.banner_image, "field 'mBannerImage'");
  }

  public static void reset(TabMainFragment.InfiniteLoopBannerAdapter.ViewHolder target) {

    target.mBannerPlaceholder = null;
    target.mBannerImage = null;
  }
}
