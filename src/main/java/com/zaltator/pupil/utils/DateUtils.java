/*
 * Formats and compares dates for display. It turns timestamps into pattern strings and date
 * strings back into milliseconds, counts day differences by calendar day, and gives weekday names
 * and remaining or elapsed times as short texts. Formatting and parsing use a fresh
 * SimpleDateFormat with Locale.CHINA on each call. All calendar work uses the device's default
 * time zone.
 */
package com.zaltator.pupil.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期和时长的格式化与计算.
 */
public class DateUtils {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** 毫秒时间戳按 pattern 格式化, 如 "yyyy-MM-dd HH:mm". */
    public static String formatDate(long timeMillis, String pattern) {
        // Uses the device's default time zone; the pattern comes from the caller.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    /**
     * 当前时间: timeFormat 为 true 时为 "yyyy-MM-dd HH:mm:ss", 否则为毫秒时间戳.
     */
    public static String getCurFormatDateStr(boolean timeFormat) {
        long now = System.currentTimeMillis();
        return timeFormat ? formatDate(now, "yyyy-MM-dd HH:mm:ss") : String.valueOf(now);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 的毫秒时间戳; 不能解析时为 0.
     */
    public static long parseDateStr2Long(String dateStr) {
        if (StringUtils.strEmpty(dateStr)) {
            return 0;
        }
        // The patterns are tried in this order because parse reads only a prefix: the date-only
        // pattern would accept a full date-time and drop its time. Strict parsing rejects
        // out-of-range fields such as month 13.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                // Surrounding spaces are trimmed before parsing; the text between date and time
                // must match exactly.
                return format.parse(dateStr.trim()).getTime();
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        // Reached when no pattern matches, so an unreadable string gives 0, the same as an empty
        // one.
        return 0;
    }

    /** 当天零点的毫秒时间戳. */
    private static long startOfDay(long timeMillis) {
        // Midnight in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * date 那天比 timeMillis 那天晚几天 (按日历日); timeMillis 在前时为正.
     */
    public static int getDaySpacing(long timeMillis, Date date) {
        // Both times are cut to midnight first, so only calendar days count: 23:59 and 00:01 of
        // the next day give 1. Rounding covers a daylight-saving day of 23 or 25 hours.
        long diff = startOfDay(date.getTime()) - startOfDay(timeMillis);
        return (int) Math.round(diff / (double) DAY_MS);
    }

    /** 今天比 timeMillis 那天晚几天: 昨天为 1, 今天为 0, 明天为 -1. */
    public static int getDaySpacing(long timeMillis) {
        return getDaySpacing(timeMillis, new Date());
    }

    /** 周几, 如 "周三". */
    public static String getWeekStr(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        // The default case covers Sunday, so every day maps to a name.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return StringConstant.STR_WEEK_MONDAY;
            case Calendar.TUESDAY:
                return StringConstant.STR_WEEK_TUESDAY;
            case Calendar.WEDNESDAY:
                return StringConstant.STR_WEEK_WEDNESDAY;
            case Calendar.THURSDAY:
                return StringConstant.STR_WEEK_THURSDAY;
            case Calendar.FRIDAY:
                return StringConstant.STR_WEEK_FRIDAY;
            case Calendar.SATURDAY:
                return StringConstant.STR_WEEK_SATURDAY;
            default:
                return StringConstant.STR_WEEK_SUNDAY;
        }
    }

    /**
     * 从 nowSec 到 endSec (秒) 还剩多久, 取最大的单位: "3天", "5小时", "20分钟"; 已过时为 "".
     */
    public static String getSpace2Time(long endSec, long nowSec) {
        // The largest whole unit wins and is truncated: 90000 s gives 1 day, 7200 s gives 2 hours,
        // 47 hours gives 1 day. 30 s gives 1 minute through the Math.max floor.
        long space = endSec - nowSec;
        if (space <= 0) {
            return "";
        }
        if (space >= 24 * 60 * 60) {
            return space / (24 * 60 * 60) + StringConstant.STR_DATE_DAY;
        }
        if (space >= 60 * 60) {
            return space / (60 * 60) + StringConstant.STR_DATE_HOUR;
        }
        return Math.max(1, space / 60) + StringConstant.STR_DATE_MINUTE;
    }

    /** 计时 (秒) 的显示: "mm:ss", 满一小时为 "HH:mm:ss". */
    public static String getTimeCountFormat(int seconds) {
        // A negative count shows as "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        // Example: 3725 s gives h 1, m 2, s 5, so "01:02:05"; 125 s gives "02:05".
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
