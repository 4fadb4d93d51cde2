// Stand-in for Hawk 1.x (com.orhanobut:hawk, not served with this API): a key-value store over SharedPreferences.
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each value is kept as text with a prefix naming how it was written: "java:" for a Serializable
 * value (Java serialization in Base64, so Strings, numbers, booleans, Maps and Lists come back with
 * the same classes), "json:" for any other value (JSON, read back as Maps, Lists, Strings, Booleans
 * and Long/Double numbers). Storing null removes the key.
 */
public final class Hawk {

    private static final String TAG = "Hawk";
    private static final String JAVA = "java:";
    private static final String JSON = "json:";
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).serializeNulls().create();

    private static SharedPreferences sPrefs;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static void setStorage(Storage storage) {
        sPrefs = storage.prefs;
    }

    public static <T> boolean put(String key, T value) {
        return chain().put(key, value).commit();
    }

    public static <T> T get(String key) {
        return get(key, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String text = prefs().getString(key, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            return (T) decode(text);
        } catch (IOException | ClassNotFoundException | RuntimeException e) {
            Log.w(TAG, "unreadable value for " + key, e);
            return defaultValue;
        }
    }

    public static boolean remove(String... keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        return editor.commit();
    }

    public static Chain chain() {
        return new Chain();
    }

    /** Collects several puts and writes them in one commit. */
    public static final class Chain {
        private final Map<String, String> mValues = new LinkedHashMap<>();

        Chain() {
        }

        public <T> Chain put(String key, T value) {
            if (key == null) {
                throw new NullPointerException("Hawk key must not be null");
            }
            mValues.put(key, value == null ? null : encode(value));
            return this;
        }

        public boolean commit() {
            SharedPreferences.Editor editor = prefs().edit();
            for (Map.Entry<String, String> entry : mValues.entrySet()) {
                if (entry.getValue() == null) {
                    editor.remove(entry.getKey());
                } else {
                    editor.putString(entry.getKey(), entry.getValue());
                }
            }
            return editor.commit();
        }
    }

    private static SharedPreferences prefs() {
        if (sPrefs == null) {
            throw new IllegalStateException("Hawk is not built: call Hawk.init(context)...build() first");
        }
        return sPrefs;
    }

    private static String encode(Object value) {
        if (value instanceof Serializable) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                return JAVA + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (IOException e) {
                // something inside is not Serializable: fall back to JSON
            }
        }
        return JSON + GSON.toJson(value);
    }

    private static Object decode(String text) throws IOException, ClassNotFoundException {
        if (text.startsWith(JAVA)) {
            byte[] bytes = Base64.decode(text.substring(JAVA.length()), Base64.NO_WRAP);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        }
        if (text.startsWith(JSON)) {
            // A value that was not Serializable comes back as Maps, Lists and plain values, not as
            // its own class. The published Hawk rebuilds the original class from the class names
            // it stores.
            return GSON.fromJson(text.substring(JSON.length()), Object.class);
        }
        throw new IOException("unknown format");
    }
}
