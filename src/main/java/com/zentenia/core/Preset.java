/*
 * Holds an ordered array of filters and converts it to and from {"filters":[...]}, handing each
 * entry to Filter. A preset read back from its own JSON keeps its filters in the same order.
 */
package com.zentenia.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ordered list of filters, applied one after another.
 */
public class Preset {

    /**
     * Starts empty rather than null, so a new preset runs no filters and writes an empty array.
     */
    private Filter[] filters = new Filter[0];

    public void setFilters(Filter[] filters) {
        this.filters = filters;
    }

    public Filter[] getFilters() {
        return filters;
    }

    public JSONObject toJSON() throws JSONException {
        JSONArray array = new JSONArray();
        for (Filter filter : filters) {
            array.put(filter.toJSON());
        }
        return new JSONObject().put("filters", array);
    }

    public static Preset fromJSON(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("filters");
        Filter[] filters = new Filter[array.length()];
        for (int i = 0; i < filters.length; i++) {
            filters[i] = Filter.fromJSON(array.getJSONObject(i));
        }
        Preset preset = new Preset();
        preset.setFilters(filters);
        return preset;
    }
}
