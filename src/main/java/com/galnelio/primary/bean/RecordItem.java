/*
 * Value object for a watch-history row. The nine-argument constructor fills every field and stamps
 * the current time, and the setters let each field be changed afterwards. period and progress are
 * stored as given, with no check between them.
 */
package com.galnelio.primary.bean;

import java.util.Date;

/**
 * One row of the watch history. period holds the video's total length and progress the
 * position reached, both in the player's units (milliseconds).
 */
public class RecordItem {
    private String id;
    private String code;
    /**
     * An int of milliseconds tops out at Integer.MAX_VALUE, about 24.8 days; a 10-minute video is
     * 600000.
     */
    private int period;
    private String parentCode;
    private String parentID;
    private String title;
    /**
     * Null after the no-argument constructor until setDate is called.
     */
    private Date date;
    private int progress;
    private String sourceName;
    private String imgUrl;

    /**
     * Leaves every field at its default: the strings and date are null, and period and progress
     * are 0.
     */
    public RecordItem() {
    }

    /**
     * The players pass (duration, parentCode, "parentCode-code", "parentCode-code", code, title,
     * position, source name, cover).
     */
    public RecordItem(int period, String parentCode, String parentID, String id, String code,
                      String title, int progress, String sourceName, String imgUrl) {
        this.period = period;
        this.parentCode = parentCode;
        this.parentID = parentID;
        this.id = id;
        this.code = code;
        this.title = title;
        this.progress = progress;
        this.sourceName = sourceName;
        this.imgUrl = imgUrl;
        // Stamped with the time the object is constructed, and setDate can replace it later. For
        // example, Backend.watchedEpisode builds one with period 600000 and the given progress, so
        // a progress of 300000 marks the halfway point of that episode.
        this.date = new Date();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
