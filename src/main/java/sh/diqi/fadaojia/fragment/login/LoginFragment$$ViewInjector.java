/*
 * Binds LoginFragment's views and click handlers from its inflated layout. inject first runs the
 * base fragment's binding, then looks up each required view by id, stores three of them in the
 * fragment's fields, and attaches listeners that forward clicks and checkbox changes to the
 * fragment's own methods. reset runs the base reset and then clears the same three fields, so the
 * fragment stops holding its views; the listeners stay on the views.
 */
package sh.diqi.fadaojia.fragment.login;

import android.view.View;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class LoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.login.LoginFragment target, Object source) {
    // The base binding runs first, so whatever the base class binds is in place before this
    // class's own fields are set.
    BaseFragment$$ViewInjector.inject(finder, target, source);
    // Each lookup fails with an error naming the field or method when the id is missing from the
    // layout, so the layout and the fields must match.
    target.mLoginMobile = ((sh.diqi.fadaojia.widget.HistoryEditText) finder.findRequiredView(source, R.id.login_mobile, "field 'mLoginMobile'"));
    target.mLoginPassword = ((android.widget.EditText) finder.findRequiredView(source, R.id.login_password, "field 'mLoginPassword'"));
    View view;
    // A single lookup serves both the field and the click handler, and the cast to RippleView
    // relies on the layout declaring that type.
    view = finder.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'login'");
    target.mLoginButton = ((com.andexert.library.RippleView) view);
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public final void onClick(
          android.view.View v
        ) {
          target.login();
        }
      }
    );
    ((android.widget.CompoundButton) finder.findRequiredView(source, R.id.check_visible, "method 'onChecked'"))
        .setOnCheckedChangeListener(
          new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(
              android.widget.CompoundButton button,
              boolean checked
            ) {
              // Only the checked state is passed on; the button itself is not given to the
              // fragment.
              target.onChecked(checked);
            }
          }
        );
    finder.findRequiredView(source, R.id.register_button, "method 'register'")
        .setOnClickListener(
          new android.view.View.OnClickListener() {
            @Override
            public final void onClick(
              android.view.View v
            ) {
              target.register();
            }
          }
        );
    finder.findRequiredView(source, R.id.forget_button, "method 'resetPassword'")
        .setOnClickListener(
          new android.view.View.OnClickListener() {
            @Override
            public final void onClick(
              android.view.View v
            ) {
              target.resetPassword();
            }
          }
        );
  }

  /**
   * Clears exactly the fields that inject set, and does so after the base reset.
   */
  public static void reset(sh.diqi.fadaojia.fragment.login.LoginFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mLoginMobile = null;
    target.mLoginPassword = null;
    target.mLoginButton = null;
  }
}
