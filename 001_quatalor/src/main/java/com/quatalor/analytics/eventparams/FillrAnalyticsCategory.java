/*
 * Category text sent in the category field of fill events.
 */
package com.quatalor.analytics.eventparams;

public class FillrAnalyticsCategory {
    public static final String FILL = "FILL";
}
