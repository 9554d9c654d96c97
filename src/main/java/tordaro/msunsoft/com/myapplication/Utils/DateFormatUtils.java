/*
 * Converts between epoch milliseconds and the app's two text layouts, with the boolean choosing
 * the layout in both directions. A new formatter is made on every call, so no formatter is shared
 * between threads.
 */
package tordaro.msunsoft.com.myapplication.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换: "yyyy-MM-dd HH:mm" with time, "yyyy-MM-dd" without, in the device time zone.
 */
public class DateFormatUtils {

    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm";

    /**
     * 时间戳转字符串. With time the text is 16 characters, so substring(10) is " HH:mm".
     */
    public static String long2Str(long millis, boolean withTime) {
        return format(withTime).format(new Date(millis));
    }

    /**
     * 字符串转时间戳. Text that does not parse gives 0.
     */
    public static long str2Long(String str, boolean withTime) {
        try {
            // Only a ParseException is caught. Trailing text after a valid prefix still parses, so
            // "2024-05-01 10:00" read without time gives midnight of that day.
            return format(withTime).parse(str).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static SimpleDateFormat format(boolean withTime) {
        return new SimpleDateFormat(withTime ? PATTERN_DATE_TIME : PATTERN_DATE, Locale.CHINA);
    }
}
