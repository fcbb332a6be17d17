/*
 * Turns a home screen event id into an analytics event and sends it through a service obtained
 * from the shared builder, with the context held by the base class. Only the dashboard view id is
 * handled. Any other id is logged as an error, and nothing is sent for it.
 */
package com.quatalor.core.analytics.app;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrHomeScreenAnalytics extends FillrScreenBaseAnalytics {
    public static final int DASHBOARD_VIEW_EVENT = 0;

    public FillrHomeScreenAnalytics(Context context) {
        super(context);
    }

    @Override
    public void sendEvent(int eventId) {
        switch (eventId) {
            case DASHBOARD_VIEW_EVENT:
                dashboardViewed();
                break;
            default:
                Log.e(getClass().getSimpleName(),"Error - Please check analytics method");
        }
    }

    private void dashboardViewed() {
        String embeddedSdkSource = "fillrEmbeddedAffirmLite";
        // The event is built and sent only when the source string differs from the compared value.
        // With the value assigned just above, that test passes on every call.
        if (!embeddedSdkSource.equals("fillrEmbedded")) {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setScreen("Home Screen");
            analyticsEvent.setAction("Dashboard View");
            analyticsEvent.setEmbeddedSdkVersion("5.5.5");
            FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
        }
    }

}
