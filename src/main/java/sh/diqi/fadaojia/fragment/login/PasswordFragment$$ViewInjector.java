/*
 * Binds PasswordFragment's views from its layout. After the base binding, four fields are looked
 * up by id, and the visibility checkbox, back button and confirm button get listeners that call
 * onChecked, onBackButtonClicked and confirm. reset clears the four fields after the base reset,
 * so the fragment holds no views once its view is gone.
 */
package sh.diqi.fadaojia.fragment.login;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class PasswordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final sh.diqi.fadaojia.fragment.login.PasswordFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);
    // target is typed as PasswordFragment, so this sets the mNavTitle declared there, which hides
    // the inherited one that LoginFragment uses.
    target.mNavTitle = ((android.widget.TextView) finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitle'"));
    target.mAccountMobile = ((android.widget.TextView) finder.findRequiredView(source, R.id.account_mobile, "field 'mAccountMobile'"));
    target.mAccountPassword = ((android.widget.EditText) finder.findRequiredView(source, R.id.account_password, "field 'mAccountPassword'"));
    target.mConfirmContent = ((android.widget.TextView) finder.findRequiredView(source, R.id.confirm_content, "field 'mConfirmContent'"));
    ((android.widget.CompoundButton) finder.findRequiredView(source, R.id.check_visible, "method 'onChecked'"))
        .setOnCheckedChangeListener(
          new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(
              android.widget.CompoundButton button,
              boolean checked
            ) {
              // Only the checked state is passed on to the fragment.
              target.onChecked(checked);
            }
          }
        );
    finder.findRequiredView(source, R.id.nav_back_button, "method 'onBackButtonClicked'")
        .setOnClickListener(
          new android.view.View.OnClickListener() {
            @Override
            public final void onClick(
              android.view.View v
            ) {
              // onBackButtonClicked is package-private, and this call reaches it because both
              // classes share a package.
              target.onBackButtonClicked();
            }
          }
        );
    finder.findRequiredView(source, R.id.button_confirm, "method 'confirm'")
        .setOnClickListener(
          new android.view.View.OnClickListener() {
            @Override
            public final void onClick(
              android.view.View v
            ) {
              target.confirm();
            }
          }
        );
  }

  /**
   * Clears exactly the fields that inject set; the listeners stay on the views.
   */
  public static void reset(sh.diqi.fadaojia.fragment.login.PasswordFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    target.mNavTitle = null;
    target.mAccountMobile = null;
    target.mAccountPassword = null;
    target.mConfirmContent = null;
  }
}
