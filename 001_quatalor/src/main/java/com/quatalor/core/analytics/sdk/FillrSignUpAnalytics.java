/*
 * Sends analytics for the sign-up screen. Id 0 reports the first sign-up step and id 1 reports a
 * completed sign-up. Each carries a fixed embedded SDK version and is sent through a service from
 * the builder, using the base class's context. Any other id goes to the base class's sendEvent.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

public class FillrSignUpAnalytics extends FillrScreenBaseAnalytics {

    public static final int initialisationView  = 0;
    public static final int trackNewSignUp = 1;

    private static final String SIGN_UPSCREEN = "SDK-SignUp SignUp Screen";
    private static final String FILLAPP_LAUNCH = "FILLAPP_LAUNCH";
    private static final String mSignUpEvent1 = "Step 1";
    private static final String mActivityEventDisplay = "SIGN_UP";
    private static final String mSignUpDefault = "Signup_ACTIVITY_DEFAULT";

    public FillrSignUpAnalytics(Context context) {
        super(context);

    }

    /**
     * Tagged with category FILLAPP_LAUNCH, action SIGN_UP and label Step 1. Its screen name
     * differs from the one trackNewSignUp uses.
     */
    private void initialisationView() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("Signup Screen");
        analyticsEvent.setCategory(FILLAPP_LAUNCH);
        analyticsEvent.setAction(mActivityEventDisplay);
        analyticsEvent.setLabel(mSignUpEvent1);
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext,analyticsEvent);
    }



    private void trackNewSignUp(){
        // The same text serves as both action and label.
        String actionText = "User Signed Up";
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SDK SignUp Screen");
        analyticsEvent.setCategory(mSignUpDefault);
        analyticsEvent.setAction(actionText);
        analyticsEvent.setLabel(actionText);
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext,analyticsEvent);
    }

    @Override
    public void sendEvent(int eventId) {
        switch (eventId) {
            case initialisationView:  initialisationView();
                break;
            case trackNewSignUp:  trackNewSignUp();
                break;
            default:
                super.sendEvent(eventId);
        }
    }

}
