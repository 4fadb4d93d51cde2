// Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework, not served).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** The stand-in has no app key or platform configuration to load. */
    public static void initSDK(Context context) {
    }
}
