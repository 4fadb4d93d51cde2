/*
 * Binds the web screen's views and click handlers onto a WebActivity. inject looks up each
 * required view in source, stores three of them in the target's fields, and routes clicks on the
 * refresh and back buttons to the target's handlers. reset clears the stored view fields.
 */
package sh.diqi.fadaojia.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class WebActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WebActivity target, Object source) {
    target.mNavTitle = (TextView) finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitle'");
    View view;
    // One lookup serves both the mRefreshButton field and its click listener. findRequiredView
    // fails when the id is absent, and the quoted text describes the failed binding.
    view = finder.findRequiredView(source, R.id.nav_right_image_button, "field 'mRefreshButton' and method 'onRefreshButtonClicked'");
    target.mRefreshButton = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(android.view.View p0) {
          target.onRefreshButtonClicked();
        }
      });
    target.mWebContent = (WebView) finder.findRequiredView(source, R.id.web_content, "field 'mWebContent'");
    view = finder.findRequiredView(source, R.id.nav_back_button, "method 'onNavBackButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(android.view.View p0) {
          target.onNavBackButtonClicked();
        }
      });
  }

  public static void reset(WebActivity target) {
    target.mNavTitle = null;
    target.mRefreshButton = null;
    target.mWebContent = null;
  }
}
