/*
 * Binds BulletinActivity's views by id. inject looks up the text view and the close button in
 * source, stores the text view in the activity and routes close clicks to onCloseBtnClicked. reset
 * clears the stored field.
 */
package sh.diqi.fadaojia.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class BulletinActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BulletinActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) view;
    view = finder.findRequiredView(source, R.id.closeBtn, "method 'onCloseBtnClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View p0) {
          target.onCloseBtnClicked();
        }

      });
  }

  public static void reset(BulletinActivity target) {
    target.text = null;
  }
}
