/*
 * Checks an entered phone number: it must be non-empty and, after trimming, exactly 11 characters
 * starting with "1". On failure it shows a short toast when a context is given.
 */
package sh.diqi.fadaojia.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import sh.diqi.fadaojia.R;

/*
*@Description 检测类，判断手机号码是否合法
 */
public class CheckUtil {
    public static boolean isValidMobile(Context ctx, CharSequence mobile) {
        boolean result = false;
        // An empty or null value gets its own message, separate from the malformed case. For
        // example, " 12345678901 " passes after trimming, while "2234567890" fails.
        if(TextUtils.isEmpty(mobile)) {
            if (ctx != null)
                Toast.makeText(ctx, ctx.getResources().getString(R.string.validate_mobile_empty), Toast.LENGTH_SHORT).show();
        } else if (11 == mobile.toString().trim().length() && mobile.toString().trim().startsWith("1")) {
            result = true;
        } else {
            if (ctx != null)
                Toast.makeText(ctx, ctx.getResources().getString(R.string.validate_mobile_invalid), Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
