/*
 * Small replacement for the Firebase Realtime Database (no registry here serves it): the whole
 * database is one JSON document, read from the URL in the system property firebase.database.url.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** The tree at one path of the document. */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        // The path is one key here; Firebase splits it at slashes.
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(path) : null);
    }

    /** Text, a number, a boolean or a map; null where the path holds nothing. */
    public Object getValue() {
        return toValue(value);
    }

    private static Object toValue(Object node) {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.opt(key)));
            }
            return map;
        }
        return node == JSONObject.NULL ? null : node;
    }
}
