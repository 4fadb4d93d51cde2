/*
 * Binds ImageActivity's views by id. inject stores the navigation title in the activity and routes
 * back-button clicks to onNavBackButtonClicked, and reset clears the title field. Both lookups are
 * for required views, so a missing id fails at injection.
 */
package sh.diqi.fadaojia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class ImageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitle'");
    target.mNavTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.nav_back_button, "method 'onNavBackButtonClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View p0) {
          target.onNavBackButtonClicked();
        }

      });
  }

  public static void reset(ImageActivity target) {
    target.mNavTitle = null;
  }
}
