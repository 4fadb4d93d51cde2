/*
 * Shows the campus popup as an image prompt sized from the popup data, or closes at once when
 * CampusManager has no popup. Tapping the image hands the popup to SchemeUtil and closes the
 * prompt; the cancel button just closes it. A progress HUD covers the image load, and a load error
 * also closes the prompt.
 */
package sh.diqi.fadaojia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.util.ParseUtil;
import sh.diqi.fadaojia.util.SchemeUtil;
import sh.diqi.fadaojia.widget.ProgressHUD;

public class PromptActivity extends Activity {
    public static final String TAG = "PromptActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Map popup = CampusManager.instance().getCampusPopup();
        if (popup == null) {
            finish();
        } else {
            setContentView(R.layout.prompt_layout);
            // Makes the status bar translucent only on the MIUI versions that the util checks for.
            if (MiuiStatusBarUtil.isMiUIV6or7()) {
                Window window = getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            showPrompt(popup);
        }
    }

    private void showPrompt(final Map popup) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // "width" is a fraction of the screen width and "ratio" is width over height. With width
        // 0.8 on a 1080-pixel screen the image is 864 wide, and a ratio of 1.2 gives a height of
        // 720.
        double imageWidth = ParseUtil.parseDouble(popup, "width") * dm.widthPixels;
        double imageRatio = ParseUtil.parseDouble(popup, "ratio");

        // The width is cast to int before the division, so the height is computed from the
        // truncated width.
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams((int)(imageWidth),
                (int)((int)imageWidth/imageRatio));
        ImageView iv = (ImageView)findViewById(R.id.img_prompt);
        iv.setLayoutParams(lp);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup map is passed whole, so SchemeUtil decides where the tap leads; the
                // prompt closes either way.
                SchemeUtil.handleItemClick(popup, PromptActivity.this);
                finish();
            }
        });

        String imageUrl = ParseUtil.parseString(popup, "image");
        // The HUD is dismissed on success, and on a load error before the activity finishes.
        final ProgressHUD dialog = ProgressHUD.show(this, "");
        Picasso.with(this).load(imageUrl).into(iv, new Callback() {
            @Override
            public void onSuccess() {
                dialog.dismiss();
            }

            @Override
            public void onError() {
                dialog.dismiss();
                finish();
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
