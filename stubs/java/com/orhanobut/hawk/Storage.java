// Stand-in for Hawk 1.x's storage type (com.orhanobut:hawk, not served with this API): the SharedPreferences file Hawk writes to.
package com.orhanobut.hawk;

import android.content.SharedPreferences;

/**
 * This stub uses a final class holding the SharedPreferences, unlike Hawk's Storage interface, so
 * no other storage can be plugged in.
 */
public final class Storage {
    final SharedPreferences prefs;

    Storage(SharedPreferences prefs) {
        this.prefs = prefs;
    }
}
