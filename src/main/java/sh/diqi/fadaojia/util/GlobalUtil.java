/*
 * Returns an id that stays the same for the install: the cached value, else the one stored in
 * Hawk, else a new random UUID that is stored so later launches reuse it.
 */
package sh.diqi.fadaojia.util;

import com.orhanobut.hawk.Hawk;

import java.util.UUID;

public class GlobalUtil {
    private static String uuidKey = "kUUID";
    private static String uuid = null;

    public static String getUUID() {
        if ((uuid == null) && ((uuid = Hawk.get(uuidKey)) == null)) {
            uuid = UUID.randomUUID().toString();
            Hawk.put(uuidKey, uuid);
        }
        return uuid;
    }
}
