/*
 * Copies text to the system clipboard and confirms the copy with a short toast.
 */
package sh.diqi.fadaojia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ClipBoardUtil {

    /**
     * Puts the text on the clipboard and tells the user it was copied.
     */
    public static void setClipText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Null text is stored as an empty clip, and "text" is only the label of the clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
}
