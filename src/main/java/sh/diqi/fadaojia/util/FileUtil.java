/*
 * Reads a text asset into one string. Any I/O failure is printed, and an empty string, or whatever
 * was read so far, is returned.
 */
package sh.diqi.fadaojia.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    public static String readAssets(Context ctx, String file) {
        String result = "";
        try {
            AssetManager am = ctx.getResources().getAssets();
            InputStream is = am.open(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so an asset with lines "a" and "b" comes
                // back as "ab".
                result += line;
            }
            reader.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
