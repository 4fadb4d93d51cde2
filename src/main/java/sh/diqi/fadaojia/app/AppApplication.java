/*
 * Runs process-wide setup when the application is created: installs the crash handler, initialises
 * the file manager and the Hawk key-value store, then turns on XG push debugging and registers the
 * device for push.
 */
package sh.diqi.fadaojia.app;

import android.app.Application;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import sh.diqi.fadaojia.manager.FileManager;
import sh.diqi.fadaojia.util.CrashHandler;

public class AppApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler.getInstance(this);
        FileManager.getInstance().init(this);

        // Hawk keeps values unencrypted in SharedPreferences, and Hawk calls elsewhere rely on
        // this build having run first.
        Hawk.init(getApplicationContext())
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.NO_ENCRYPTION)
                .setStorage(HawkBuilder.newSharedPrefStorage(getApplicationContext()))
                .build();

        XGPushConfig.enableDebug(getApplicationContext(), true);
        XGPushManager.registerPush(getApplicationContext());
    }
}
