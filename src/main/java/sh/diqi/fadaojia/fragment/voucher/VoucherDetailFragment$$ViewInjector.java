/*
 * Binds the four views of the voucher detail layout onto a VoucherDetailFragment, and clears them
 * again in reset. In both methods the base fragment's binder runs first, so inherited fields are
 * handled together with these. inject must run before the fragment reads these fields.
 */
package sh.diqi.fadaojia.fragment.voucher;

import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.NoScrollListView;

public class VoucherDetailFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VoucherDetailFragment target, Object source) {
    // Base bindings come first, so superclass fields such as the navigation title used in initView
    // are set together with this class's fields.
    BaseFragment$$ViewInjector.inject(finder, target, source);

    // Each required lookup fails with an error naming the quoted field if the layout lacks the id,
    // instead of leaving the field null.
    target.mVoucherDesc = (TextView) finder.findRequiredView(source, R.id.tv_voucher_detail_desc, "field 'mVoucherDesc'");
    target.mVoucherDate = (TextView) finder.findRequiredView(source, R.id.tv_voucher_detail_date, "field 'mVoucherDate'");
    target.mVoucherRules = (NoScrollListView) finder.findRequiredView(source, R.id.list_voucher_rules, "field 'mVoucherRules'");
    target.mVoucherUsages = (NoScrollListView) finder.findRequiredView(source, R.id.list_voucher_usages, "field 'mVoucherUsages'");
  }

  public static void reset(VoucherDetailFragment target) {
    // Mirrors inject: the base fields are cleared first, then each field bound above is set to
    // null.
    BaseFragment$$ViewInjector.reset(target);
    target.mVoucherDesc = null;
    target.mVoucherDate = null;
    target.mVoucherRules = null;
    target.mVoucherUsages = null;
  }
}
