/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): one node of the tree,
 * its children in key order, an object's value as a Map.
 */
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Turns parsed JSON into a snapshot value: an object into a Map in key order, an array into a List. */
    static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            // Keys sort as strings here, so "10" comes before "2", while Firebase orders
            // integer-like keys by number.
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String childKey = keys.next();
                map.put(childKey, fromJson(((JSONObject) json).opt(childKey)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    public String getKey() {
        return key;
    }

    public long getChildrenCount() {
        // Values read from a JSON array report no children here; Firebase lists array elements as
        // children.
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    public Object getValue() {
        return value;
    }
}
