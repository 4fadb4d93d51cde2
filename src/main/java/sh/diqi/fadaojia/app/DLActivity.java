/*
 * Base activity that uses the base context's resources instead of appcompat's wrapper, and copies
 * titles onto a nav_title text view in the screen's own layout.
 */
package sh.diqi.fadaojia.app;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import sh.diqi.fadaojia.R;

/**
 * Base of the stand-alone tool screens (web, image, crop, edit).
 */
public abstract class DLActivity extends AppCompatActivity {

    @Override
    public Resources getResources() {
        // appcompat 23.2.1's TintResources adds nothing on API 21+ and breaks class-loaded
        // framework drawables under Robolectric.
        return getBaseContext() != null ? getBaseContext().getResources() : super.getResources();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // These screens hide the action bar and draw their own bar, so a title goes to nav_title.
        View navTitle = findViewById(R.id.nav_title);
        // Only a non-empty title is copied, so setTitle(null) or "" leaves the old bar text in
        // place. Layouts without a nav_title TextView get only the framework title.
        if (navTitle instanceof TextView && !TextUtils.isEmpty(title)) {
            ((TextView) navTitle).setText(title);
        }
    }
}
