/*
 * Holds the repeated values under one name as a list, with index getters that mirror those of
 * Parameters.
 */
package com.sybenex.yetisdk.data;

import java.util.ArrayList;

/**
 * The values of repeated child elements, in document order. toString() writes it as JSON.
 */
public class PermissionList extends ArrayList<Object> {

    public int length() {
        return size();
    }

    /**
     * Null when the item is not an element.
     */
    public Parameters getParameters(int index) {
        Object value = get(index);
        return value instanceof Parameters ? (Parameters) value : null;
    }

    public Parameters getItem(int index) {
        return getParameters(index);
    }

    public String getString(int index) {
        // An index outside the list throws, as ArrayList.get does; an element item comes back as
        // its JSON text.
        Object value = get(index);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return new org.json.JSONArray(this).toString();
    }
}
