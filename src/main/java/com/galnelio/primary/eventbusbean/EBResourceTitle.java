/*
 * Carries a string list set in the constructor and exposed as-is by getList.
 */
package com.galnelio.primary.eventbusbean;

import java.util.List;

public class EBResourceTitle {
    private List<String> list;

    public EBResourceTitle(List<String> list) {
        this.list = list;
    }

    public List<String> getList() {
        return list;
    }
}
