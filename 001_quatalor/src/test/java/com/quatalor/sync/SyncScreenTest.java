/*
 * Drives the sync screen end to end under Robolectric. It clicks the buttons, answers the Dropbox
 * sign-in, runs the service the screen starts, and checks the resulting events, profile, toasts
 * and dialogs. Each test gets a fresh temporary folder for the file-backed Dropbox requests and a
 * profile reset to PROFILE; the analytics server is shared by the class. The test registers itself
 * on EventBus to queue UPLOAD and DOWNLOAD results, so runSync can wait for the service's outcome.
 */
package com.quatalor.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.quatalor.core.AnalyticsTest;
import com.quatalor.core.MainActivity;
import com.quatalor.core.R;
import com.quatalor.stubs.AnalyticsServer;
import com.quatalor.stubs.DropboxFileServer;
import com.quatalor.sync.controller.DropboxSyncAPI;
import com.quatalor.sync.model.SyncEvent;

import net.oneformapp.ProfileStore_;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SyncScreenTest {
    /**
     * Two fields, which the subtitle check counts as 2 of 9.
     */
    private static final String PROFILE = "{\"first_name\": \"Ada\", \"city\": \"London\"}";
    private static AnalyticsServer analytics;
    @Rule
    public TemporaryFolder dropbox = new TemporaryFolder();
    /**
     * Written on whichever thread posts the result and read by the test thread, so it needs a
     * blocking queue.
     */
    private final BlockingQueue<SyncEvent> results = new LinkedBlockingQueue<>();
    private Context app;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static, so later tests in the class reuse the one server.
        if (analytics == null) analytics = AnalyticsTest.startServer(app);
        // A new requestor for each test's temporary folder, so files exported by one test never
        // reach the next.
        DropboxSyncAPI.sHttpRequestor = new DropboxFileServer(dropbox.getRoot());
        // Every test starts from the same two-field profile.
        ProfileStore_.getInstance_(app).replaceData(PROFILE);
        // Needed for onSyncEvent to receive results.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Stops this instance from collecting events after its test.
        EventBus.getDefault().unregister(this);
        // Only tests that opened the screen have a controller; this takes the activity through its
        // closing lifecycle.
        if (controller != null) controller.pause().stop().destroy();
    }

    @AfterClass
    public static void stopServer() {
        analytics.stop();
        analytics = null;
    }

    /** Sync results, as the service posts them; the lower priority queues the screen's delivery first. */
    @Subscribe(priority = -1)
    public void onSyncEvent(SyncEvent event) {
        // AUTH and PROGRESS events are ignored, so only sync results are queued.
        if (event.getType() == SyncEvent.Type.UPLOAD || event.getType() == SyncEvent.Type.DOWNLOAD) results.add(event);
    }

    @Test
    public void opensWithButtonsOfTheFlavour() throws Exception {
        open();
        // The expectation follows the app.flavour system property: gone for dolphin, visible
        // otherwise.
        assertEquals("dolphin".equals(System.getProperty("app.flavour")) ? View.GONE : View.VISIBLE,
                view(R.id.btn_export).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_import).getVisibility());
        // The unlink button stays hidden while no token is stored.
        assertEquals(View.GONE, view(R.id.btn_sync).getVisibility());
        // Opening the screen must send a screen-view event.
        assertEquals("SYNC SCREEN", AnalyticsTest.awaitEvent(analytics, "category", "SCREEN_VIEW").getString("screen"));
    }

    @Test
    public void exportAfterSignInThenImportWithPin() throws Exception {
        open();
        // With no token, export first starts the Dropbox sign-in, which signIn answers.
        view(R.id.btn_export).performClick();
        signIn();
        // The stored token makes the unlink button appear.
        assertEquals(View.VISIBLE, view(R.id.btn_sync).getVisibility());
        // Confirms the dialog shown after sign-in, which lets the screen start the export service.
        clickOk();
        assertEquals(SyncEvent.Status.SUCCESS, runSync().getStatus());
        // The progress bar is hidden again once the result arrives.
        assertEquals(View.GONE, view(R.id.prog_sync).getVisibility());
        assertEquals("EXPORT", AnalyticsTest.awaitEvent(analytics, "category", "SYNC").getString("action"));

        // Emptying the local profile makes the import's effect visible.
        ProfileStore_.getInstance_(app).replaceData("{}");
        // The PIN that the import compares the entered key against.
        app.getSharedPreferences("authentication", Context.MODE_PRIVATE).edit().putString("encrypted_pin", "1234").commit();
        view(R.id.btn_import).performClick();
        // The matching PIN lets the download go ahead.
        enterPin("1234");
        SyncEvent download = runSync();
        assertEquals(SyncEvent.Type.DOWNLOAD, download.getType());
        assertEquals(SyncEvent.Status.SUCCESS, download.getStatus());
        // The first name must be back, and the subtitle counts both restored fields against the
        // schema's nine.
        assertEquals("Ada", firstName());
        assertEquals("Profile: 2 of 9 fields", controller.get().getActionBar().getSubtitle());
    }

    @Test
    public void wrongPinLeavesTheProfile() throws Exception {
        // Linked, with a PIN and a remote profile holding a different first name, so an import
        // that went through would change the name.
        link();
        app.getSharedPreferences("authentication", Context.MODE_PRIVATE).edit().putString("encrypted_pin", "1234").commit();
        Files.write(new File(dropbox.getRoot(), "profile.json").toPath(), "{\"first_name\": \"Eve\"}".getBytes());
        open();
        view(R.id.btn_import).performClick();
        // 0000 differs from the stored 1234, so download returns false before any Dropbox request.
        enterPin("0000");
        assertEquals(SyncEvent.Status.FAIL, runSync().getStatus());
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        // The first name must still be that of PROFILE.
        assertEquals("Ada", firstName());
    }

    @Test
    public void importOfAMissingProfileFails() throws Exception {
        // No PIN is stored, so the empty key passes the check, and the failure must come from the
        // empty folder having no profile.json.
        link();
        open();
        view(R.id.btn_import).performClick();
        enterPin("");
        assertEquals(SyncEvent.Status.FAIL, runSync().getStatus());
        // A failed download leaves the profile unchanged.
        assertEquals("Ada", firstName());
    }

    @Test
    public void unlinkClearsTheTokenAndTheNextSyncSignsInAgain() throws Exception {
        // The token is written directly, so the screen opens already linked.
        link();
        open();
        assertEquals(View.VISIBLE, view(R.id.btn_sync).getVisibility());
        view(R.id.btn_sync).performClick();
        // Confirms the unlink dialog.
        clickOk();
        assertEquals(View.GONE, view(R.id.btn_sync).getVisibility());
        // The cleared token reads back as the empty default.
        assertEquals("", new DropboxSyncAPI(app).getAccessToken());
        view(R.id.btn_export).performClick();
        // With no token, the next export must start the sign-in activity again.
        assertEquals(AuthActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noConnectionShowsTheDialogAndStartsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so ConnectionUtil reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        view(R.id.btn_import).performClick();
        // Only the dialog appears: neither the sign-in activity nor the service may start.
        assertEquals("Network unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void signInRunsThePendingSyncOnce() throws Exception {
        // Import with no token waits for sign-in, and after sign-in the pending import shows the
        // PIN dialog.
        open();
        view(R.id.btn_import).performClick();
        signIn();
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(pinDialog).getView() instanceof EditText);
        pinDialog.dismiss();
        // A second AUTH success, posted by hand, must not show the PIN dialog again, so the latest
        // dialog stays the same object.
        EventBus.getDefault().post(new SyncEvent(SyncEvent.Type.AUTH, SyncEvent.Status.SUCCESS, null));
        idle();
        assertSame(pinDialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    private void open() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private void link() {
        // Writes a token straight into the Dropbox preferences, skipping sign-in.
        app.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().putString("access_token", "token-1").commit();
    }

    private String firstName() throws Exception {
        return new JSONObject(ProfileStore_.getInstance_(app).toJson()).getString("first_name");
    }

    private View view(int id) {
        return controller.get().findViewById(id);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, which the tests need after each UI step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickOk() {
        // Clicks OK on the newest dialog and lets the work it queues run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Types into the newest dialog's custom view, the PIN field, then confirms.
     */
    private static void enterPin(String pin) {
        ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(pin);
        clickOk();
    }

    /** Answers Dropbox's sign-in page as a user who allows access: its redirect with a token. */
    private void signIn() {
        // The intent that the screen started for sign-in.
        Intent authIntent = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, authIntent).setup();
        idle();
        // The page the auth activity opened; its state parameter must be sent back in the
        // redirect.
        Uri page = shadowOf(auth.get()).getNextStartedActivity().getData();
        // A redirect as the sign-in page would send it, with token-1 as the token and the state
        // echoed back.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("db-quatalorlocal://1/connect?oauth_token=oauth2:"
                + "&oauth_token_secret=token-1&uid=1&state=" + page.getQueryParameter("state"))));
        // The resume lets the screen pick up the token, which posts the AUTH event.
        controller.pause().resume();
        idle();
    }

    /** Runs the service that the screen started, as Android would, and waits for its result. */
    private SyncEvent runSync() throws Exception {
        // Robolectric records started services without running them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Runs the service by hand: create it, then deliver the recorded intent through
        // startCommand with start ID 1.
        Robolectric.buildService(ProfileSyncService.class, intent).create().startCommand(0, 1);
        // Null after 20 seconds with no result, and the callers' assertions then fail on it.
        SyncEvent result = results.poll(20, TimeUnit.SECONDS);
        // Lets the screen's own handling of the result, queued on the main looper, run before the
        // checks.
        idle();
        return result;
    }
}
