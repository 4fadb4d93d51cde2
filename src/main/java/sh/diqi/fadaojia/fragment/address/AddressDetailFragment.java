/*
 * Lets the user add a new delivery address or edit an existing one. newInstance stores the Address
 * in the arguments, and onCreate reads it back into mAddress. Whether mAddress is null then drives
 * the rest: initView fills the form and an edit title, or only the campus name and an add title.
 * The save click validates the form and sends a POST to addresses or a PUT to addresses/<id>. A
 * successful save pops the back stack, and a failure shows the error.
 */
package sh.diqi.fadaojia.fragment.address;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.data.address.Address;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.util.CheckUtil;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class AddressDetailFragment extends BaseFragment {
	@InjectView(R.id.name)
	EditText mName;

	@InjectView(R.id.mobile)
	EditText mMobile;

	@InjectView(R.id.campus)
	TextView mCampus;

	@InjectView(R.id.address)
	TextView mDetail;

	@InjectView(R.id.nav_title)
	TextView mTitle;

	@InjectView(R.id.nav_right_text_button)
	TextView mSaveButton;

	/**
	 * Key under which newInstance and onCreate pass the Address. Having no address here means the
	 * screen is in add mode.
	 */
	public static final String ARG_ADDRESS = "arg_address";

	Address mAddress;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_address_detail;
	}

	public static AddressDetailFragment newInstance(Address address) {
		AddressDetailFragment f = new AddressDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_ADDRESS, address);
		f.setArguments(args);
		return f;
	}

	@OnClick(R.id.nav_back_button)
	void onBackButtonClicked() {
		if (getActivity() != null
				&& getActivity().getSupportFragmentManager() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@OnClick(R.id.nav_right_text_button)
	void onSaveButtonClicked() {
		String name = mName.getEditableText().toString();
		String mobile = mMobile.getEditableText().toString();

		// a masked number was left unchanged, so send the stored original
		if (mobile.contains("*")) {
			if (mAddress == null) {
				mobile = null;
			} else {
				mobile = mAddress.getOriginMobile();
			}
		}

		String detail = mDetail.getEditableText().toString();
		// The checks run in order and only the first failure is toasted, so a blank name hides a
		// bad mobile number.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getActivity(), "请填写收货人名称", Toast.LENGTH_SHORT).show();
		} else if (!CheckUtil.isValidMobile(null, mobile)) {
			Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(detail)) {
			Toast.makeText(getActivity(), "请填写详细地址", Toast.LENGTH_SHORT).show();
		} else {
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", name);
			params.put("mobile", mobile);
			params.put("dorm", " ");
			params.put("building", " ");
			params.put("address", detail);
			final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
			// Editing an address whose object id is abc sends PUT to addresses/abc. With no
			// address, the request is a POST to addresses.
			String method = mAddress == null ? "POST" : "PUT";
			String uri = mAddress == null ? "addresses" : String.format(
					"addresses/%s", mAddress.getObjectId());
			Api.call(getActivity(), method, uri, null, params,
					new Api.Callback<Object>() {

						@Override
						public void onSuccess(Object result, String next) {
							dialog.dismiss();
							// The request can finish after the user has left. A detached or hidden
							// fragment skips the UI work, but the dialog is always dismissed
							// first.
							if (getActivity() == null || !isVisible()) {
								return;
							}
							if (getActivity().getSupportFragmentManager() != null) {
								getActivity()
										.getSupportFragmentManager()
										.popBackStack();
							}
						}

						@Override
						public void onFail(String error) {
							dialog.dismiss();
							if (getActivity() == null || !isVisible()) {
								return;
							}
							// A null error falls back to a generic submit-failed message.
							Toast.makeText(getActivity(),
									error == null ? "提交失败" : error,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mAddress = (Address) getArguments()
					.getSerializable(ARG_ADDRESS);
		}
	}

	@Override
	protected void initView(View root, Bundle savedInstanceState) {
		super.initView(root, savedInstanceState);
		mSaveButton.setText("保存");
		mSaveButton.setVisibility(View.VISIBLE);
		
		// Focusing the mobile field empties it. A saved value that still contains * therefore
		// means the shown number was never retyped.
		mMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean isFocused) {
				if(isFocused){
					mMobile.setText("");
				}
			}
		});
		
		if (mAddress != null) {
			mTitle.setText("编辑收货地址");
			mName.setText(mAddress.getName());
			// getMobile supplies the displayed number. If it contains * and is left untouched,
			// saving sends getOriginMobile instead.
			mMobile.setText(mAddress.getMobile());
			mCampus.setText(mAddress.getCampus());
			mDetail.setText(mAddress.getAddress());
		} else {
			mCampus.setText(CampusManager.instance().getCampusName());
			mTitle.setText("新增收货地址");
		}
	}
}
