package net.oneformapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.oneformapp.schema.Schema;

import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The profile's data, field name to value.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ProfileStore {
    private final SharedPreferences mData;

    public ProfileStore(Context context) {
        mData = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    /**
     * How many of the schema's fields hold a value.
     */
    public int getProfileDataCount(Schema schema) {
        int count = 0;
        for (String field : schema.getFields()) {
            if (!TextUtils.isEmpty(mData.getString(field, null))) count++;
        }
        return count;
    }

    public String toJson() {
        return new JSONObject(mData.getAll()).toString();
    }

    /**
     * Replaces all the data with that of the JSON object; invalid JSON leaves the data as it was.
     */
    public void replaceData(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        SharedPreferences.Editor editor = mData.edit().clear();
        for (Iterator<String> fields = data.keys(); fields.hasNext(); ) {
            String field = fields.next();
            editor.putString(field, data.getString(field));
        }
        editor.commit();
    }
}
