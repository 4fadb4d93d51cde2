/*
 * Binds OrderResultFragment's views by resource id once the base fragment's own bindings are done.
 * It stores each view in the matching field and attaches click listeners that forward the confirm
 * and action buttons to onConfirmClicked and onShareClicked. reset undoes this by clearing the
 * same fields, after clearing the base fragment's fields.
 */
package sh.diqi.fadaojia.fragment.orderresult;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.andexert.library.RippleView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class OrderResultFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OrderResultFragment target, Object source) {
    // The base bindings run first, so fields declared in BaseFragment are set before this
    // fragment's own fields.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.result, "field 'mResult'");
    target.mResult = (TextView) view;
    view = finder.findRequiredView(source, R.id.detail, "field 'mDetail'");
    target.mDetail = (TextView) view;
    // The confirm button gets both a field and a click listener that forwards to onConfirmClicked.
    view = finder.findRequiredView(source, R.id.confirm_button, "field 'mConfirmButton' and method 'onConfirmClicked'");
    target.mConfirmButton = (RippleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onConfirmClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.confirm, "field 'mConfirm'");
    target.mConfirm = (TextView) view;
    // The action button is wired the same way as confirm, but it calls onShareClicked.
    view = finder.findRequiredView(source, R.id.action_button, "field 'mActionButton' and method 'onShareClicked'");
    target.mActionButton = (RippleView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onShareClicked(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.action, "field 'mAction'");
    target.mAction = (TextView) view;
  }

  /**
   * Clearing the fields drops the references to the old view tree once the bindings are released.
   */
  public static void reset(OrderResultFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mImage = null;
    target.mResult = null;
    target.mDetail = null;
    target.mConfirmButton = null;
    target.mConfirm = null;
    target.mActionButton = null;
    target.mAction = null;
  }
}
