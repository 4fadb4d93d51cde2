/*
 * Reads the app's own version name from the package manager.
 */
package sh.diqi.fadaojia.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtil {

    /**
     * The app's versionName, or null when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            // Looks up the app's own package with no flags, and the only failure caught is the
            // package name not being found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
