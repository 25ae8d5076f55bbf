/*
 * Date helpers built on SimpleDateFormat and Calendar in the default time zone and locale. The two
 * format overloads do all formatting and parsing, and the other conversion methods only forward to
 * them. zero and addDays give midnight and day shifts, and the today, tomorrow, month-end and
 * richFormat calculations combine them. A new SimpleDateFormat is made on every call, so no
 * formatter is shared between threads.
 */
package cn.obrotec.sa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化、解析与常用日期计算
 */
public class DateUtil {

    /** 未给格式时使用的格式 */
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * A fixed 24-hour length, used wherever a day is measured in milliseconds rather than through
     * Calendar.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 按 pattern 格式化日期，pattern 为 null 时用 yyyy-MM-dd HH:mm:ss；date 为 null 时返回空串
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A malformed pattern makes SimpleDateFormat throw IllegalArgumentException.
        return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
    }

    /**
     * 按 pattern 解析日期文本，为 null 或解析不了时返回 null
     */
    public static Date format(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            // Parsing is lenient by default, so "2017-13-01" rolls over to January of the next
            // year instead of failing.
            return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date) {
        return format(date, null);
    }

    public static String dateToString(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String dateToStr(String pattern, Date date) {
        return format(date, pattern);
    }

    /**
     * 解析 yyyy-MM-dd（月、日可不补 0，如 2017-3-7）
     */
    public static Date StrToDate(String str) {
        return format(str, "yyyy-MM-dd");
    }

    /**
     * 该日期往后一周的同一天
     */
    public static Date StrToPostponeDate(String str) {
        // The text must parse: a null date from StrToDate makes addDays throw on Calendar.setTime.
        return addDays(StrToDate(str), 7);
    }

    /**
     * 该日期往前一周的同一天
     */
    public static Date StrToDelayponeDate(String str) {
        return addDays(StrToDate(str), -7);
    }

    public static boolean isToday(long time) {
        long start = getTodayZero().getTime();
        // The start is inclusive and the end exclusive: exactly midnight counts as today, and the
        // next midnight does not.
        return time >= start && time < start + DAY_MILLIS;
    }

    /** 今天 0 点 */
    public static Date getTodayZero() {
        return zero(new Date());
    }

    /** 明天 0 点 */
    public static Date getTomorrowZero() {
        return getTommorw(new Date());
    }

    /** 给定日期的下一天 0 点 */
    public static Date getTommorw(Date date) {
        return addDays(zero(date), 1);
    }

    /** 给定日期所在月的最后一刻 */
    public static Date endOfThisMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(zero(date));
        // Going to day 1, adding a month and stepping back 1 ms lands on 23:59:59.999 of the last
        // day; for any day in February of a leap year that is the 29th.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    /**
     * 两时间之间相隔的整天数（按 24 小时计）
     */
    public static int daysBetween(Date from, Date to) {
        // The result is truncated toward zero: 47 hours gives 1, and a to earlier than from gives
        // a negative count.
        return (int) ((to.getTime() - from.getTime()) / DAY_MILLIS);
    }

    /**
     * current 是否落在 [start, end] 内，三者均为 yyyy-MM-dd HH:mm:ss 文本
     */
    public static boolean between(String current, String start, String end) {
        Date c = format(current, DEFAULT_PATTERN);
        Date s = format(start, DEFAULT_PATTERN);
        Date e = format(end, DEFAULT_PATTERN);
        // Both ends are inclusive, and any text that does not parse gives false.
        return c != null && s != null && e != null && !c.before(s) && !c.after(e);
    }

    /**
     * 易读的时间：今天 HH:mm、昨天 HH:mm、今年 MM-dd HH:mm，更早的 yyyy-MM-dd HH:mm
     */
    public static String richFormat(Date date) {
        // Today covers midnight up to the next midnight, and yesterday the 24 hours before it;
        // beyond those, only the year decides between the short and the long form.
        long today = getTodayZero().getTime();
        long t = date.getTime();
        if (t >= today && t < today + DAY_MILLIS) {
            return "今天 " + format(date, "HH:mm");
        }
        if (t >= today - DAY_MILLIS && t < today) {
            return "昨天 " + format(date, "HH:mm");
        }
        // A date later than today in the same year also gets the MM-dd form.
        if (format(date, "yyyy").equals(format(new Date(), "yyyy"))) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Returns the same calendar day at 00:00:00.000 in the default time zone.
     */
    private static Date zero(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    private static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_MONTH arithmetic rolls over months and years, so 7 days after the 28th of a
        // 30-day month is the 5th of the next month.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }
}
