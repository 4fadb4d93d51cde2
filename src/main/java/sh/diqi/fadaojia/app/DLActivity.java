package sh.diqi.fadaojia.app;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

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
}
