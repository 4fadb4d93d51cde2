/*
 * Binds ReVerifyFragment's views. After the base binding, five fields are set from the layout. The
 * request-code button gets a listener that calls request, and the next button's listener calls
 * verify. reset clears those five fields after the base reset.
 */
package sh.diqi.fadaojia.fragment.login;

import android.view.View;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class ReVerifyFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.login.ReVerifyFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    target.mNavTitle = ((android.widget.TextView) finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitle'"));
    target.mVerifyMobile = ((sh.diqi.fadaojia.widget.HistoryEditText) finder.findRequiredView(source, R.id.verify_mobile, "field 'mVerifyMobile'"));
    target.mVerifyCode = ((android.widget.EditText) finder.findRequiredView(source, R.id.verify_code, "field 'mVerifyCode'"));
    View view;
    // One lookup fills mRequestCode and receives the request listener, and the cast to Button must
    // match the layout.
    view = finder.findRequiredView(source, R.id.button_verify, "field 'mRequestCode' and method 'request'");
    target.mRequestCode = ((android.widget.Button) view);
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public final void onClick(
          android.view.View v
        ) {
          target.request();
        }
      }
    );
    // Only the next button's label view is stored; the button itself is found just to attach its
    // listener.
    target.mContentNext = ((android.widget.TextView) finder.findRequiredView(source, R.id.content_next, "field 'mContentNext'"));
    finder.findRequiredView(source, R.id.button_next, "method 'verify'")
        .setOnClickListener(
          new android.view.View.OnClickListener() {
            @Override
            public final void onClick(
              android.view.View v
            ) {
              target.verify();
            }
          }
        );
  }

  /**
   * Nulling mRequestCode is what the fragment's timer callbacks test to see that the view is gone.
   */
  public static void reset(sh.diqi.fadaojia.fragment.login.ReVerifyFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mNavTitle = null;
    target.mVerifyMobile = null;
    target.mVerifyCode = null;
    target.mRequestCode = null;
    target.mContentNext = null;
  }
}
