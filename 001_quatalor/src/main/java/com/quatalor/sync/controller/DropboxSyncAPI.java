package com.quatalor.sync.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.quatalor.core.R;
import com.quatalor.sync.ProfileSyncService;
import com.quatalor.sync.model.SyncEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The link to the user's Dropbox: sign-in, the stored token and the client that sync uses.
 */
public class DropboxSyncAPI {
    /**
     * The order matters: ProfileSyncService reads the type as its ordinal.
     */
    public enum SyncType { IMPORT, EXPORT }

    /**
     * What carries the Dropbox SDK's requests; the start and the tests set the stand-in of stubs/.
     */
    public static HttpRequestor sHttpRequestor = StandardHttpRequestor.INSTANCE;

    private static final String ACCESS_TOKEN = "access_token";
    private final SharedPreferences mPreferences;
    private boolean mAuthStarted = false;

    public DropboxSyncAPI(Context context) {
        mPreferences = context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
    }

    /**
     * The stored token; "" when not linked.
     */
    public String getAccessToken() {
        return mPreferences.getString(ACCESS_TOKEN, "");
    }

    public void clearOAuthCredentials() {
        mPreferences.edit().remove(ACCESS_TOKEN).apply();
    }

    public void startOAuthProcess(Activity activity) {
        mAuthStarted = true;
        Auth.startOAuth2Authentication(activity, activity.getString(R.string.dropbox_app_key));
    }

    /**
     * After a sign-in that this object started, stores the token it brought and posts AUTH
     * SUCCESS, or AUTH FAIL when it brought none.
     */
    public void onActivityResumeCalled() {
        if (!mAuthStarted) return;
        mAuthStarted = false;
        String token = Auth.getOAuth2Token();
        if (token != null) mPreferences.edit().putString(ACCESS_TOKEN, token).apply();
        EventBus.getDefault().post(new SyncEvent(SyncEvent.Type.AUTH,
                token != null ? SyncEvent.Status.SUCCESS : SyncEvent.Status.FAIL, null));
    }

    public boolean isDropboxServiceRunning() {
        return ProfileSyncService.isRunning();
    }

    public DbxClientV2 getClient() {
        return new DbxClientV2(DbxRequestConfig.newBuilder("quatalor").withHttpRequestor(sHttpRequestor).build(),
                getAccessToken());
    }
}
