/*
 * Wraps a DetailResource list passed to the constructor; getList returns that same reference, not
 * a copy.
 */
package com.galnelio.primary.eventbusbean;

import com.galnelio.primary.bean.DetailResource;

import java.util.List;

public class EBResourceBean1 {
    private List<DetailResource> list;

    public EBResourceBean1(List<DetailResource> list) {
        this.list = list;
    }

    public List<DetailResource> getList() {
        return list;
    }
}
