/*
 * Wraps a single value with its own file path so that any value can be saved and loaded through
 * LocalData.
 */
package sh.diqi.fadaojia.manager;

public class GeneralTypeData<T> extends LocalData<T> {

    private final T data;
    private final String savePath;

    public GeneralTypeData(T data, String savePath) {
        this.data = data;
        this.savePath = savePath;
    }

    @Override
    public String getLocalFileName() {
        return savePath;
    }

    /**
     * Reads the stored wrapper from savePath and returns its value, ignoring this instance's data,
     * so a wrapper built with null data reads what was saved earlier; it returns null if nothing
     * is stored.
     */
    @Override
    public T load() {
        T loaded = null;
        try {
            GeneralTypeData<T> stored = (GeneralTypeData<T>) loadSelf();
            if (stored != null) {
                loaded = stored.data;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loaded;
    }
}
