/*
 * Builds a dialog in the HUD style and records its activity as owner when it is given one. dismiss
 * uses that owner to skip a destroyed screen. show sets the content, the message and the cancel
 * rules, then displays the dialog.
 */
package sh.diqi.fadaojia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import sh.diqi.fadaojia.R;

/**
 * Small floating dialog with a spinner and an optional line of text, shown while a request runs.
 * The caller keeps the returned dialog and dismisses it when the request ends.
 */
public class ProgressHUD extends Dialog {

    public ProgressHUD(Context context) {
        super(context, R.style.widget_ProgressHUD);
        // Only an Activity context gets an owner, and with any other context dismiss always goes
        // through.
        if (context instanceof Activity)
            setOwnerActivity((Activity) context);
    }

    /**
     * Takes the HUD down, also when the request ends after its screen was hidden or left. A
     * destroyed activity has taken its windows down already, and removing this one again would
     * throw, so then it does nothing.
     */
    @Override
    public void dismiss() {
        if (getOwnerActivity() == null || !getOwnerActivity().isDestroyed())
            super.dismiss();
    }

    /**
     * Shows the HUD at once and returns it. An empty message shows the spinner alone. Back cancels
     * it; a touch outside does not.
     */
    public static ProgressHUD show(Context context, CharSequence message) {
        ProgressHUD dialog = new ProgressHUD(context);
        // The content must be set first, because findViewById looks inside the dialog's content.
        dialog.setContentView(R.layout.widget_progress_hud);
        TextView text = (TextView) dialog.findViewById(R.id.widget_hud_message);
        text.setText(message);
        // Null and empty messages both hide the text line.
        text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
