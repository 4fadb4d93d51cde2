/*
 * Routes clicks from four contact rows on the service and feedback screen to one handler, after
 * the base fragment bindings are set up. Each row gets its own listener, and each listener passes
 * the clicked view to onClicked. reset only defers to the parent, because no fields are bound.
 */
package sh.diqi.fadaojia.fragment.feedback;

import android.view.View;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class ServiceFeedbackFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final ServiceFeedbackFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.contact_container, "method 'onClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          // The clicked view is passed on so that the shared handler can switch on its id.
          target.onClicked(clickedView);
        }
      });
    // This row must exist in the layout even when the fragment hides it; hiding it with GONE keeps
    // it in the layout, so the lookup still succeeds.
    view = finder.findRequiredView(source, R.id.groupcontact_container, "method 'onClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onClicked(clickedView);
        }
      });
    // Reassigning the local view variable leaves the earlier listeners unaffected, because they
    // read only target and clickedView.
    view = finder.findRequiredView(source, R.id.phone_container, "method 'onClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.common_container, "method 'onClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onClicked(clickedView);
        }
      });
  }

  public static void reset(ServiceFeedbackFragment target) {
    BaseFragment$$ViewInjector.reset(target);
  }
}
