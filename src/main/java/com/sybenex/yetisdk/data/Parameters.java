/*
 * Holds one decoded element as an insertion-ordered map with typed getters, which the decoder
 * fills and callers read.
 */
package com.sybenex.yetisdk.data;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * One element of a decoded packet body: its attributes and child elements by name, in document
 * order. A value is a String, a nested Parameters, a PermissionList of repeated children, or
 * whatever the parsers put back (Integer, Long, Boolean). toString() writes it as JSON.
 */
public class Parameters extends LinkedHashMap<String, Object> {

    public boolean has(String key) {
        return containsKey(key);
    }

    public Object getObject(String key) {
        return get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    /**
     * Null when the key is absent or does not hold an element.
     */
    public Parameters getParameters(String key) {
        Object value = get(key);
        return value instanceof Parameters ? (Parameters) value : null;
    }

    public Parameters getChild(String key) {
        return getParameters(key);
    }

    public PermissionList getList(String key) {
        Object value = get(key);
        return value instanceof PermissionList ? (PermissionList) value : null;
    }

    /**
     * A nested element or list comes back as its JSON text through its toString.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Text such as "3" is read as a number; a missing key throws NumberFormatException.
     */
    public int getInt(String key) {
        Object value = get(key);
        // A Long above the int range is cut by intValue, so 4294967297 becomes 1. Text is trimmed
        // first, so " 42 " reads as 42.
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    /**
     * Same rules as getInt; text beyond the long range throws NumberFormatException.
     */
    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public Set<String> keys() {
        return keySet();
    }

    public PermissionList names() {
        // Made through newList, so a subclass gets its own list type here as well.
        PermissionList names = newList();
        names.addAll(keySet());
        return names;
    }

    /**
     * The decoder makes the children of an element with these, so a subclass gets its own types
     * throughout the tree.
     */
    protected Parameters newObject() {
        return new Parameters();
    }

    protected PermissionList newList() {
        return new PermissionList();
    }

    @Override
    public String toString() {
        // org.json writes nested Parameters and PermissionList values as JSON objects and arrays,
        // since they are a Map and a Collection.
        return new org.json.JSONObject(this).toString();
    }
}
