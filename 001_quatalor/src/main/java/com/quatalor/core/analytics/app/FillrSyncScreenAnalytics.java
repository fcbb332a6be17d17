/*
 * Maps the two sync ids, import and export, to analytics events and sends each through a service
 * fetched from the builder, using the base class's context. The two events share the same screen,
 * category and fixed embedded SDK version, and differ only in the action text. Any other id is
 * passed on to the base class's sendEvent, so this class adds to the events the parent handles.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSyncScreenAnalytics extends FillrScreenBaseAnalytics {
    public static final int SYNC_IMPORT = 0;
    public static final int SYNC_EXPORT = 1;



    public FillrSyncScreenAnalytics(Context context) {
        super(context);
    }

    @Override
    public void sendEvent(int eventId) {
        switch (eventId) {
            case SYNC_IMPORT:
                syncImport();
                break;

            case SYNC_EXPORT:
                syncExport();
                break;

            default:
                super.sendEvent(eventId);
        }
    }

    private void syncImport() {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SYNC SCREEN");
        analyticsEvent.setCategory("SYNC");
        analyticsEvent.setAction("IMPORT");
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        // The service is fetched from the builder on each send rather than held in a field.
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void syncExport() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SYNC SCREEN");
        analyticsEvent.setCategory("SYNC");
        analyticsEvent.setAction("EXPORT");
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }
}
