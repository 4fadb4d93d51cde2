/*
 * Base for objects that save themselves whole through FileManager, with one file per name.
 */
package sh.diqi.fadaojia.manager;

import java.io.Serializable;

public abstract class LocalData<T> implements Serializable {

    /**
     * Defaults to the canonical class name, so all instances of a subclass share one file and each
     * save overwrites the last.
     */
    public String getLocalFileName() {
        return this.getClass().getCanonicalName();
    }

    public void save() {
        FileManager.getInstance().saveData(this);
    }

    /**
     * Returns the deserialized object itself as T, or null on failure.
     */
    public T load() {
        T data = null;
        try {
            data = (T) loadSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void delete() {
        FileManager.getInstance().clearData(this);
    }

    Object loadSelf() {
        return FileManager.getInstance().loadData(this);
    }
}
