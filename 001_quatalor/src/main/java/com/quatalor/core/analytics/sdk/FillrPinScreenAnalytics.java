/*
 * Sends analytics for the PIN screens. sendEvent maps five integer ids, 0 to 4, onto private
 * builders, and each fills the screen, category, action, label and fixed embedded SDK version.
 * Each builder then sends the event through a service from the builder, using the base class's
 * context. Only the authentication event reads state: it checks the store passed to the
 * constructor to report whether a PIN is set, while the others send fixed text. Unknown ids are
 * logged as errors and are not passed to the base class, so nothing is sent for them.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;
import android.util.Log;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;

import net.oneformapp.preferences.AuthenticationStore_;

public class FillrPinScreenAnalytics extends FillrScreenBaseAnalytics {

    public static final int pinScreenInit = 0;
    public static final int pinScreenAuth = 1;
    public static final int pinScreenInitSDK = 2;
    public static final int create1stPin = 3;
    public static final int createConfirmPin = 4;
    /**
     * Package-private and set only by the constructor. It may stay null, which pinScreenAuth
     * tolerates.
     */
    AuthenticationStore_ mAuthStore = null;


    /**
     * Shared screen name for the three SDK sign-up PIN events: entry view, first PIN and confirm
     * PIN.
     */
    private static final String mSDKSignUpScreen = "SDK-SignUp Pin Screen";

    private static final String mActivityDefault = "PIN_ACTIVITY_DEFAULT";
    private static final String mActivityEventDisplay = "Pin Entry View";
    /**
     * Event 1 goes with create1stPin and event 2 with createConfirmPin. Each string is used as
     * both action and label.
     */
    private static final String mPinEvent1 = "Pin Entry Event 1";
    private static final String mPinEvent2 = "Pin Entry Event 2";

    /**
     * authStore may be null, and pinScreenAuth then reports PIN_OFF.
     */
    public FillrPinScreenAnalytics(Context context, AuthenticationStore_ authStore) {
        super(context);
        mAuthStore = authStore;
    }

    @Override
    public void sendEvent(int eventId) {
        switch (eventId) {
            case pinScreenInit: pinScreenInit();
                break;
            case pinScreenAuth: pinScreenAuth();
                break;
            case pinScreenInitSDK: pinScreenInitSDK();
                break;
            case create1stPin: create1stPin();
                break;
            case createConfirmPin: createConfirmPin();
                break;
            default:
                Log.e(getClass().getSimpleName(),"Error - Please check analytics method");
        }
    }

    /**
     * Reports the plain PIN screen login under category PIN_ACTIVITY. pinScreenAuth uses the same
     * screen and action under FILLAPP_AUTH, with the PIN status as its label.
     */
    private void pinScreenInit() {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SDK Pin Screen");
        analyticsEvent.setCategory("PIN_ACTIVITY");
        analyticsEvent.setAction("LOGIN");
        analyticsEvent.setLabel("SDK SignUp Screen");
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void pinScreenAuth(){
        // PIN_ON only when a store exists and holds an encrypted PIN. A null store or no stored PIN
        // gives PIN_OFF.
        String pinsetStatus = (mAuthStore!= null && mAuthStore.getEncryptedPin() !=null) ? "PIN_ON" : "PIN_OFF";
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("SDK Pin Screen");
        analyticsEvent.setCategory("FILLAPP_AUTH");
        analyticsEvent.setAction("LOGIN");
        analyticsEvent.setLabel(pinsetStatus);
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    /**
     * Action and label both carry the entry view text, so grouping by either field gives the same
     * value.
     */
    private void pinScreenInitSDK(){
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(mSDKSignUpScreen);
        analyticsEvent.setCategory("PIN_ACTIVITY");
        analyticsEvent.setAction(mActivityEventDisplay);
        analyticsEvent.setLabel(mActivityEventDisplay);
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void create1stPin(){
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(mSDKSignUpScreen);
        analyticsEvent.setCategory("PIN_ACTIVITY");
        analyticsEvent.setAction(mPinEvent1);
        analyticsEvent.setLabel(mPinEvent1);
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }


    private void createConfirmPin(){
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(mSDKSignUpScreen);
        analyticsEvent.setCategory("PIN_ACTIVITY");
        analyticsEvent.setAction(mPinEvent2);
        analyticsEvent.setLabel(mPinEvent2);
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);

    }

}
