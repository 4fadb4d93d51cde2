/*
 * Lists the user's vouchers, either usable ones or no-longer-usable ones, depending on a flag read
 * from the arguments. getListData(from, limit) asks the "coupons" endpoint for one page and passes
 * the parsed Vouchers to dataFetched, and getAdapter renders each Voucher with TicketViewHolder.
 * In valid mode the nav button starts VoucherActivity with the flag set to false. Tapping a
 * status-0 voucher that has extra data pushes VoucherDetailFragment.
 */
package sh.diqi.fadaojia.fragment.voucher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.VoucherActivity;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.data.cart.Voucher;
import sh.diqi.fadaojia.fragment.BaseListFragment;
import sh.diqi.fadaojia.util.FormatUtil;
import sh.diqi.fadaojia.util.TimeUtil;
import sh.diqi.fadaojia.util.UiUtil;

import uk.co.ribot.easyadapter.EasyAdapter;
import uk.co.ribot.easyadapter.ItemViewHolder;
import uk.co.ribot.easyadapter.PositionInfo;
import uk.co.ribot.easyadapter.annotations.LayoutId;
import uk.co.ribot.easyadapter.annotations.ViewId;

/**
 * 缩写 Ticket 表示现金卷
 */
public class VoucherListFragment extends BaseListFragment<Voucher> {
	/**
	 * The same key names the fragment argument and the Intent extra sent in
	 * onNavRightButtonClicked.
	 */
	private static final String ARG_VALID = "voucher_valid";
	/**
	 * Stays true when there are no arguments or the key is absent, because the getBoolean default
	 * is also true.
	 */
	private boolean isValid = true;

