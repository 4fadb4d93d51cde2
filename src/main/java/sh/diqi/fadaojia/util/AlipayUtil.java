/*
 * Reads the status and result fields out of an Alipay payment result string. One regular
 * expression walks the text, and the nested PayResult keeps the last value it sees for each key.
 */
package sh.diqi.fadaojia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the Alipay payment result.
 */
public class AlipayUtil {

    /**
     * The string PayTask.pay returns, "resultStatus={9000};memo={...};result={...}", read into
     * its status and result; the memo is not kept. A missing part reads as null.
     */
    public static class PayResult {
        /**
         * Each value runs lazily to the first closing brace that is followed by another known key
         * or by the end of the text, so a value may itself hold braces, and DOTALL lets it span
         * lines. For example, "resultStatus={9000};result={a}" matches resultStatus with 9000 and
         * then result with a.
         */
        private static final Pattern PART = Pattern.compile(
                "(resultStatus|memo|result)=\\{(.*?)\\}(?=;(?:resultStatus|memo|result)=\\{|;?$)", Pattern.DOTALL);

        private String resultStatus;
        private String result;

        public PayResult(String raw) {
            if (raw == null)
                return;
            // Trimming lets trailing whitespace still reach the end anchor of the pattern.
            Matcher matcher = PART.matcher(raw.trim());
            while (matcher.find()) {
                String key = matcher.group(1);
                String value = matcher.group(2);
                // A key that appears twice keeps its last value, and memo matches are read and
                // dropped.
                if ("resultStatus".equals(key))
                    resultStatus = value;
                else if ("result".equals(key))
                    result = value;
            }
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }
}
