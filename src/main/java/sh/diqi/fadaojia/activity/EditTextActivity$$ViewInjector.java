/*
 * Binds EditTextActivity's views by id. inject stores the tips label, the edit field and the
 * commit button in the activity and routes commit clicks to onCommitClicked, while reset clears
 * all three fields. Each lookup is required, so the description string names the field or method
 * in the failure raised when an id is absent.
 */
package sh.diqi.fadaojia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;

public class EditTextActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditTextActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tips, "field 'mTipsTextView'");
    target.mTipsTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.commit, "field 'mCommitButton' and method 'onCommitClicked'");
    target.mCommitButton = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View p0) {
          target.onCommitClicked();
        }

      });
  }

  public static void reset(EditTextActivity target) {
    target.mTipsTextView = null;
    target.mEditText = null;
    target.mCommitButton = null;
  }
}
