// Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update, not served): offers the
// version code in system property umeng.update.version when it is newer than the installed one.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class UmengUpdateAgent {

    /** Setting that names the newest published version code; unset means no update. */
    private static final String VERSION_PROPERTY = "umeng.update.version";

    private static boolean sAutoPopup = true;
    private static UmengUpdateListener sListener;
    private static WeakReference<AlertDialog> sDialog = new WeakReference<>(null);
    private static WeakReference<Context> sDialogContext = new WeakReference<>(null);

    /** This stand-in makes no network request for the check, so the flag changes nothing. */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    /** Only the dialog style ({@link UpdateStatus#STYLE_DIALOG}) exists here. */
    public static void setUpdateUIStyle(int style) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        // One dialog per screen: the auto popup and the listener may both ask for it.
        AlertDialog shown = sDialog.get();
        if (shown != null && shown.isShowing() && sDialogContext.get() == context) {
            return;
        }
        // This dialog only tells the user to update from an app store and has a single dismiss
        // button, while the Umeng SDK's dialog offers to download the new version.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本（版本号 " + response.versionCode + "）已发布，请前往应用商店更新。")
                .setPositiveButton("知道了", null)
                .create();
        dialog.show();
        sDialog = new WeakReference<>(dialog);
        sDialogContext = new WeakReference<>(context);
    }

    /** The answer arrives later on the main thread, as a network check's would. */
    private static void check(final Context context) {
        final UpdateResponse response = newerVersion(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = response != null ? UpdateStatus.Yes : UpdateStatus.No;
                if (status == UpdateStatus.Yes && sAutoPopup) {
                    showUpdateDialog(context, response);
                }
                if (sListener != null) {
                    sListener.onUpdateReturned(status, response);
                }
            }
        });
    }

    private static UpdateResponse newerVersion(Context context) {
        // The published version is read from a JVM system property, not fetched from Umeng's
        // update server as the SDK does.
        String published = System.getProperty(VERSION_PROPERTY);
        if (published == null) {
            return null;
        }
        int publishedCode;
        try {
            publishedCode = Integer.parseInt(published.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        int installedCode = 0;
        try {
            installedCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed as a package: every published version is newer
        }
        return publishedCode > installedCode ? new UpdateResponse(publishedCode) : null;
    }
}
