/*
 * Screen names sent in the screen field of analytics events.
 */
package com.quatalor.analytics.eventparams;

public class FillrAnalyticsScreen {
    public static final String FILL_SCREEN = "Fill Screen";
    public static final String SDK_SIGNUP = "SDK SignUp Screen";
}
