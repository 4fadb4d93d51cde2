/*
 * Binds the about screen's views onto an AboutFragment. inject runs the base fragment's binding
 * first, then looks up the version label and routes clicks on the check-version view to
 * onCheckVersionClicked. reset undoes the base binding and clears the label reference so the
 * fragment keeps no stale view.
 */
package sh.diqi.fadaojia.fragment.about;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class AboutFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.check_version, "method 'onCheckVersionClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.onCheckVersionClicked();
        }
      });
  }

  public static void reset(AboutFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mVersion = null;
  }
}
