/* Stand-in for React Native (its Android library needs native code built for phones): */
/* a map that holds what is put in it, in order; a missing key reads as null. */
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public synchronized boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public synchronized String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public synchronized double getDouble(String name) {
        // A missing key throws NullPointerException here, from unboxing null, whereas React
        // Native's map throws its NoSuchKeyException.
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public synchronized ReadableArray getArray(String name) {
        return (ReadableArray) values.get(name);
    }

    @Override
    public synchronized ReadableMap getMap(String name) {
        return (ReadableMap) values.get(name);
    }

    @Override
    public synchronized ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = new LinkedHashMap<>(values).keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    private synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        put(key, value);
    }

    /** The map as JSON, as JavaScript would see it. */
    @Override
    public synchronized String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append(JSONObject.quote(entry.getKey()))
                    .append(':').append(json(entry.getValue()));
        }
        return json.append('}').toString();
    }

    static String json(Object value) {
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }
}
