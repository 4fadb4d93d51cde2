/*
 * Saves, loads and deletes Java-serialized objects in the app's private file storage, each file
 * named by a path string or by a LocalData object's file name. init must supply a Context before
 * saving or loading. All methods synchronize on the one shared instance, so reads and writes do
 * not interleave.
 */
package sh.diqi.fadaojia.manager;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileManager {
    private static FileManager instance;
    private Context context;

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Writes the whole LocalData object, with its fields, to its own file name; a null argument
     * gives false.
     */
    public synchronized boolean saveData(LocalData<?> localData) {
        return localData != null && saveData(localData, localData.getLocalFileName());
    }

    public synchronized <T> LocalData<T> loadData(LocalData<T> data) {
        return data == null ? null : (LocalData<T>)loadData(data.getLocalFileName());
    }

    public synchronized void clearData(LocalData<?> localData) {
        if (localData != null) {
            clearData(localData.getLocalFileName());
        }
    }

    /**
     * Any failure, including an unset Context or an unserializable field, is caught and reported
     * as false.
     */
    public synchronized boolean saveData(Object data, String path) {
        boolean result = false;
        try {
            // The old file is removed first, so a failed write leaves no earlier copy behind; a
            // partly written file then fails to read, and loadData returns null.
            context.deleteFile(path);
            try (FileOutputStream fos = context.openFileOutput(path, Context.MODE_PRIVATE);
                 ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                oos.writeObject(data);
            }
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the file is missing or unreadable, or when the Context is unset; the cast
     * is unchecked, so a type mismatch shows up only at the caller.
     */
    public synchronized <T> T loadData(String path) {
        T data = null;
        try (FileInputStream fis = context.openFileInput(path);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            data = (T)ois.readObject();
        } catch (Exception ex) {
            data = null;
        }
        return data;
    }

    public synchronized void clearData(String path) {
        if (context != null) {
            context.deleteFile(path);
        }
    }
}
