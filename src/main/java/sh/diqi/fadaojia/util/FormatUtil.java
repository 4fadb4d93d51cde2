/*
 * Formats numbers for display and masks part of a string with asterisks.
 */
package sh.diqi.fadaojia.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

/**
 * @Description 格式转换
 */
public class FormatUtil {

    public static String parseDouble(double d) {
        // Drops trailing zeros, keeping at most two decimals: 3.0 gives "3", 3.10 gives "3.1" and
        // 3.456 gives "3.46". parseMoney always keeps two decimals, giving "3.00".
        DecimalFormat dfs = new DecimalFormat("#0.##");
        return dfs.format(d);
    }

    public static String parseMoney(double d) {
        DecimalFormat dfs = new DecimalFormat("#0.00");
        return dfs.format(d);
    }

    /**
     * Replaces length characters starting at from, stopping at the end of the string:
     * ("abcdefghijk", 3, 4) gives "abc****hijk" and ("12345", 3, 4) gives "123**". Null or empty
     * input, or input shorter than from, is returned as is.
     */
    public static String getMaskStr(String sourceStr, int from, int length) {
        String resultStr = "";
        if (TextUtils.isEmpty(sourceStr) || sourceStr.length() < from)
            return sourceStr;

        resultStr = sourceStr.substring(0, from);
        int sourceLength = sourceStr.length();

        if (sourceLength >= (from + length))
            for (int i = 0; i < length; i++) {
                resultStr += "*";
            }
        else {
            int _length = sourceLength - from;
            for (int i = 0; i < _length; i++) {
                resultStr += "*";
            }
        }

        if (sourceLength > (from + length)) {
            resultStr += sourceStr.substring(from + length);
        }

        return resultStr;
    }
}
