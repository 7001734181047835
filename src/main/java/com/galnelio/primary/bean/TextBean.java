package com.galnelio.primary.bean;

/**
 * One row of textAdapter: a drawable resource id for the thumbnail and a title.
 */
public class TextBean {
    /**
     * A drawable resource id, not an image; the class has no setters, so a row never changes once
     * built.
     */
    private int icon;
    private String title;

    public TextBean(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
