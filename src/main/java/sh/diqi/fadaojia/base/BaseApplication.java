/*
 * Extends the app setup with a static handle to the running application and starts LocationManager
 * with the application context.
 */
package sh.diqi.fadaojia.base;

import sh.diqi.fadaojia.app.AppApplication;
import sh.diqi.fadaojia.manager.LocationManager;

public class BaseApplication extends AppApplication {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set after super.onCreate, so getInstance returns null before this point.
        instance = this;

        LocationManager.instance().init(this.getApplicationContext());
        LocationManager.instance().start();
    }
}
