/*
 * Binds the views of a TabMainFragment's layout to its fields and click handlers, and clears them
 * again. inject first runs the base fragment's binding and then looks up each view by id, and
 * reset mirrors it by calling the base reset and nulling the same four fields. findRequiredView
 * stops with an error if a view is absent, and the quoted text names the field or method in that
 * error.
 */
package sh.diqi.fadaojia.fragment.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class TabMainFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TabMainFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    target.mainLayout = (LinearLayout) finder.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    View view;
    // One lookup serves both the field and the click listener. target is final so the anonymous
    // listeners can call back into the fragment.
    view = finder.findRequiredView(source, R.id.nav_back_button, "field 'mCampusButton' and method 'onCampusNameClicked'");
    target.mCampusButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View p0
        ) {
          target.onCampusNameClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.nav_right_image_button, "field 'mSearchButton' and method 'onSearchButtonClicked'");
    target.mSearchButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View p0
        ) {
          target.onSearchButtonClicked();
        }
      });
    target.mMainContainer = (PullToRefreshScrollView) finder.findRequiredView(source, R.id.main_container, "field 'mMainContainer'");
  }

  public static void reset(TabMainFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mainLayout = null;
    target.mCampusButton = null;
    target.mSearchButton = null;
    target.mMainContainer = null;
  }
}
