/*
 * Reports analytics for the form fill flow. An integer event id picks one of four builders, and
 * each sets the screen, category and action, with the forms-filled count as the value, then adds
 * profile completeness before sending. The constructor gathers the profile store, schema and
 * preference store once. Each fill event reads their state at send time, so the numbers match the
 * profile as it stands when the event fires. A static method reports missing fields without an
 * instance and without that extra data.
 */
package com.quatalor.core.analytics.sdk;

import android.content.Context;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.eventparams.FillrAnalyticsAction;
import com.quatalor.analytics.eventparams.FillrAnalyticsCategory;
import com.quatalor.analytics.eventparams.FillrAnalyticsScreen;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.FillrScreenBaseAnalytics;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.ProfileStore;
import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Schema_;

public class FillrFormApproveScreenAnalytics extends FillrScreenBaseAnalytics {
    /**
     * Event ids run from 0 to 3, and ids outside this range fall through to the base class.
     */
    public static final int initScreen = 0;
    public static final int trackSignUpFill  = 1;
    public static final int trackFill = 2;
    public static final int trackFirstTimeFill = 3;

    private ProfileStore mProfileStore;
    private Schema_ mSchema;
    private AppPreferenceStore mPreferenceStore;

    public FillrFormApproveScreenAnalytics(Context context) {
        super(context);
        // Profile and schema come from getInstance_ accessors, while the preference store is
        // constructed new here.
        mProfileStore = ProfileStore_.getInstance_(context);
        mSchema = Schema_.getInstance_(context);
        mPreferenceStore  = new AppPreferenceStore(context);
    }

    private void initScreen() {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();

        analyticsEvent.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        analyticsEvent.setCategory("FILLEXT");
        analyticsEvent.setAction("FILL");
        analyticsEvent.setLabel("Fill Initiated");
        // The value carries the forms-filled count as decimal text, so 4 gives "4".
        // additionalFillData also sets the same count as a number.
        analyticsEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(analyticsEvent);
        
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void trackSignUpFill() {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        analyticsEvent.setCategory(FillrAnalyticsCategory.FILL);
        analyticsEvent.setAction("Sign Up Fill");
        analyticsEvent.setLabel("Sign Up Fill");
        analyticsEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(analyticsEvent);
        
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext,analyticsEvent);
    }

    /**
     * Unlike initScreen and trackSignUpFill, this event and the first-time fill event set no
     * label.
     */
    private void trackFill() {


        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        analyticsEvent.setCategory(FillrAnalyticsCategory.FILL);
        analyticsEvent.setAction(FillrAnalyticsAction.WEB_FORM_FILLED);
        analyticsEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(analyticsEvent);
        
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void trackFillFirstTimeFill() {

        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(FillrAnalyticsScreen.SDK_SIGNUP);
        analyticsEvent.setCategory(FillrAnalyticsCategory.FILL);
        analyticsEvent.setAction("Web Form Filled First Time");
        analyticsEvent.setValue(String.valueOf(mPreferenceStore.getCountOfFormsFilled()));

        additionalFillData(analyticsEvent);
        
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    private void additionalFillData(AnalyticsEvent analyticsEvent){
        // Completeness is the share of schema fields the user has filled, as a whole percent.
        final int profileFieldsCount = mSchema.getTotalCountFields();
        final int numOfUsersFields = mProfileStore.getProfileDataCount(mSchema);

        // Checking for a positive field total avoids dividing by zero, so an empty schema reports
        // 0. With 30 of 40 fields filled, 30 * 100.0f / 40 = 75.0, and with 1 of 3 it is 33.33.
        final float completeness = profileFieldsCount > 0
                ? ( numOfUsersFields * 100.0f / profileFieldsCount)
                : 0.0f;

        // Math.round rounds half up, so 33.33 becomes 33, and 12.5 (1 of 8 fields) becomes 13.
        final int completenessRounded = Math.round(completeness);


        analyticsEvent.setProfileCompleteness(completenessRounded);
        analyticsEvent.setFormsFilled(mPreferenceStore.getCountOfFormsFilled());
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

    }

    /**
     * When fields are missing from profile
     * @param missingFieldCount number of missing fields
     */
    public static void missingFieldsPrompt(Context mContext,int missingFieldCount){
        // Static, so callers can report it without an instance. It skips additionalFillData, so no
        // completeness or forms-filled count is attached. The label holds the missing count as
        // text, so 3 becomes "3".
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen(FillrAnalyticsScreen.FILL_SCREEN);
        analyticsEvent.setCategory(FillrAnalyticsCategory.FILL);
        analyticsEvent.setAction("Missing Fields Prompt");
        analyticsEvent.setLabel(Integer.toString(missingFieldCount));
        analyticsEvent.setEmbeddedSdkVersion("5.5.5");

        FillrAnalyticsServiceBuilder.build().sendEvent(mContext, analyticsEvent);
    }

    @Override
    public void sendEvent(int eventId) {
        // The id constant trackFirstTimeFill maps to the method trackFillFirstTimeFill.
        switch (eventId) {
            case initScreen:
                initScreen();
                break;
            case trackSignUpFill:
                trackSignUpFill();
                break;
            case trackFill:
                trackFill();
                break;
            case trackFirstTimeFill:
                trackFillFirstTimeFill();
                break;
            default:
                super.sendEvent(eventId);
        }
    }

}
