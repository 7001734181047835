/*
 * Read-only holder for a course record: code, type, version, name, several classification strings,
 * two float counts and a status. There is no constructor or setter, so values are only read here
 * and stay at Java defaults (null, 0.0f) unless assigned from outside these getters.
 */
package com.galnelio.primary.bean;

public class Course {

    private String rspcode;
    private String rsptype;
    private String rspver;
    private String rspname;
    private String xueduan;
    private String nianji;
    private String xueke;
    private String xueqi;
    private String jiaoshi;
    /**
     * Floats, so an unset record reads as 0.0 rather than null.
     */
    private float rscnt;
    private float times;
    private String status;

    public String getRspcode() {
        return rspcode;
    }

    public String getRsptype() {
        return rsptype;
    }

    public String getRspver() {
        return rspver;
    }

    public String getRspname() {
        return rspname;
    }

    public String getXueduan() {
        return xueduan;
    }

    public String getNianji() {
        return nianji;
    }

    public String getXueke() {
        return xueke;
    }

    public String getXueqi() {
        return xueqi;
    }

    public String getJiaoshi() {
        return jiaoshi;
    }

    public float getRscnt() {
        return rscnt;
    }

    public float getTimes() {
        return times;
    }

    public String getStatus() {
        return status;
    }
}
