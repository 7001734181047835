/*
 * Holds a DetailResource list given at construction; getList returns that same list, not a copy.
 */
package com.galnelio.primary.eventbusbean;

import com.galnelio.primary.bean.DetailResource;

import java.util.List;

public class EBMyFavBean {
    private List<DetailResource> list;

    public EBMyFavBean(List<DetailResource> list) {
        this.list = list;
    }

    public List<DetailResource> getList() {
        return list;
    }
}
