/*
 * Binds the comment screen's right-hand navigation text button on top of the base fragment
 * bindings. The button goes into the target's field and its click goes to
 * onRightTextButtonClicked; reset clears the parent bindings and then that field.
 */
package sh.diqi.fadaojia.fragment.comment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class CommentFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final CommentFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView throws if the layout lacks this id; the message names the field and method
    // that need it.
    view = finder.findRequiredView(source, R.id.nav_right_text_button, "field 'mNavRightTextButton' and method 'onRightTextButtonClicked'");
    target.mNavRightTextButton = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onRightTextButtonClicked();
        }
      });
  }

  public static void reset(CommentFragment target) {
    BaseFragment$$ViewInjector.reset(target);
    // Clearing the field drops the fragment's reference to the torn-down view.
    target.mNavRightTextButton = null;
  }
}
