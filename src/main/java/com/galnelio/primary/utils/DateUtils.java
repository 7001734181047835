/*
 * Date helpers built on SimpleDateFormat, with a new formatter for each call and the device's
 * default time zone unless the parsed text carries an offset. Parse failures in the day-count and
 * timestamp methods are printed and replaced by a default result instead of being thrown.
 */
package com.galnelio.primary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Maps the current local hour (0 to 23) onto one of five labels, for hours 0-6, 7-12, 13,
     * 14-18 and 19-23.
     */
    public static String getCurrentNoon(){
        String res = "你";
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        String   time   =   sdf.format(d);
        int t = Integer.parseInt(time);
        if(t >=0 && t <=6){
            res = "凌晨";
        }else if (t > 6 && t <=12){
            res = "上午";
        }else if (t >12 && t <= 13){
            res = "中午";
        }else if (t >13 && t <= 18){
            res = "下午";
        }else if (t >18 && t <= 24){
            res = "晚上";
        }
        return res;
    }

    //计算天数
    public static int calculateTotalTime(String beginDate,String endDate){
        // Stays 0 when either string fails to parse, so a parse failure looks the same as two
        // equal dates.
        long days = 0;
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d1 = format.parse(beginDate);
            Date d2 = format.parse(endDate);
            // Whole days, rounded so a daylight saving hour does not lose a day: "2020-01-01" to
            // "2020-01-03" gives 172800000 / 86400000 = 2; a reversed pair gives a negative count.
            days = Math.round((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) days;
    }

    //计算天数，日期带时区
    public static int calculateTotalTimeWithTZ(String beginDate,String endDate){
        long days = 0;
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date d1 = format.parse(beginDate);
            Date d2 = format.parse(endDate);
            // Integer division truncates toward zero: timestamps 47 hours apart give 1, and
            // offsets such as +0800 are applied before subtracting.
            days = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) days;
    }

    //字符转日期，日期带时区
    public static Date TZtoDate(String date){
        // Text ending in Z, such as ...:00.000Z, becomes ...:00.000 UTC, which matches the space
        // and zone letter at the end of the pattern.
        date = date.replace("Z", " UTC");
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
        // Left as the current time when parsing fails, so bad input returns now rather than null.
        Date d1 = new Date();
        try {
            d1 = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1;
    }

    public static void calculateTotalTime(String beginDate) throws ParseException {
        Date d = new Date();
        // "HH" is the 0 to 23 hour field, so noon and afternoon times parse as written.
        Date value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(beginDate);
        long diff = d.getTime() - value.getTime();
        // Prints, rather than returns, the whole days elapsed since beginDate, truncated toward
        // zero.
        System.out.println(diff / 24 / 60 / 60 / 1000);
    }

    public static long calculateDate(Date date) throws ParseException {
        Date d = new Date();
        // Positive for future dates and negative for past ones, truncated toward zero, so 36 hours
        // ahead gives 1.
        long diff =  date.getTime() - d.getTime();
        return diff / 24 / 60 / 60 / 1000;
    }
}
