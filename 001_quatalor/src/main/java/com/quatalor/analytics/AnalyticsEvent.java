/*
 * Collects the fields of one analytics event in a JSON object: each setter stores its value under
 * a fixed field name, and toJson serializes whatever has been set so far. Setting a field again
 * replaces its value. The JSON library's put removes the key when the value is null, so a null
 * setter argument leaves that field out.
 */
package com.quatalor.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event. Only the fields that were set are sent.
 */
public class AnalyticsEvent {
    private final JSONObject mFields = new JSONObject();

    public void setScreen(String screen) {
        put("screen", screen);
    }

    public void setCategory(String category) {
        put("category", category);
    }

    public void setAction(String action) {
        put("action", action);
    }

    public void setLabel(String label) {
        put("label", label);
    }

    public void setValue(String value) {
        put("value", value);
    }

    public void setEmbeddedSdkVersion(String embeddedSdkVersion) {
        put("embeddedSdkVersion", embeddedSdkVersion);
    }

    public void setProfileCompleteness(int profileCompleteness) {
        put("profileCompleteness", profileCompleteness);
    }

    public void setFormsFilled(int formsFilled) {
        put("formsFilled", formsFilled);
    }

    public String toJson() {
        return mFields.toString();
    }

    /**
     * Turns the library's checked JSONException into an unchecked IllegalArgumentException, so the
     * setters need no throws clause.
     */
    private void put(String name, Object value) {
        try {
            mFields.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
