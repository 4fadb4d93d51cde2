/*
 * Runs the login screen, where the user enters a mobile number and password, may toggle password
 * visibility, and taps login. Login validates the input, saves the number to the field's history,
 * disables the button, shows a progress HUD and sends a PUT to users/login through Api. On success
 * the returned map updates UserManager and the host activity is told; the host is held as
 * OnLoginListener from onAttach until onDetach. The register and forgot-password buttons hand the
 * typed number to the same listener. An optional number from newInstance is read in onCreate and
 * filled into the field in initView.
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
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.andexert.library.RippleView;

import java.util.HashMap;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.CheckUtil;
import sh.diqi.fadaojia.widget.HistoryEditText;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class LoginFragment extends BaseFragment {

    /**
     * The view injector sets these fields and its reset sets them back to null, which is why the
     * callbacks check mLoginButton for null.
     */
    @InjectView(R.id.login_mobile)
    HistoryEditText mLoginMobile;
    @InjectView(R.id.login_password)
    EditText mLoginPassword;
    @InjectView(R.id.login_button)
    RippleView mLoginButton;

    /**
     * The pre-filled number from the arguments; it is null when none was passed or when there are
     * no arguments.
     */
    private String mMobile;
    /**
     * The host activity, cast in onAttach; it is null after onDetach.
     */
    private OnLoginListener mListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @OnCheckedChanged(R.id.check_visible)
    @SuppressWarnings("unused")
    public void onChecked(boolean checked) {
        if (checked) {
            mLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // postInvalidate asks the field to redraw with the new transformation.
        mLoginPassword.postInvalidate();
        // 切换后将EditText光标置于末尾
        CharSequence charSequence = mLoginPassword.getText();
        if (charSequence != null) {
            Selection.setSelection((Spannable) charSequence, charSequence.length());
        }
    }

    @OnClick(R.id.login_button)
    @SuppressWarnings("unused")
    public void login() {
        // When CheckUtil returns false, this method does nothing further.
        if (CheckUtil.isValidMobile(getActivity(), mLoginMobile.getText())) {
            if (TextUtils.isEmpty(mLoginPassword.getText())) {
                Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // 保存输入的手机号码
                mLoginMobile.updateHistory();

                // 更新UI
                mLoginButton.setEnabled(false);
                // Both callbacks dismiss the HUD before any other step, so it closes even when the
                // fragment is gone.
                final ProgressHUD progressDialog = ProgressHUD.show(getActivity(), "正在登录");

                // API请求
                Map<String, Object> params = new HashMap<>();
                // Both values are sent as strings under the keys mobile and password.
                params.put("mobile", mLoginMobile.getText().toString());
                params.put("password", mLoginPassword.getText().toString());
                // The raw Map delivered on success is handed straight to UserManager.update.
                Api.call(getActivity(), "PUT", "users/login", null, params, new Api.Callback<Map>() {

                    @Override
                    public void onSuccess(Map data, String next) {
                        final Activity activity = getActivity();
                        progressDialog.dismiss();
                        // Does nothing more once the fragment is detached. A fragment that another
                        // screen hides still keeps the login and tells the listener; its views may
                        // be gone by then.
                        if (activity == null) {
                            return;
                        }

                        // The button was disabled before the request so a second tap could not
                        // send another login. It is re-enabled only if the view is still bound,
                        // because reset sets the field to null.
                        if (mLoginButton != null) {
                            mLoginButton.setEnabled(true);
                        }

                        UserManager.instance().update(data);
                        Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                        // The host decides what follows a successful login; this fragment only
                        // reports it.
                        mListener.onLoginSuccessful();
                    }

                    @Override
                    public void onFail(String result) {
                        final Activity activity = getActivity();
                        progressDialog.dismiss();
                        // Unlike success, a failure is dropped when the fragment is not visible,
                        // so no toast shows over another screen.
                        if (activity == null || !isVisible()) {
                            return;
                        }

                        if (mLoginButton != null) {
                            mLoginButton.setEnabled(true);
                        }

                        // The failure text from Api is shown unchanged.
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    @OnClick(R.id.register_button)
    @SuppressWarnings("unused")
    public void register() {
        // Passes null instead of an empty string when the field is blank, and false marks the
        // registration path.
        mListener.onVerifyClicked(TextUtils.isEmpty(mLoginMobile.getText()) ? null : mLoginMobile.getText().toString(), false);
    }

    @OnClick(R.id.forget_button)
    @SuppressWarnings("unused")
    public void resetPassword() {
        // Same as register, but true marks the forgotten-password path.
        mListener.onVerifyClicked(TextUtils.isEmpty(mLoginMobile.getText()) ? null : mLoginMobile.getText().toString(), true);
    }

    /**
     * The number is stored under mobile_number, which is the key onCreate reads back.
     */
    public static LoginFragment newInstance(String mobile) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("mobile_number", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OnLoginListener fails here at attach time, with a
            // message naming the activity, rather than at first use.
            mListener = (OnLoginListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the activity be released once the fragment leaves it.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMobile = getArguments().getString("mobile_number");
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);

        // A null or empty number leaves the field untouched.
        if (!TextUtils.isEmpty(mMobile)) {
            mLoginMobile.setText(mMobile);
        }

        // mNavTitle is not declared in this class; it is inherited.
        mNavTitle.setText("登录");
    }
}
