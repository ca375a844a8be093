/*
 * Stand-in for the Wearable data layer: a map of int and string-array values that turns into
 * bytes and back.
 */
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only ints and string arrays, unlike the Google Play services DataMap, which also takes
 * longs, strings, booleans, assets, nested maps and more.
 */
public class DataMap {
    private static final int TYPE_INT = 1;
    private static final int TYPE_STRING_ARRAY = 2;

    private final HashMap<String, Object> values = new HashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value);
    }

    public void putAll(DataMap other) {
        values.putAll(other.values);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public String[] getStringArray(String key) {
        Object value = values.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(values.size());
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                out.writeUTF(entry.getKey());
                if (entry.getValue() instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) entry.getValue());
                } else {
                    String[] array = (String[]) entry.getValue();
                    out.writeByte(TYPE_STRING_ARRAY);
                    out.writeInt(array.length);
                    for (String text : array) {
                        out.writeBoolean(text != null);
                        if (text != null) out.writeUTF(text);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] data) {
        DataMap map = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            for (int count = in.readInt(); count > 0; count--) {
                String key = in.readUTF();
                if (in.readByte() == TYPE_INT) {
                    map.putInt(key, in.readInt());
                } else {
                    String[] array = new String[in.readInt()];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = in.readBoolean() ? in.readUTF() : null;
                    }
                    map.putStringArray(key, array);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not a DataMap", e);
        }
        return map;
    }
}
