/*
 * Binds the address-edit screen's views onto an AddressDetailFragment and connects its two
 * navigation buttons. The right text button becomes mSaveButton and also triggers
 * onSaveButtonClicked, and the back button calls onBackButtonClicked. inject runs the base
 * fragment's binding first. reset mirrors it and nulls all six fields inject set, but the click
 * listeners stay attached to the views.
 */
package sh.diqi.fadaojia.fragment.address;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class AddressDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddressDetailFragment target, Object source) {
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = (EditText) view;
    view = finder.findRequiredView(source, R.id.mobile, "field 'mMobile'");
    target.mMobile = (EditText) view;
    view = finder.findRequiredView(source, R.id.campus, "field 'mCampus'");
    target.mCampus = (TextView) view;
    view = finder.findRequiredView(source, R.id.address, "field 'mDetail'");
    target.mDetail = (TextView) view;
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    // One lookup serves both the field and the click listener, so a layout without this id fails
    // once for both.
    view = finder.findRequiredView(source, R.id.nav_right_text_button, "field 'mSaveButton' and method 'onSaveButtonClicked'");
    target.mSaveButton = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.onSaveButtonClicked();
        }
      });
    // The back button is looked up but not stored in a field, so reset has nothing of its own to
    // clear for it.
    view = finder.findRequiredView(source, R.id.nav_back_button, "method 'onBackButtonClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          android.view.View p0
        ) {
          target.onBackButtonClicked();
        }
      });
  }

  public static void reset(AddressDetailFragment target) {
    BaseFragment$$ViewInjector.reset(target);

    target.mName = null;
    target.mMobile = null;
    target.mCampus = null;
    target.mDetail = null;
    target.mTitle = null;
    target.mSaveButton = null;
  }
}
