/*
 * Full-screen notice that shows the string passed under CONTENT and closes when its close button
 * is tapped. onCreate sets the layout and then binds the views, and the text field can be written
 * only after binding. When MiuiStatusBarUtil.isMiUIV6or7() reports true, the status bar is made
 * translucent and its text colour is switched through the same helper.
 */
package sh.diqi.fadaojia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;

public class BulletinActivity extends Activity {

    public static final String CONTENT = "content";

    @InjectView(R.id.text)
    TextView text;

    @OnClick(R.id.closeBtn)
    public void onCloseBtnClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bulletin);
        ButterKnife.inject(this);

        final String content = getIntent().getStringExtra(CONTENT);

        if (MiuiStatusBarUtil.isMiUIV6or7()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            MiuiStatusBarUtil.setStatusBarTextColor(this, true);
        }

        text.setText(content);
    }
}
