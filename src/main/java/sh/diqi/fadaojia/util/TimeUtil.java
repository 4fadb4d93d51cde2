/*
 * Formats epoch-millisecond and ISO-8601 time values with Joda-Time, including a relative "time
 * ago" label.
 */
package sh.diqi.fadaojia.util;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;

public class TimeUtil {

    /**
     * Timestamps in the future keep the default "刚刚" label.
     */
    public static String tillNow(long timestamp) {
        long now = System.currentTimeMillis();
        String result = "刚刚";
        if (now >= timestamp) {
            Interval since = new Interval(timestamp, now);
            Period period = since.toPeriod();
            // Checks period fields from largest to smallest: anything a day or older shows the
            // date only, otherwise the largest non-zero of hours, minutes and seconds. Example: 90
            // minutes ago gives hours 1, so "1小时前". Under one second falls to the full timestamp
            // with the 发布 suffix.
            if (period.getYears() > 0)
                result = new DateTime(timestamp).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
            else if (period.getMonths() > 0)
                result = new DateTime(timestamp).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
            else if (period.getWeeks() > 0)
                result = new DateTime(timestamp).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
            else if (period.getDays() > 0)
                result = new DateTime(timestamp).toString(DateTimeFormat.forPattern("yyyy-MM-dd"));
            else if (period.getHours() > 0)
                result = period.getHours() + "小时前";
            else if (period.getMinutes() > 0)
                result = period.getMinutes() + "分钟前";
            else if(period.getSeconds()>0)
                result = period.getSeconds() + "秒钟前";
            else
                result = new DateTime(timestamp).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss发布"));
        }
        return result;
    }

    public static String format(long timestamp) {
        return new DateTime(timestamp).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * The string is parsed by Joda's DateTime constructor, which throws on text it cannot parse;
     * the output drops seconds.
     */
    public static String format(String time) {
        return new DateTime(time).toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"));
    }

    public static String format(String time, String pattern) {
        return new DateTime(time).toString(DateTimeFormat.forPattern(pattern));
    }
}
