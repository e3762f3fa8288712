/*
 * Serves as the base of the steps a preset runs, and as their JSON form. toJSON writes a filter's
 * public instance fields along with its type. fromJSON picks the subclass by that type and fills
 * those fields back. A subclass with other state, such as a private list, adds it in its own
 * toJSON and fromJSON.
 */
package com.zentenia.core;

import android.graphics.Bitmap;

import com.zentenia.core.filters.CollageFilter;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One image processing step. A filter is kept in a preset as JSON: its "type" and its public
 * fields of number, boolean or string type.
 */
public abstract class Filter {

    /** The JSON "type" of this filter. */
    public abstract String getType();

    /** Applies the filter to the picture and returns the result. */
    public abstract Bitmap apply(Bitmap source) throws Exception;

    public JSONObject toJSON() throws JSONException {
        JSONObject json = fieldsToJSON(this);
        // Put after the fields, so a public field named "type" would be overwritten by the
        // filter's type.
        json.put("type", getType());
        return json;
    }

    public static Filter fromJSON(JSONObject json) throws JSONException {
        String type = json.getString("type");
        // "collage" is the only type known here; any other value ends in a JSONException, and so
        // does a missing "type" key.
        if (CollageFilter.TYPE.equals(type)) {
            return CollageFilter.fromJSON(json);
        }
        throw new JSONException("Unknown filter type: " + type);
    }

    protected static JSONObject fieldsToJSON(Object object) throws JSONException {
        JSONObject json = new JSONObject();
        try {
            for (Field field : object.getClass().getFields()) {
                // getFields also returns public constants such as CollageFilter.TYPE; skipping
                // static fields keeps them out of the JSON.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(object);
                // Stored as a double, which fieldsFromJSON reads back with getDouble; a null
                // String field matches none of these tests and is left out.
                if (value instanceof Float) {
                    json.put(field.getName(), ((Float) value).doubleValue());
                } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                    json.put(field.getName(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
        return json;
    }

    /** Sets the object's public fields from the JSON values of the same names. */
    protected static <T> T fieldsFromJSON(JSONObject json, T object) throws JSONException {
        try {
            for (Field field : object.getClass().getFields()) {
                String name = field.getName();
                if (Modifier.isStatic(field.getModifiers()) || !json.has(name)) {
                    continue;
                }
                // Only float, int, boolean and String fields are read back; a field of another
                // type keeps its current value, and a value of the wrong JSON type throws
                // JSONException.
                Class<?> type = field.getType();
                if (type == float.class) {
                    field.setFloat(object, (float) json.getDouble(name));
                } else if (type == int.class) {
                    field.setInt(object, json.getInt(name));
                } else if (type == boolean.class) {
                    field.setBoolean(object, json.getBoolean(name));
                } else if (type == String.class) {
                    field.set(object, json.getString(name));
                }
            }
        } catch (IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
        return object;
    }
}
