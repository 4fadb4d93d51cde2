/*
 * Binds MainPersonalFragment's layout to its fields and click handlers. inject looks up each view
 * by id in source through the ButterKnife Finder, stores the views the fragment keeps as fields,
 * and attaches listeners that forward clicks to fragment methods. reset clears those stored fields
 * again. inject has to run after the fragment's view exists and before any field is read, and
 * reset is its counterpart once those views are released. Both call BaseFragment$$ViewInjector
 * first, so the inherited bindings follow the same lifecycle.
 */
package sh.diqi.fadaojia.fragment.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;

public class MainPersonalFragment$$ViewInjector {
  /**
   * Every lookup goes through findRequiredView, so an id missing from source stops the binding
   * with an error that carries the quoted field or method description. Failures surface in the
   * order the lookups are written.
   */
  public static void inject(ButterKnife.Finder finder, final MainPersonalFragment target, Object source) {
    // Parent bindings run first, so fields declared on the base class are set before any of this
    // fragment's own fields.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.login_container, "field 'mLoginContainer'");
    target.mLoginContainer = view;
    view = finder.findRequiredView(source, R.id.info_container, "field 'mInfoContainer'");
    target.mInfoContainer = view;
    view = finder.findRequiredView(source, R.id.personal_name, "field 'mName'");
    // Views kept as TextView are cast directly. A layout that puts another view type under these
    // ids fails here with a ClassCastException instead of later, when the field is used.
    target.mName = (TextView)view;
    view = finder.findRequiredView(source, R.id.badge1, "field 'mBadge1'");
    target.mBadge1 = (TextView)view;
    view = finder.findRequiredView(source, R.id.badge2, "field 'mBadge2'");
    target.mBadge2 = (TextView)view;
    view = finder.findRequiredView(source, R.id.badge3, "field 'mBadge3'");
    target.mBadge3 = (TextView)view;
    view = finder.findRequiredView(source, R.id.badge4, "field 'mBadge4'");
    target.mBadge4 = (TextView)view;
    view = finder.findRequiredView(source, R.id.voucher, "field 'mVoucher'");
    target.mVoucher = (TextView)view;
    view = finder.findRequiredView(source, R.id.voucher_hint, "field 'mVoucherHint'");
    target.mVoucherHint = (TextView)view;
    view = finder.findRequiredView(source, R.id.about_detail, "field 'mAboutDetail'");
    target.mAboutDetail = (TextView)view;
    // The logout view is the only one that is both stored as a field and wired to a click handler,
    // which is why its description names a field and a method.
    view = finder.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'logout'");
    target.mLogout = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.logout();
        }
      });
    // From here on, views are only wired and never stored. Each listener passes the clicked view
    // through so the shared handler can switch on its id; here login and address both reach
    // onPersonalHeaderClicked.
    view = finder.findRequiredView(source, R.id.login, "method 'onPersonalHeaderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onPersonalHeaderClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.address, "method 'onPersonalHeaderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onPersonalHeaderClicked(p0);
        }
      });
    // The overall orders container and the four status rows share onOrderClicked, which maps each
    // id to an order status extra.
    view = finder.findRequiredView(source, R.id.orders_container, "method 'onOrderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onOrderClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_status1, "method 'onOrderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onOrderClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_status2, "method 'onOrderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onOrderClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_status3, "method 'onOrderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onOrderClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.order_status4, "method 'onOrderClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onOrderClicked(p0);
        }
      });
    // The six menu rows, from voucher_container to about_container, all forward to onItemClicked.
    view = finder.findRequiredView(source, R.id.voucher_container, "method 'onItemClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.apply_container, "method 'onItemClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.service_container, "method 'onItemClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.contact_container, "method 'onItemClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share_container, "method 'onItemClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onItemClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.about_container, "method 'onItemClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public final void onClick(View p0) {
          target.onItemClicked(p0);
        }
      });
  }

  /**
   * Undoes inject for the stored fields, dropping references to the released views. Views that
   * were only given listeners were never stored, so there is nothing to clear for them.
   */
  public static void reset(MainPersonalFragment target) {
    // Base fields are reset first, in the same order inject bound them.
    BaseFragment$$ViewInjector.reset(target);
    target.mLoginContainer = null;
    target.mInfoContainer = null;
    target.mName = null;
    target.mBadge1 = null;
    target.mBadge2 = null;
    target.mBadge3 = null;
    target.mBadge4 = null;
    target.mVoucher = null;
    target.mVoucherHint = null;
    target.mAboutDetail = null;
    target.mLogout = null;
  }
}
