package com.galnelio.primary.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间处理工具类
 */
public class TimeProcessingUtil {
    /**
     * 根据日期返回时间字符串
     */
    public static String getTime(Date date) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Date today = new Date();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);
        // This sets the start of today. The comparisons below use after(), so they are strict.
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        // This is computed before todayCal is moved back, so it compares against the current year.
        boolean isThisYear = cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR);//是否今年
        if (cal.after(todayCal)) {
            return "今天 " + new SimpleDateFormat("HH:mm").format(date);
        } else {
            // Each step moves the boundary back one day: first to the start of yesterday, then to
            // the start of the day before yesterday.
            todayCal.add(Calendar.DATE, -1);
            if (cal.after(todayCal)) {
                return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
            } else {
                todayCal.add(Calendar.DATE, -1);
                if (cal.after(todayCal)) {
                    return "前天 " + new SimpleDateFormat("HH:mm").format(date);
                } else {
                    // Older dates drop the year only when they fall in the current year.
                    if (isThisYear) {
                        return new SimpleDateFormat("MM-dd HH:mm").format(date);
                    } else {
                        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
                    }
                }
            }
        }
    }

    /**
     * 时间格式化
     *
     * @param msec 毫秒
     * @return 分：秒
     */
    public static String timeParse(long msec) {
        long min = Math.round(msec / 1000d) / 60;
        // Seconds are rounded, not truncated, and a rounded-up minute carries. For example,
        // 90500 ms gives 1 min and 30.5 s, which becomes "01:31"; 59600 ms becomes "01:00".
        long sec = Math.round(msec / 1000d) % 60;
        String timeStr = "";
        // Values under 10 are zero-padded to two digits. Minutes are never capped at 59, so hours
        // stay in the minute count.
        if (min >= 10) {
            timeStr += min;
        } else {
            timeStr += "0" + min;
        }
        timeStr += ":";
        if (sec >= 10) {
            timeStr += sec;
        } else {
            timeStr += "0" + sec;
        }
        return timeStr;
    }
    public static String timeParseCN(long msec) {
        long h,m;
        // This truncates to whole minutes, so 59999 ms gives "0分钟".
        m = msec / 60000;
        if(m > 60){
            // For example, 150 minutes gives "2小时30分钟".
            h = (int)(m / 60);
            return h + "小时" + (m % 60) + "分钟";
        }else{
            return m + "分钟";
        }
    }
    /**
     * 返回分钟
     * @param msec 毫秒
     * @return 分钟
     */
    public static long timeParseMin(long msec){
        // This truncates toward zero. For example, 119999 ms gives 1.
        return msec / 60000;
    }
}
