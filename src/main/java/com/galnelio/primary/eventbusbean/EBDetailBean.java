/*
 * Wraps a list of DetailResource set once in the constructor; getList returns that same reference.
 */
package com.galnelio.primary.eventbusbean;

import com.galnelio.primary.bean.DetailResource;

import java.util.List;

public class EBDetailBean {
    private List<DetailResource> list;

    public EBDetailBean(List<DetailResource> list) {
        this.list = list;
    }

    public List<DetailResource> getList() {
        return list;
    }
}