	@InjectView(R.id.nav_right_text_button) TextView mNavRightButton;
	public static VoucherListFragment newInstance(boolean valid) {
		VoucherListFragment fragment = new VoucherListFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_VALID, valid);
		fragment.setArguments(args);
		return fragment;
	}

	@OnClick(R.id.nav_right_text_button) void onNavRightButtonClicked() {
		Intent intent = new Intent(getActivity(), VoucherActivity.class);
		// Always false, so the started screen is asked for the no-longer-valid list.
		intent.putExtra(ARG_VALID, false);
		startActivity(intent);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments()!=null) {
			isValid = getArguments().getBoolean(ARG_VALID, true);
		}

	}

	@Override protected void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);
		// Only valid mode sets the right button's text and makes it visible. In the other mode it
		// keeps whatever visibility the layout gives it.
		if(isValid) {
			mNavTitle.setText("我的现金券");
			mNavRightButton.setText("已失效");
			mNavRightButton.setVisibility(View.VISIBLE);
		}else {
			mNavTitle.setText("已失效现金券");
		}

		mListContainer.setBackgroundColor(getResources().getColor(R.color.color_eee));
		// setPadding takes raw pixels, so this is 15 px on the bottom edge only.
		int padding = 15;
		mListContent.setPadding(0, 0, 0, padding);

		configureEmptyView();
	}

	private void configureEmptyView() {
		// The type check guards the cast. If the empty view is not a TextView, its text and icon
		// are left as they were.
		if (mListEmpty instanceof TextView) {
			TextView emptyTv = (TextView) mListEmpty;
			emptyTv.setText("您还没有现金券哦~");
			emptyTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.common_error, 0, 0);
		}
	}

	@Override protected String getEmptyHint() {
		return super.getEmptyHint();
	}

	@Override protected EasyAdapter<Voucher> getAdapter(List<Voucher> list) {
		return new EasyAdapter<>(getActivity(), TicketViewHolder.class, list);
	}


	/**
	 * Uses the same condition (status 0 and non-null extra) that TicketViewHolder uses to add the
	 * details suffix, so only rows that show the suffix respond to taps.
	 */
	@Override protected void onItemClicked(Voucher ticket) {
		if(ticket.getStatus() == 0 && ticket.getExtra()!=null) {
			pushFragment(VoucherDetailFragment.newInstance(ticket));
		}
	}

	@Override protected void getListData(final int from, int limit) {

		Map<String, Object> params = new HashMap<>();
		// Valid mode requests status "0"; otherwise the other filter string is sent unchanged.
		params.put("status", isValid?"0":"(0:)");
		params.put("offset", from);
		params.put("limit", limit);
		Api.call(getActivity(), "GET", "coupons", params, null, new Api.Callback<List<Map>>() {
			@Override public void onSuccess(List<Map> data, String next) {
				// Results that arrive after the fragment has lost its activity or is hidden are
				// dropped, so no views are touched.
				if (getActivity() == null || !isVisible()) {
					return;
				}
				// The error view is hidden on every success, while mListEmpty below is the "no
				// vouchers" hint.
				mEmptyView.setVisibility(View.INVISIBLE);
				List<Voucher> tickets = Voucher.parse(data);
				dataFetched(tickets);
				// The hint shows only when the first page (from == 0) leaves the adapter with zero
				// rows. For example, a later page with from = 20 that returns nothing hides it and
				// keeps the existing rows.
				if (!(from == 0 && getAdapter().getCount() == 0)) {
					mListEmpty.setVisibility(View.INVISIBLE);
				} else {
					mListEmpty.setVisibility(View.VISIBLE);
				}
			}

			@Override public void onFail(String msg) {
				if (getActivity() == null || !isVisible()) {
					return;
				}
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				// On failure no data reaches dataFetched, so loading is ended explicitly here.
				finishLoading();
				// The error view appears only after a failed first load with no rows, and only
				// while the hint is not visible, so the two empty states never show together.
				if (from == 0 && getAdapter().getCount() == 0 && (mListEmpty.getVisibility()==View.INVISIBLE||mListEmpty.getVisibility()==View.GONE)) {
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
		
		});
	}

	@LayoutId(R.layout.item_list_voucher)
	public static class TicketViewHolder extends ItemViewHolder<Voucher> {

		@ViewId(R.id.voucher_title) TextView mVoucherTitle;
		@ViewId(R.id.voucher_code) TextView mVoucherCode;
		@ViewId(R.id.voucher_description) TextView mVoucherDescription;
		@ViewId(R.id.voucher_name) TextView mVoucherName;
		@ViewId(R.id.voucher_validity) TextView mVoucherValidity;
		@ViewId(R.id.img_status) ImageView mStatus;
		@ViewId(R.id.voucher_value) TextView mVoucherValue;

		public TicketViewHolder(View view, Voucher voucher) {
			super(view, voucher);
		}

		public TicketViewHolder(View view) {
			super(view);
		}
		/**
		 * Status 0 gets orange text. Statuses 1, 2 and 3 get grey text plus the consumed, expired
		 * or invalid drawable. Any other value changes neither colours nor image.
		 */
		@Override public void onSetValues(Voucher item, PositionInfo positionInfo) {
			// The numeric value goes into the name view, formatted through FormatUtil.parseDouble.
			mVoucherName.setText(FormatUtil.parseDouble(item.getValue()));
			if(item.getStatus() == 0) {
				mVoucherName.setTextColor(getContext().getResources().getColor(R.color.color_orange));
				mVoucherTitle.setTextColor(getContext().getResources().getColor(R.color.color_orange));
				mVoucherValue.setTextColor(getContext().getResources().getColor(R.color.color_orange));
			}else if(1==item.getStatus()) {
				mStatus.setImageResource(R.drawable.voucher_consumed);
				mVoucherName.setTextColor(getContext().getResources().getColor(R.color.color_999));
				mVoucherTitle.setTextColor(getContext().getResources().getColor(R.color.color_999));
				mVoucherValue.setTextColor(getContext().getResources().getColor(R.color.color_999));
			}else if(2==item.getStatus()) {
				mStatus.setImageResource(R.drawable.voucher_expired);
				mVoucherName.setTextColor(getContext().getResources().getColor(R.color.color_999));
				mVoucherTitle.setTextColor(getContext().getResources().getColor(R.color.color_999));
				mVoucherValue.setTextColor(getContext().getResources().getColor(R.color.color_999));
			}else if(3==item.getStatus()) {
				mStatus.setImageResource(R.drawable.voucher_invalid);
				mVoucherName.setTextColor(getContext().getResources().getColor(R.color.color_999));
				mVoucherTitle.setTextColor(getContext().getResources().getColor(R.color.color_999));
				mVoucherValue.setTextColor(getContext().getResources().getColor(R.color.color_999));
			}
			String description = item.getDesc();
			// The suffix is added only under the condition onItemClicked checks. getStyledString
			// receives the full text and the suffix, with the font_address colour.
			if (item.getExtra()!=null && item.getStatus() == 0) {
				mVoucherDescription.setText(UiUtil.getStyledString(getView().getResources().getColor(R.color.font_address), description+" [查看详情]", " [查看详情]"));
			}else {
				mVoucherDescription.setText(description);
			}
			mVoucherCode.setText("券号：" + item.getSerial());

			String startTime = TimeUtil.format(item.getStartTime(), "yyyy/MM/dd");
			String endTime = TimeUtil.format(item.getEndTime(), "yyyy/MM/dd");
			mVoucherValidity.setText("有效期："+startTime + " ~ " + endTime);
		}
	}

}
