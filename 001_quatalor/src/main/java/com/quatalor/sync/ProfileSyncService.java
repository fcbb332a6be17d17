/*
 * Runs one profile sync per intent on the IntentService worker thread and reports it over
 * EventBus: first a PROGRESS event with the status text, then an UPLOAD or DOWNLOAD event with
 * SUCCESS or FAIL. Export writes the whole profile as JSON to a single file at the Dropbox root.
 * Import reads that file back and replaces the local profile. The static running flag lets
 * DropboxSyncAPI tell callers whether a sync is under way.
 */
package com.quatalor.sync;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import com.quatalor.core.R;
import com.quatalor.sync.controller.DropboxSyncAPI;
import com.quatalor.sync.model.SyncEvent;

import net.oneformapp.ProfileStore_;
import net.oneformapp.preferences.AuthenticationStore_;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Exports the profile to the user's Dropbox or imports it from there, off the main thread.
 * Extras: sync_type, a DropboxSyncAPI.SyncType ordinal; sync_key, the PIN entered for an import.
 */
public class ProfileSyncService extends IntentService {
    private static final String PROFILE_PATH = "/profile.json";
    /**
     * Volatile because the worker thread writes it while other threads read it through isRunning.
     */
    private static volatile boolean sRunning = false;

    public ProfileSyncService() {
        super("ProfileSyncService");
    }

    public static boolean isRunning() {
        return sRunning;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sRunning = true;
        // A missing extra gives ordinal 0, so the default is IMPORT.
        boolean export = DropboxSyncAPI.SyncType.values()[intent.getIntExtra("sync_type", 0)]
                == DropboxSyncAPI.SyncType.EXPORT;
        EventBus.getDefault().post(new SyncEvent(SyncEvent.Type.PROGRESS, null,
                getString(export ? R.string.sync_uploading : R.string.sync_downloading)));
        // Stays false when one of the caught exceptions is thrown, so the closing event reports
        // FAIL.
        boolean done = false;
        try {
            done = export ? upload() : download(intent.getStringExtra("sync_key"));
        } catch (DbxException | IOException | JSONException e) {
            Log.e("ProfileSyncService", "Sync failed", e);
        }
        // Cleared before the result is posted, so a subscriber reacting to the result already sees
        // no sync running.
        sRunning = false;
        EventBus.getDefault().post(new SyncEvent(export ? SyncEvent.Type.UPLOAD : SyncEvent.Type.DOWNLOAD,
                done ? SyncEvent.Status.SUCCESS : SyncEvent.Status.FAIL, null));
    }

    private boolean upload() throws DbxException, IOException {
        byte[] profile = ProfileStore_.getInstance_(this).toJson().getBytes(StandardCharsets.UTF_8);
        // OVERWRITE makes a later export replace the earlier file at the same path.
        new DropboxSyncAPI(this).getClient().files().uploadBuilder(PROFILE_PATH)
                .withMode(WriteMode.OVERWRITE).uploadAndFinish(new ByteArrayInputStream(profile));
        return true;
    }

    /**
     * When the app keeps a PIN, a key that differs from it fails the import before anything is
     * downloaded.
     */
    private boolean download(String syncKey) throws DbxException, IOException, JSONException {
        String pin = AuthenticationStore_.getInstance_(this).getEncryptedPin();
        if (pin != null && !pin.equals(syncKey)) return false;
        ByteArrayOutputStream profile = new ByteArrayOutputStream();
        new DropboxSyncAPI(this).getClient().files().download(PROFILE_PATH).download(profile);
        // Invalid JSON throws before the store is touched, so a failed import keeps the old
        // profile and reports FAIL.
        ProfileStore_.getInstance_(this).replaceData(profile.toString("UTF-8"));
        return true;
    }
}
