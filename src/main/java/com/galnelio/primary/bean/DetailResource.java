package com.galnelio.primary.bean;

import java.io.Serializable;

/**
 * One course package or one episode. Serializable because it travels in Intents; FavManager also
 * stores it as JSON with Gson, so the field names are the stored keys.
 */
public class DetailResource implements Serializable {
    /**
     * Fixed so the class stays readable from a serialized form when compatible changes, such as an
     * added field, alter the computed id.
     */
    private static final long serialVersionUID = 1L;

    private String resourceCode;//rspcode, or rscode for an episode
    private String parentCode;//episode's rspcode
    private String name;
    private String detail;
    private String subject;//xueke
    /**
     * There is no getter, but Gson reads and writes fields directly, so period is still stored and
     * restored.
     */
    private String period;//nianji
    private String teach;//jiaoshi
    private String type;
    private String rspver;
    private String cover;
    private String sourcename;

    public String getResourceCode() {
        return resourceCode;
    }

    public void setResourceCode(String resourceCode) {
        this.resourceCode = resourceCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getTeach() {
        return teach;
    }

    public void setTeach(String teach) {
        this.teach = teach;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRspver() {
        return rspver;
    }

    public void setRspver(String rspver) {
        this.rspver = rspver;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Nothing sets it, so it stays null unless the object was read from JSON that holds it.
     */
    public String getSourcename() {
        return sourcename;
    }

    @Override
    public String toString() {
        // Only the identifying fields are printed; detail, subject, period, teach, rspver and
        // sourcename are left out.
        return "DetailResource{" +
                "resourceCode='" + resourceCode + '\'' +
                ", parentCode='" + parentCode + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", cover='" + cover + '\'' +
                '}';
    }
}
