// Stand-in for the Umeng update SDK's status codes (com.umeng.update, not served).
package com.umeng.update;

public class UpdateStatus {
    /** A newer version is available. */
    public static final int Yes = 0;
    /** The app is up to date. */
    public static final int No = 1;
    /** The only update UI this stand-in has: a dialog. */
    public static final int STYLE_DIALOG = 0;
}
