/*
 * Loads the profile's field names once from a raw resource, and the singleton scope shares the
 * list. Lines are trimmed and blank ones skipped, so the total count equals the number of
 * non-blank lines.
 */
package net.oneformapp.schema;

import android.content.Context;

import com.quatalor.core.R;

import org.androidannotations.annotations.EBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The profile's fields, one a line in res/raw/schema.txt.
 */
@EBean(scope = EBean.Scope.Singleton)
public class Schema {
    private final List<String> mFields = new ArrayList<>();

    public Schema(Context context) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.schema), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.trim().isEmpty()) mFields.add(line.trim());
            }
        } catch (IOException e) {
            // A schema that cannot be read fails construction, because profile counts depend on
            // it.
            throw new IllegalStateException("The profile schema can't be read", e);
        }
    }

    public List<String> getFields() {
        // Returns the live list, which callers can change; the analytics test empties it and then
        // refills it.
        return mFields;
    }

    public int getTotalCountFields() {
        return mFields.size();
    }
}
