/*
 * Gives MIUI V6 and V7 devices a colored status bar. addStatusBgView makes the status bar
 * translucent, pads the content down by the status bar height, and adds a colored view of that
 * height to the content root. setStatusBgViewBgColor then picks dark or light status bar text to
 * suit that color. The MIUI check reads the system build.prop once and caches it, and the
 * dark-text flag is set through reflection on MIUI window classes. On other systems no view is
 * added and the text color is left alone.
 */
package sh.diqi.fadaojia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import sh.diqi.fadaojia.R;

public class MiuiStatusBarUtil {
    /**
     * Loaded on first use by isMiUIV6or7 and kept for the process. If loading fails it stays null,
     * and the file is read again on the next check.
     */
    private static BuildProperties buildProperties;

    public static void setStatusBgViewBgColor(Activity ctx, int color){
        View statusBgView = ctx.findViewById(R.id.status_bg_view);
        if(statusBgView != null){
            statusBgView.setBackgroundColor(color);
            // Only the light-dark nav color or white gets dark text; any other color gets light
            // text.
            if(color == ctx.getResources().getColor(R.color.nav_bar_bg_light_dark) || color == Color.WHITE){
                setStatusBarTextColor(ctx, true);
            } else {
                setStatusBarTextColor(ctx, false);
            }
        }
    }

    // 获取状态栏高度
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name and returns 0 when the
        // resource is missing.
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen","android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setStatusBarTextColor(Activity activity, boolean isDarkText) {
        if (isMiUIV6or7()) {
            Window window = activity.getWindow();
            Class clazz = window.getClass();
            // Reflection failures, such as a missing MIUI class, field or method, are swallowed,
            // so the call then does nothing.
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask: passing the flag as value sets dark
                // text, and passing 0 with the same mask clears it.
                Method setExtraFlags = clazz.getMethod("setExtraFlags",
                        int.class, int.class);
                // 设置或清除MIUI状态栏深色文字标志
                setExtraFlags.invoke(window, isDarkText ? darkModeFlag : 0,
                        darkModeFlag);
            } catch (Exception ignored) {
            }
        }
    }


    public static boolean isMiUIV6or7() {
        try {
            if (buildProperties == null) {
                buildProperties = new BuildProperties();
            }
            // Only the exact version names V6 and V7 count. A missing property reads as empty and
            // gives false, as does an unreadable build.prop.
            String miUiVer = buildProperties.props.getProperty("ro.miui.ui.version.name","");
            return "V6".equals(miUiVer) || "V7".equals(miUiVer);
        } catch (IOException e) {
            return false;
        }
    }

    public static void addStatusBgView(Activity activity, View contentMarginTopView, int statusBgViewBgColor){
        if(isMiUIV6or7()){
            // The translucent flag lets content draw under the status bar; the padding and the
            // added view then fill that strip.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            contentMarginTopView.setPadding(0, getStatusBarHeight(activity), 0,0);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            View statusBgView = new View(activity);
            // setStatusBgViewBgColor finds the view again by this id when recoloring it.
            statusBgView.setId(R.id.status_bg_view);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            // Added after the existing layout in the content root, so it is drawn over the padded
            // strip at the same height.
            contentView.addView(statusBgView, params);
            setStatusBgViewBgColor(activity, statusBgViewBgColor);
        }
    }

    // 读取系统build.prop，用于判断miui版本
    static class BuildProperties {
        final Properties props;
        /**
         * An IOException reaches the caller, which treats it as a non-MIUI system.
         */
        public BuildProperties() throws IOException {
            props = new Properties();
            try (FileInputStream in = new FileInputStream(new File(
                    Environment.getRootDirectory(), "build.prop"))) {
                props.load(in);
            }
        }
    }
}
