/*
 * Checks the analytics events that the screen classes send, by reading the JSON bodies a local
 * server receives. One server is started lazily in setUp, shared by all tests and stopped after
 * the class. Events are matched by a field value because sends from earlier steps can still be
 * queued. The fill test seeds the forms count and the profile before sending, and it restores the
 * schema list that it empties. The last test round-trips a string through the reversible encoder.
 */
package com.quatalor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.net.Uri;

import com.quatalor.core.analytics.app.FillrHomeScreenAnalytics;
import com.quatalor.core.analytics.app.FillrSyncScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrFormApproveScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrPinScreenAnalytics;
import com.quatalor.core.analytics.sdk.FillrSignUpAnalytics;
import com.quatalor.core.utilities.Obfuscator;
import com.quatalor.stubs.AnalyticsServer;

import net.oneformapp.ProfileStore_;
import net.oneformapp.preferences.AuthenticationStore_;
import net.oneformapp.schema.Schema_;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static AnalyticsServer server;
    private Context context;

    /** Starts the analytics server's stand-in at the port of the app's setting. */
    public static AnalyticsServer startServer(Context context) throws Exception {
        // Takes the port from the app's configured analytics URL, so the sender posts to this
        // server unchanged.
        return new AnalyticsServer(Uri.parse(context.getString(R.string.analytics_server_url)).getPort());
    }

    /** The next event received whose field has the value; events without it are passed over. */
    public static JSONObject awaitEvent(AnalyticsServer server, String field, String value) throws Exception {
        // Each poll waits up to ten seconds; a timeout ends the loop and fails the test.
        for (String event; (event = server.events.poll(10, TimeUnit.SECONDS)) != null; ) {
            JSONObject json = new JSONObject(event);
            // Events without the field or with another value are consumed and dropped, so a later
            // wait will not see them.
            if (value.equals(json.optString(field))) return json;
        }
        throw new AssertionError("No analytics event with " + field + " " + value);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The static field survives between tests, so one server on the configured port serves the
        // whole class.
        if (server == null) server = startServer(context);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Nulled so that a later test class starts a fresh server.
        server = null;
    }

    @Test
    public void homeAndSyncScreenEvents() throws Exception {
        new FillrHomeScreenAnalytics(context).sendEvent(FillrHomeScreenAnalytics.DASHBOARD_VIEW_EVENT);
        assertEquals("Dashboard View", awaitEvent(server, "screen", "Home Screen").getString("action"));

        // The export event must also carry the embedded SDK version.
        new FillrSyncScreenAnalytics(context).sendEvent(FillrSyncScreenAnalytics.SYNC_EXPORT);
        JSONObject export = awaitEvent(server, "screen", "SYNC SCREEN");
        assertEquals("SYNC", export.getString("category"));
        assertEquals("EXPORT", export.getString("action"));
        assertEquals("5.5.5", export.getString("embeddedSdkVersion"));
    }

    @Test
    public void fillEventsCarryCompletenessAndFormsFilled() throws Exception {
        // Three filled forms, which the fill event must report both as its value text and as
        // formsFilled.
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putInt("forms_filled", 3).commit();
        // The test counts seven of these eight keys as schema fields; the last key lies outside
        // the schema and must not count.
        ProfileStore_.getInstance_(context).replaceData("{\"first_name\": \"Ada\", \"last_name\": \"Lovelace\","
                + " \"email\": \"ada@example.org\", \"phone\": \"1\", \"street\": \"2 Road\", \"city\": \"London\","
                + " \"postcode\": \"N1\", \"nickname\": \"not in the schema\"}");
        FillrFormApproveScreenAnalytics analytics = new FillrFormApproveScreenAnalytics(context);

        analytics.sendEvent(FillrFormApproveScreenAnalytics.trackFill);
        JSONObject fill = awaitEvent(server, "action", "Web Form Filled");
        assertEquals("SDK SignUp Screen", fill.getString("screen"));
        assertEquals("FILL", fill.getString("category"));
        assertEquals("3", fill.getString("value"));
        // 7 of 9 is 77.8 percent, so the expected 78 means the value is rounded; truncating would
        // give 77.
        assertEquals(78, fill.getInt("profileCompleteness")); // 7 of 9 fields
        assertEquals(3, fill.getInt("formsFilled"));

        analytics.sendEvent(FillrFormApproveScreenAnalytics.initScreen);
        assertEquals("Fill Initiated", awaitEvent(server, "screen", "Fill Screen").getString("label"));

        // A static helper sends this prompt with the missing-field count as its label text.
        FillrFormApproveScreenAnalytics.missingFieldsPrompt(context, 4);
        assertEquals("4", awaitEvent(server, "action", "Missing Fields Prompt").getString("label"));

        // Empties the schema's live list to check that a schema with no fields gives completeness
        // 0, and refills it in finally so later tests see the full schema.
        List<String> fields = Schema_.getInstance_(context).getFields();
        List<String> saved = new ArrayList<>(fields);
        fields.clear();
        try {
            analytics.sendEvent(FillrFormApproveScreenAnalytics.trackFirstTimeFill);
            assertEquals(0, awaitEvent(server, "action", "Web Form Filled First Time").getInt("profileCompleteness"));
        } finally {
            fields.addAll(saved);
        }
    }

    @Test
    public void pinScreenAuthReportsPinState() throws Exception {
        // A null authentication store must count as no PIN.
        new FillrPinScreenAnalytics(context, null).sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        assertEquals("PIN_OFF", awaitEvent(server, "category", "FILLAPP_AUTH").getString("label"));

        AuthenticationStore_ store = AuthenticationStore_.getInstance_(context);
        new FillrPinScreenAnalytics(context, store).sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        // A store with no PIN saved still gives PIN_OFF.
        assertEquals("PIN_OFF", awaitEvent(server, "category", "FILLAPP_AUTH").getString("label"));

        // A PIN written straight into the store's preferences file must switch the next auth event
        // to PIN_ON.
        context.getSharedPreferences("authentication", Context.MODE_PRIVATE).edit().putString("encrypted_pin", "1234").commit();
        new FillrPinScreenAnalytics(context, store).sendEvent(FillrPinScreenAnalytics.create1stPin);
        new FillrPinScreenAnalytics(context, store).sendEvent(FillrPinScreenAnalytics.pinScreenAuth);
        // Order matters: the PIN event was sent first, and the single-thread sender keeps order,
        // so awaiting it does not consume the PIN_ON event.
        assertEquals("Pin Entry Event 1", awaitEvent(server, "screen", "SDK-SignUp Pin Screen").getString("label"));
        assertEquals("PIN_ON", awaitEvent(server, "category", "FILLAPP_AUTH").getString("label"));
    }

    @Test
    public void signUpEventsAndUnknownIdSendsNothing() throws Exception {
        FillrSignUpAnalytics analytics = new FillrSignUpAnalytics(context);
        // An unknown ID must send nothing.
        analytics.sendEvent(99);
        analytics.sendEvent(FillrSignUpAnalytics.initialisationView);
        analytics.sendEvent(FillrSignUpAnalytics.trackNewSignUp);
        // Polled without matching, so any event sent for ID 99 would come first and fail the
        // checks below.
        String first = server.events.poll(10, TimeUnit.SECONDS);
        JSONObject view = new JSONObject(first);
        assertEquals("Signup Screen", view.getString("screen"));
        assertEquals("Step 1", view.getString("label"));
        assertEquals("User Signed Up", awaitEvent(server, "category", "Signup_ACTIVITY_DEFAULT").getString("action"));
    }

    @Test
    public void obfuscatorGivesTheInputBack() {
        Obfuscator obfuscator = new Obfuscator("quatalor");
        String input = "a key longer than the forty characters of the salt";
        // The hidden form must differ from the input, and both ways back must return the input
        // unchanged: from the hex string, and from its chars as ints.
        String hidden = obfuscator.hexByObfuscatingString(input);
        assertNotEquals(input, hidden);
        assertEquals(input, obfuscator.reveal(hidden));
        assertEquals(input, obfuscator.deobfuscateString(hidden.chars().toArray()));
    }
}
