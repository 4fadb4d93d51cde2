/*
 * Shows one voucher's details. newInstance stores the Voucher in the arguments under "voucher",
 * onCreate reads it back into mVoucher, and initView fills in the description, a validity range
 * and two lists of strings (rules and usages). Both lists use the same row holder, which writes
 * each string into a single TextView. initView dereferences mVoucher without a check, so it relies
 * on onCreate having loaded the argument.
 */
package sh.diqi.fadaojia.fragment.voucher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.cart.Voucher;
import sh.diqi.fadaojia.util.TimeUtil;
import sh.diqi.fadaojia.widget.NoScrollListView;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

public class VoucherDetailFragment extends BaseFragment {
	/**
	 * Deserialized from the arguments in onCreate and only read afterwards, in initView.
	 */
	private Voucher mVoucher;

	@InjectView(R.id.tv_voucher_detail_desc) TextView mVoucherDesc;
	@InjectView(R.id.tv_voucher_detail_date) TextView mVoucherDate;
	@InjectView(R.id.list_voucher_rules) NoScrollListView mVoucherRules;
	@InjectView(R.id.list_voucher_usages) NoScrollListView mVoucherUsages;

	public static VoucherDetailFragment newInstance(Voucher voucher) {
		VoucherDetailFragment fragment = new VoucherDetailFragment();
		Bundle args = new Bundle();
		// The key must match the one read in onCreate, and Voucher must be Serializable to go into
		// the Bundle.
		args.putSerializable("voucher", voucher);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is not null-checked, so the fragment has to be created through newInstance.
		mVoucher = (Voucher) getArguments().getSerializable("voucher");
	}

	@Override protected int getLayoutId() {
		return R.layout.fragment_voucher_detail;
	}

	@Override protected void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);
		mNavTitle.setText("现金卷详情");

		mVoucherDesc.setText(mVoucher.getDesc());
		// Both ends use the same year/month/day pattern and are joined as "start ~ end" behind the
		// validity label.
		String startTime = TimeUtil.format(mVoucher.getStartTime(), "yyyy/MM/dd");
		String endTime = TimeUtil.format(mVoucher.getEndTime(), "yyyy/MM/dd");
		mVoucherDate.setText("有效期：" + startTime + " ~ " + endTime);


		// An empty list gets no adapter, so that list view stays empty. getRules and getUsages
		// must not return null, since size() is called directly.
		if (mVoucher.getRules().size()>0) {
			EasyAdapter<String> rulesAdapter = new EasyAdapter<>(getActivity(), VoucherDetailFragment.VoucherDescViewHolder.class);
			rulesAdapter.setItems(mVoucher.getRules());
			mVoucherRules.setAdapter(rulesAdapter);
		}

		if (mVoucher.getUsages().size()>0) {
			EasyAdapter<String> usagesAdapter = new EasyAdapter<>(getActivity(), VoucherDetailFragment.VoucherDescViewHolder.class);
			usagesAdapter.setItems(mVoucher.getUsages());
			mVoucherUsages.setAdapter(usagesAdapter);
		}
	}

	/**
	 * LayoutId names the row layout EasyAdapter inflates, and ViewId binds the TextView inside it.
	 */
	@LayoutId(R.layout.item_list_voucher_descs)
	public static class VoucherDescViewHolder extends ItemViewHolder<String> {
		@ViewId(R.id.tv_voucher_item_desc) TextView desc;
		public VoucherDescViewHolder(View view) {
			super(view);
		}

		public VoucherDescViewHolder(View view, String item) {
			super(view, item);
		}

		/**
		 * Called for each row. The position is ignored, so rows differ only in their text.
		 */
		@Override public void onSetValues(String item, PositionInfo positionInfo) {
			desc.setText(item);
		}
	}

}
