/*
 * Runs a phone verification screen that serves either a password reset or a new sign-up, chosen by
 * the registered flag read from the arguments in onCreate. The user asks for an SMS or voice code,
 * and a successful request starts a 60-second countdown that disables both request buttons.
 * nextStep then validates the input and either posts a reset with the code and new password, or
 * verifies the code and, on success, chains into signIn to create the account. Success stores the
 * returned map in UserManager and notifies the host activity through OnLoginListener, and every
 * API callback checks that the fragment is attached and visible before touching the UI.
 */
package sh.diqi.fadaojia.fragment.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.CheckUtil;
import sh.diqi.fadaojia.widget.HistoryEditText;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class VerifyFragment extends BaseFragment {

    /**
     * These view fields are set by the injector and become null again after its reset, which is
     * why the timer code checks mRequestCode for null.
     */
    @InjectView(R.id.verify_mobile)
    HistoryEditText mVerifyMobile;
    @InjectView(R.id.verify_code)
    EditText mVerifyCode;
    @InjectView(R.id.button_verify)
    Button mRequestCode;
    @InjectView(R.id.account_password)
    EditText mPassword;
    @InjectView(R.id.voice_button)
    TextView mVoice;

    /**
     * The same dialog is shared by nextStep and signIn, so it stays up across the chained code
     * verification and account creation and is dismissed by whichever callback ends the flow.
     */
    private ProgressHUD mProgressDialog;
    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private OnLoginListener mListener;
    /**
     * Kept so onDetach can cancel a countdown that is still running.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * The mobile number uses the literal key "mobile_number" instead of a constant, so newInstance
     * and onCreate must keep that string identical.
     */
    private static final String ARG_REGISTERED = "mobile_registered";

    private String mMobile;
    /**
     * True selects the reset flow ("reset" action, users/reset endpoint); false selects
     * registration.
     */
    private boolean hasRegistered;
    /**
     * In seconds; the timer runs 1000 * 60 = 60000 ms and ticks once per second.
     */
    private static final int COUNT_DOWN = 60;

    /**
     * Nothing is sent unless CheckUtil accepts the mobile number; the action sent follows
     * hasRegistered.
     */
    @OnClick(R.id.button_verify)
    public void verifyMobile() {
        if (CheckUtil.isValidMobile(getActivity(), mVerifyMobile.getText())) {
            // This local dialog is dismissed in both callbacks whether or not the fragment is
            // still visible, so it never outlives the request.
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mVerifyMobile.getText().toString());
            params.put("action", hasRegistered ? "reset" : "register");
            params.put("type", "sms");
            Api.call(getActivity(), "POST", "verifications/code",
                    null, params, new Api.Callback<Object>() {
                        @Override
                        public void onSuccess(Object data, String next) {
                            dialog.dismiss();
                            // The response can arrive after the fragment is detached or hidden, in
                            // which case the toast and countdown are skipped.
                            if (getActivity() != null && isVisible()) {
                                Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                                startCountDown();
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() != null && isVisible()) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * The checks run in order, and the first failure shows a toast and stops. For example, a code
     * of "12a" passes the empty check but fails the digits check, so the password is never
     * examined.
     */
    @OnClick(R.id.button_next)
    public void nextStep() {
        if (!CheckUtil.isValidMobile(getActivity(), mVerifyMobile.getText())) {
            Toast.makeText(getActivity(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mVerifyCode.getText())) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isDigitsOnly(mVerifyCode.getText().toString().trim())) {
            Toast.makeText(getActivity(), "验证码格式有误", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mPassword.getText())) {
            Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Stored in the field because in the registration branch signIn, not this method's
            // callbacks, dismisses it.
            mProgressDialog = ProgressHUD.show(getActivity(), "正在验证");

            // Reset sends the mobile number, new password and code in a single request.
            if (hasRegistered) {
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", mVerifyMobile.getText().toString());
                params.put("password", mPassword.getText().toString());
                params.put("type", "sms");
                params.put("code", mVerifyCode.getText().toString());
                Api.call(getActivity(), "POST", "users/reset", null, params, new Api.Callback<Map>() {
                    @Override
                    public void onSuccess(Map data, String next) {
                        mProgressDialog.dismiss();
                        if (getActivity() != null && isVisible()) {
                            // The user data is stored before the listener is told that login
                            // succeeded.
                            UserManager.instance().update(data);
                            Toast.makeText(getActivity(), "重置密码成功", Toast.LENGTH_SHORT).show();
                            // A non-null getActivity() means onDetach has not yet cleared
                            // mListener.
                            mListener.onLoginSuccessful();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        mProgressDialog.dismiss();
                        if (getActivity() != null && isVisible()) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // Registration first verifies the code alone; the password is sent later by
                // signIn.
                Map<String, Object> params = new HashMap<>();
                params.put("type", "sms");
                params.put("mobile", mVerifyMobile.getText().toString());
                params.put("code", mVerifyCode.getText().toString());
                params.put("action", "register");
                Api.call(getActivity(), "POST", "verifications", null, params, new Api.Callback<Map>() {
                    @Override
                    public void onSuccess(Map data, String next) {
                        // On success the dialog is left open for signIn to dismiss; if the
                        // fragment is gone, signIn is skipped, so the dialog is closed here.
                        if (getActivity() != null && isVisible()) {
                            signIn();
                        } else {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        mProgressDialog.dismiss();
                        if (getActivity() != null && isVisible()) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as verifyMobile but with type "voice". It shares startCountDown, so either request
     * locks both buttons.
     */
    @OnClick(R.id.voice_button)
    public void onVoice() {
        if (CheckUtil.isValidMobile(getActivity(), mVerifyMobile.getText())) {
            final ProgressHUD dialog = ProgressHUD.show(getActivity(), "");
            Map<String, Object> params = new HashMap<>();
            params.put("mobile", mVerifyMobile.getText().toString());
            params.put("action", hasRegistered ? "reset" : "register");
            params.put("type", "voice");
            Api.call(getActivity(), "POST", "verifications/code",
                    null, params, new Api.Callback<Object>() {
                        @Override
                        public void onSuccess(Object data, String next) {
                            dialog.dismiss();
                            if (getActivity() != null && isVisible()) {
                                Toast.makeText(getActivity(), "语音验证码已发送", Toast.LENGTH_SHORT).show();
                                startCountDown();
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            dialog.dismiss();
                            if (getActivity() != null && isVisible()) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * A checked box shows the password as plain text, and an unchecked box masks it.
     */
    @OnCheckedChanged(R.id.check_visible)
    public void onChecked(boolean isChecked) {
        if (isChecked) {
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        mPassword.postInvalidate();
        // Changing the transformation can move the cursor, so the caret is put back at the end of
        // the text. The cast holds because an EditText's text is Editable, which extends
        // Spannable.
        CharSequence s = mPassword.getText();
        if (s != null) {
            Selection.setSelection((Spannable) s, s.length());
        }
    }

    /**
     * Creates the account with the mobile number and password once the code has been verified,
     * then ends the flow by dismissing the shared progress dialog.
     */
    private void signIn() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mVerifyMobile.getText().toString());
        params.put("password", mPassword.getText().toString());
        Api.call(getActivity(), "POST", "users", null, params, new Api.Callback<Map>() {
            @Override
            public void onSuccess(Map data, String next) {
                mProgressDialog.dismiss();
                if (getActivity() != null && isVisible()) {
                    UserManager.instance().update(data);
                    Toast.makeText(getActivity(), "注册成功", Toast.LENGTH_SHORT).show();
                    mListener.onLoginSuccessful();
                }
            }

            @Override
            public void onFail(String message) {
                mProgressDialog.dismiss();
                if (getActivity() != null && isVisible()) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both values go into the arguments bundle so they can be restored by onCreate when the
     * fragment is recreated.
     */
    public static VerifyFragment newInstance(String mobileNumber, boolean hasRegistered) {
        VerifyFragment fragment = new VerifyFragment();
        Bundle args = new Bundle();
        args.putString("mobile_number", mobileNumber);
        args.putBoolean(ARG_REGISTERED, hasRegistered);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mMobile stays null and hasRegistered stays false, which selects the
        // registration flow.
        if (getArguments() != null) {
            mMobile = getArguments().getString("mobile_number");
            hasRegistered = getArguments().getBoolean(ARG_REGISTERED, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The mobile field is prefilled only when a number was passed in; the title from the base
        // class reflects the chosen flow.
        if (!TextUtils.isEmpty(mMobile)) {
            mVerifyMobile.setText(mMobile);
        }
        if (hasRegistered) {
            mNavTitle.setText("重置密码");
        } else {
            mNavTitle.setText("注册");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnLoginListener. The cast failure is rethrown with
            // a message that names the activity.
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

        // Cancelling here stops ticks from updating a fragment that has been detached.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Skipped when the views are unbound. Each tick shows the whole seconds left by integer
     * division, so 59500 ms shows 59.
     */
    private void startCountDown() {
        if (mRequestCode != null) {
            mRequestCode.setEnabled(false);
            mVoice.setEnabled(false);
            mCountDownTimer = new CountDownTimer(1000 * COUNT_DOWN, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mRequestCode != null) {
                        mRequestCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
                    }
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, both buttons are re-enabled and the verify button
                    // shows a retry label.
                    if (mRequestCode != null) {
                        mRequestCode.setEnabled(true);
                        mVoice.setEnabled(true);
                        mRequestCode.setText("重新获取");
                    }
                }
            };
            mCountDownTimer.start();
        }
    }

    private void enableRequestCode() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        if (mRequestCode != null) {
            mRequestCode.setEnabled(true);
            mRequestCode.setText("重新获取");
        }
    }
}
