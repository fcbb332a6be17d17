package com.quatalor.core.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Base of the screen analytics. Subclasses send the events of their own IDs; nothing is sent for
 * the IDs they leave here, only an error is logged.
 */
public abstract class FillrScreenBaseAnalytics {
    protected Context mContext;

    public FillrScreenBaseAnalytics(Context context) {
        mContext = context;
    }

    public void sendEvent(int eventId) {
        Log.e(getClass().getSimpleName(), "Error - Please check analytics method");
    }
}
