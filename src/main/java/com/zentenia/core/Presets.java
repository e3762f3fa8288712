/*
 * Forms the top of the preset JSON: an object with a "presets" array and optional "name" and
 * "version" strings. fromJSON builds each entry through Preset.fromJSON. convertToJSON writes each
 * entry back the same way and leaves out name and version when they are null.
 */
package com.zentenia.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named list of presets, as ImageProcessing takes it in JSON.
 */
public class Presets {

    private final String name;
    private final Preset[] presets;
    private final String version;

    public Presets(String name, Preset[] presets, String version) {
        this.name = name;
        this.presets = presets;
        this.version = version;
    }

    public Preset[] getPresets() {
        return presets;
    }

    /** The presets as JSON; a filter that cannot be written makes this throw IllegalStateException. */
    public String convertToJSON() {
        try {
            JSONArray array = new JSONArray();
            for (Preset preset : presets) {
                array.put(preset.toJSON());
            }
            JSONObject json = new JSONObject().put("presets", array);
            if (name != null) {
                json.put("name", name);
            }
            if (version != null) {
                json.put("version", version);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Presets fromJSON(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // A missing "presets" key or a non-object entry throws JSONException. An empty array
        // yields a Presets with no steps, which ImageProcessing runs as the scaling alone.
        JSONArray array = json.getJSONArray("presets");
        Preset[] presets = new Preset[array.length()];
        for (int i = 0; i < presets.length; i++) {
            presets[i] = Preset.fromJSON(array.getJSONObject(i));
        }
        // optString with a null fallback keeps an absent name or version as null.
        return new Presets(json.optString("name", null), presets, json.optString("version", null));
    }
}
