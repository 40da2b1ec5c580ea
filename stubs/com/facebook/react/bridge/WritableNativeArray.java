/* Stand-in for React Native (its Android library needs native code built for phones): */
/* an array that keeps every entry, also when several threads push at once. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public synchronized int size() {
        return values.size();
    }

    @Override
    public synchronized String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public synchronized ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    private synchronized void push(Object value) {
        values.add(value);
    }

    @Override
    public void pushString(String value) {
        push(value);
    }

    @Override
    public void pushDouble(double value) {
        push(value);
    }

    @Override
    public void pushBoolean(boolean value) {
        push(value);
    }

    @Override
    public void pushArray(ReadableArray value) {
        push(value);
    }

    @Override
    public void pushMap(ReadableMap value) {
        push(value);
    }

    /** The array as JSON, as JavaScript would see it. */
    @Override
    public synchronized String toString() {
        StringBuilder json = new StringBuilder("[");
        for (Object value : values) {
            json.append(json.length() > 1 ? "," : "").append(WritableNativeMap.json(value));
        }
        return json.append(']').toString();
    }
}
