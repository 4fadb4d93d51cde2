// Stand-in for Hawk 1.x's HawkBuilder (com.orhanobut:hawk, not served with this API).
package com.orhanobut.hawk;

import android.content.Context;

public final class HawkBuilder {

    /** Values are stored as they are; this stand-in encrypts nothing. */
    public enum EncryptionMethod {
        NO_ENCRYPTION
    }

    private final Context mContext;
    private Storage mStorage;

    HawkBuilder(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public HawkBuilder setEncryptionMethod(EncryptionMethod method) {
        return this;
    }

    public HawkBuilder setStorage(Storage storage) {
        mStorage = storage;
        return this;
    }

    public static Storage newSharedPrefStorage(Context context) {
        return new Storage(context.getSharedPreferences("Hawk", Context.MODE_PRIVATE));
    }

    public void build() {
        Hawk.setStorage(mStorage != null ? mStorage : newSharedPrefStorage(mContext));
    }
}
