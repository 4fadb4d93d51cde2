/*
 * Binds a VerifyFragment to its layout. inject first runs the base fragment's binding, then looks
 * up each required view in source through the ButterKnife finder. It stores five of those views
 * into the fragment's fields and attaches listeners that forward clicks and check changes to the
 * fragment's handler methods. reset clears the same five fields after the base reset, so the
 * fragment drops its view references.
 */
package sh.diqi.fadaojia.fragment.login;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.base.BaseFragment$$ViewInjector;
import sh.diqi.fadaojia.widget.HistoryEditText;

public class VerifyFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final VerifyFragment target, Object source) {
        // Inherited views are bound first, so base fields are set before this fragment's own.
        BaseFragment$$ViewInjector.inject(finder, target, source);

        View view;
        // findRequiredView fails instead of returning null when the id is absent from source, and
        // the description string is used in that failure's message.
        view = finder.findRequiredView(source, R.id.verify_mobile, "field 'mVerifyMobile'");
        target.mVerifyMobile = (HistoryEditText) view;
        view = finder.findRequiredView(source, R.id.verify_code, "field 'mVerifyCode'");
        target.mVerifyCode = (EditText) view;
        // The verify button is both stored in mRequestCode and wired to verifyMobile.
        view = finder.findRequiredView(source, R.id.button_verify, "field 'mRequestCode' and method 'verifyMobile'");
        target.mRequestCode = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View clicked) {
                target.verifyMobile();
            }
        });
        view = finder.findRequiredView(source, R.id.account_password, "field 'mPassword'");
        target.mPassword = (EditText) view;
        view = finder.findRequiredView(source, R.id.voice_button, "field 'mVoice' and method 'onVoice'");
        target.mVoice = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View clicked) {
                target.onVoice();
            }
        });
        // The visibility checkbox has no field, and only its new check state is passed on to
        // onChecked.
        view = finder.findRequiredView(source, R.id.check_visible, "method 'onChecked'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                target.onChecked(isChecked);
            }
        });
        // The next button likewise gets only a click handler and no field.
        view = finder.findRequiredView(source, R.id.button_next, "method 'nextStep'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View clicked) {
                target.nextStep();
            }
        });
    }

    /**
     * Only the fields that inject assigned are nulled; the listeners set in inject stay on their
     * views.
     */
    public static void reset(VerifyFragment target) {
        BaseFragment$$ViewInjector.reset(target);

        target.mVerifyMobile = null;
        target.mVerifyCode = null;
        target.mRequestCode = null;
        target.mPassword = null;
        target.mVoice = null;
    }
}
