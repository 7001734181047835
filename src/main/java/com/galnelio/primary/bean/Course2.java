/*
 * Read-only holder for a single resource record: its type, code, parent code, version, name,
 * classification strings, duration, cover URL and status. With no constructor or setters, values
 * stay null or 0.0f unless assigned from outside this class.
 */
package com.galnelio.primary.bean;

public class Course2 {

    private String rstype;
    private String rscode;
    /**
     * Shares the name rspcode with Course's code field.
     */
    private String rspcode;
    private String rsver;
    private String rsname;
    private String nianji;
    private String xueke;
    private String xueqi;
    private String jiaoshi;
    /**
     * Float, so an unset duration reads as 0.0.
     */
    private float rsduration;
    private String rscoverurl;
    private String rsstatus;

    public String getRspcode() {
        return rspcode;
    }

    public String getRscode() {
        return rscode;
    }

    public String getRstype() {
        return rstype;
    }

    public String getRsver() {
        return rsver;
    }

    public String getRsname() {
        return rsname;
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

    public float getRsduration() {
        return rsduration;
    }

    public String getRscoverurl() {
        return rscoverurl;
    }

    public String getRsstatus() {
        return rsstatus;
    }
}
