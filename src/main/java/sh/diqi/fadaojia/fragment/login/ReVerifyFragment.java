/*
 * Shows the mobile verification screen, where the user enters a number and a code. verify checks
 * both before passing them to the host activity through OnLoginListener.onMobileVerified. A number
 * given to newInstance is read in onCreate and pre-filled in initView. startCountDown disables the
 * request button and relabels it each second for 60 seconds, and enableRequestCode stops the
 * countdown early. onDetach cancels any running timer.
 */
package sh.diqi.fadaojia.fragment.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment;
import sh.diqi.fadaojia.util.CheckUtil;
import sh.diqi.fadaojia.widget.HistoryEditText;

public class ReVerifyFragment extends BaseFragment {

    /**
     * The countdown length in seconds; startCountDown turns it into 60000 ms.
     */
    private static final int COUNT_DOWN = 60;

    @InjectView(R.id.nav_title)
    TextView mNavTitle;
    @InjectView(R.id.verify_mobile)
    HistoryEditText mVerifyMobile;
    @InjectView(R.id.verify_code)
    EditText mVerifyCode;
    /**
     * The timer callbacks check this for null because the timer can outlive the bound view.
     */
    @InjectView(R.id.button_verify)
    Button mRequestCode;
    @InjectView(R.id.content_next)
    TextView mContentNext;

    private OnLoginListener mListener;
    /**
     * This is non-null only after a countdown has started, and both onDetach and enableRequestCode
     * cancel it and clear it.
     */
    private CountDownTimer mCountDownTimer;
    private ProgressDialog mProgressDialog;

    private String mMobile;

    @OnClick(R.id.button_verify)
    @SuppressWarnings("unused")
    public void request() {

    }

    @OnClick(R.id.button_next)
    @SuppressWarnings("unused")
    public void verify() {
        // An invalid number stops the method here.
        if (CheckUtil.isValidMobile(getActivity(), mVerifyMobile.getText())) {
            if (TextUtils.isEmpty(mVerifyCode.getText())) {
                Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isDigitsOnly(mVerifyCode.getText().toString().trim())) {
                Toast.makeText(getActivity(), "验证码格式有误", Toast.LENGTH_SHORT).show();
            } else {
                // Both fields are passed as raw text, untrimmed.
                mListener.onMobileVerified(mVerifyMobile.getText().toString(), mVerifyCode.getText().toString());
            }
        }
    }

    /**
     * The number is stored under mobile_number, which is the key onCreate reads.
     */
    public static ReVerifyFragment newInstance(String mobile) {
        ReVerifyFragment fragment = new ReVerifyFragment();
        Bundle args = new Bundle();
        args.putString("mobile_number", mobile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMobile = getArguments().getString("mobile_number");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_verify;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        super.initView(root, savedInstanceState);

        if (!TextUtils.isEmpty(mMobile)) {
            // A null or empty number leaves the field untouched.
            mVerifyMobile.setText(mMobile);
        }

        mContentNext.setText("验证手机号");
        mNavTitle.setText("验证手机号");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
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
        // Cancelling keeps the timer from ticking after the fragment has left its activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startCountDown() {
        if (mRequestCode != null) {
            // When the button is not bound, no timer starts.
            mRequestCode.setEnabled(false);
            // The timer runs 60 * 1000 = 60000 ms in total, with one tick every 1000 ms.
            mCountDownTimer = new CountDownTimer(COUNT_DOWN * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mRequestCode != null) {
                        // Integer division drops the fraction, so for example 42500 ms left shows
                        // 剩余42秒.
                        mRequestCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
                    }
                }

                @Override
                public void onFinish() {
                    if (mRequestCode != null) {
                        // When the countdown finishes, the button is usable again and shows a
                        // retry label.
                        mRequestCode.setEnabled(true);
                        mRequestCode.setText("重新获取");
                    }
                }
            };
            mCountDownTimer.start();
        }
    }

    private void enableRequestCode() {
        // Any running countdown is cancelled first so its later ticks cannot overwrite the label
        // set below.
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
