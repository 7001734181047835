/*
 * Holds process-wide static state for goods: a shared fastjson array and a time window kept as
 * both strings and Dates. The setters keep each string and its Date in step through
 * DateUtils.TZtoDate.
 */
package com.galnelio.primary.manager;

import com.alibaba.fastjson.JSONArray;
import com.galnelio.primary.utils.DateUtils;

import java.util.Date;

public class GoodsManager {
    public static JSONArray resList = new JSONArray();
    public static String beginAt = "";

    /**
     * Until a setter runs, both dates hold the moment the class was loaded.
     */
    public static Date begin = new Date();
    public static Date end = new Date();

    public static String getBeginAt() {
        return beginAt;
    }

    public static void setBeginAt(String beginAt) {
        GoodsManager.beginAt = beginAt;
        begin = DateUtils.TZtoDate(beginAt);
    }

    public static String getEndAt() {
        return endAt;
    }

    public static void setEndAt(String endAt) {
        GoodsManager.endAt = endAt;
        end = DateUtils.TZtoDate(endAt);
    }

    public static String endAt = "";
}
