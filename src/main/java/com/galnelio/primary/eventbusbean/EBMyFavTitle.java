/*
 * Holds a list of strings from the constructor; getList returns it unchanged.
 */
package com.galnelio.primary.eventbusbean;

import java.util.List;

public class EBMyFavTitle {
    private List<String> list;

    public EBMyFavTitle(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
