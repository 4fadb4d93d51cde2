/*
 * Shows the screen where a password is set for a mobile number, either to register or to change
 * the password. newInstance stores the number and a verification code in the arguments, onCreate
 * reads them back, and initView shows the number and chooses the titles. No code means
 * registration, and a code means a password change. The visibility checkbox toggles masking, the
 * confirm button checks that the password is not empty, and the back button pops the fragment.
 */
package sh.diqi.fadaojia.fragment.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;

public class PasswordFragment extends BaseFragment {

    /**
     * This is the key for the code, while the number uses the literal mobile_number key that the
     * other login fragments also use.
     */
    private static final String ARG_CODE = "verify_code";

    /**
     * This field hides the inherited mNavTitle; the view injector binds this one, and initView
     * sets its text.
     */
    @InjectView(R.id.nav_title)
    TextView mNavTitle;
    @InjectView(R.id.account_mobile)
    TextView mAccountMobile;
    @InjectView(R.id.account_password)
    EditText mAccountPassword;
    @InjectView(R.id.confirm_content)
    TextView mConfirmContent;

    private String mMobile;
    private String mCode;

    /**
     * The host activity from onAttach; it is null after onDetach.
     */
    private OnLoginListener mListener;

    @OnClick(R.id.nav_back_button)
    void onBackButtonClicked() {
        // popFragment comes from BaseFragment.
        popFragment();
    }

    @OnCheckedChanged(R.id.check_visible)
    @SuppressWarnings("unused")
    public void onChecked(boolean checked) {
        if (checked) {
            mAccountPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mAccountPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        mAccountPassword.postInvalidate();
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = mAccountPassword.getText();
        if (charSequence != null) {
            Selection.setSelection((Spannable) charSequence, charSequence.length());
        }
    }

    @OnClick(R.id.button_confirm)
    @SuppressWarnings("unused")
    public void confirm() {
        // This method only checks that the password is non-empty, showing a toast when it is
        // empty.
        if (TextUtils.isEmpty(mAccountPassword.getText())) {
            Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null or empty code later selects the registration titles in initView.
     */
    public static PasswordFragment newInstance(String mobile, String code) {
        PasswordFragment fragment = new PasswordFragment();
        Bundle args = new Bundle();
        args.putString("mobile_number", mobile);
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMobile = getArguments().getString("mobile_number");
            mCode = getArguments().getString(ARG_CODE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_password;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);

        if (!TextUtils.isEmpty(mMobile)) {
            // The number is shown after a label, and nothing is set when the number is empty.
            mAccountMobile.setText("当前账号：" + mMobile);
        }

        // TextUtils.isEmpty treats null and "" alike, so for example newInstance(m, null) sets
        // both the button text and the title to 注册.
        if (TextUtils.isEmpty(mCode)) {
            mConfirmContent.setText("注册");
            mNavTitle.setText("注册");
        } else {
            mConfirmContent.setText("修改密码");
            mNavTitle.setText("修改密码");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This is the same attach-time check the other login fragments make.
            mListener = (OnLoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
