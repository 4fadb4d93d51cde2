/*
 * Named badge counters kept in one map, saved and loaded together as one object.
 */
package sh.diqi.fadaojia.data;

import java.util.HashMap;

import sh.diqi.fadaojia.manager.LocalData;

/**
 * Counters behind the small dots on the tabs (e.g. "update" = 1 when a new version is offered),
 * stored whole through LocalData.
 */
public class Badge extends LocalData<Badge> {

    private HashMap<String, Integer> badges = new HashMap<>();

    public void set(String key, int value) {
        // Setting a key again replaces its count; nothing in this class removes a key or reads a
        // count back.
        badges.put(key, value);
    }
}
