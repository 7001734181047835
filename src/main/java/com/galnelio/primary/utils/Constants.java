/*
 * Holds shared string keys and numeric codes: table and column names used by DB, preference file
 * names, page keys and drawer titles, volume levels, and codes for video-page parts and resource
 * types. Many names match columns created in DB, so changing a value here changes which column or
 * preference is read. Several int groups reuse the same numbers, and within the grade group
 * PRIMARY and OUTDOOR are both 6.
 */
package com.galnelio.primary.utils;

import android.os.Environment;

public class Constants {

    public static final String KEY = "key";
    public static final String TITLE="title";
    public static final String ACTIVATE = "Activate";
    //其他值
    public static final String CODE = "code";
    public static final String TYPE = "type";
    /**
     * Despite the name, this is the history column creact_time, where DB stores each record's
     * image URL.
     */
    public static final String IMG_URL = "creact_time";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final int SUCCESS = 3;
    public static final String SETTING = "setting";

    //音量等级
    public static final int HIGH = 35;
    public static final int MIDDLE = 25;

    //视频页成分
    public static final int WAIT = 2;
    public static final int INIT = 1;
    public static final int QUESTION = 4;
    public static final int STORY = 3;

    //资源类型
    public static final int EXP = 2;
    public static final int ORIGIN = 1;
    public static final int CLOSED = 4;
    public static final int POEMS = 0;

    public static final String PATH="path";
    public static final String SN="sn";
    public static final int DINOSAUR=5;

    //分级目录
    public static final int CHILD = 1;
    public static final int PRIMARY = 6;
    public static final int OUTDOOR = 6;
    //小学阶段页面
    public static final String POEMS_KEY="Poems";
    public static final String EXP_KEY="Experiment";
    public static final String ORIGIN_KEY = "Origin";

    //drawerLayout标题
    public static final String TITLE_POEMS="水墨诗词";
    public static final String TITLE_EXP="小学科学实验";
    public static final String TITLE_ORIGIN="汉字起源";
    //视频列表字段
    public static final String VIDEO_ID = "ID";
    public static final String VIDEO_CODE = "Code";
    public static final String VIDEO_PERIOD = "period";
    public static final String VIDEO_PARENT_CODE = "parentCode";
    public static final String VIDEO_PARENT_ID = "parentID";
    public static final String VIDEO_PARENT_TITLE = "parentTitle";
    public static final String VIDEO_TITLE = "title";
    public static final String VIDEO_TIME = "time";
    public static final String VIDEO_DURATION = "duration";
    public static final String VIDEO_PROGRESS = "progress";
    public static final String VIDEO_SOURCENAME = "json";
    public static final String VIDEO_ITEM="VIDEO_ITEM";



    //数据库表名称
    public static final String TABLE_NAME_HIS = "history";
    public static final String TABLE_NAME_FAV = "fav";
    //视频是否喜欢
    public static final String VIDEO_FAV="isFav";
    //视频是否看完
    public static final String WATCHED="watched";

    /**
     * Evaluated once when the class loads, from the external storage root plus a fixed relative
     * path.
     */
    public static final String localUrl = Environment.getExternalStorageDirectory() + "/niwawa/videos.json";
}
