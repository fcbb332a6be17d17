/*
 * Runs a screen that imports and exports a profile through Dropbox. The import and export buttons
 * record the chosen direction, then either start OAuth or, when an access token already exists,
 * open a PIN or confirmation dialog that launches ProfileSyncService with the sync type's ordinal.
 * Results arrive as SyncEvent messages on the default EventBus, which the fragment receives
 * between onStart and onStop and routes by type on the main thread. A successful AUTH event
 * replays the stored direction, so the direction must be set before authentication finishes. A
 * separate unlink button clears the stored credentials and is shown while a token is present.
 */
package com.quatalor.sync.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BaseActionbarActivity;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.analytics.app.FillrSyncScreenAnalytics;
import com.quatalor.core.utilities.ConnectionUtil;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.infopages.BaseInfoFragment;
import com.quatalor.sync.ProfileSyncService;
import com.quatalor.sync.controller.DropboxSyncAPI;
import com.quatalor.sync.helper.PinEntryDialogHelper;
import com.quatalor.sync.model.SyncEvent;

import net.oneformapp.helper.DialogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SyncFragment extends BaseInfoFragment {
    public static final String TAG = "sync_fragment";

    public static SyncFragment newInstance() {
        return new SyncFragment();
    }

    protected EventBus mBus = EventBus.getDefault();
    protected DropboxSyncAPI mSync;
    protected FillrSyncScreenAnalytics mSyncAnalytics = null;
    private Button mBtnSync;
    private LinearLayout prog_sync;

    /**
     * Holds the direction from the last import or export tap across the OAuth round trip.
     * startSyncOnAuth resets it to null, so a later AUTH success with no new tap starts nothing.
     */
    private DropboxSyncAPI.SyncType mSyncType;

    /**
     * Asks for confirmation before clearing the OAuth credentials, then hides the unlink button
     * directly instead of rechecking the token.
     */
    View.OnClickListener onSyncBtnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtil.showConfirmationDialog(getContext(), "Unlink from Dropbox",
                    "Unlink Profile from Dropbox",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSync.clearOAuthCredentials();
                            dialog.dismiss();
                            mBtnSync.setVisibility(View.GONE);
                        }
                    }
            );
        }
    };

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        final View v = inf.inflate(R.layout.f_fragment_sync, container, false);

        setTitle(R.string.fillr_sync_fillr);

        // mBtnSync and mSync must both be assigned before setUnlinkButton runs, because it reads
        // the token through mSync and sets this button's visibility.
        mBtnSync = v.findViewById(R.id.btn_sync);
        mBtnSync.setOnClickListener(onSyncBtnClicked);

        prog_sync = v.findViewById(R.id.prog_sync);
        mSync = new DropboxSyncAPI(getContext());
        mSyncAnalytics = new FillrSyncScreenAnalytics(getActivity());

        setUnlinkButton();

        final Button btn_import = v.findViewById(R.id.btn_import);
        btn_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is set before authenticateUser because that call may start the sync at
                // once through startSyncOnAuth, or only later after an AUTH event.
                mSyncType = DropboxSyncAPI.SyncType.IMPORT;
                authenticateUser(getActivity());
            }
        });

        final Button btn_export = v.findViewById(R.id.btn_export);
        btn_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSyncType = DropboxSyncAPI.SyncType.EXPORT;
                authenticateUser(getActivity());
            }
        });

        // Export is hidden only for this flavour, while import stays available.
        hideExportButton(btn_export);

        // A screen-view analytics event is sent each time the view is created.
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("SYNC SCREEN");
        event.setCategory("SCREEN_VIEW");
        event.setEmbeddedSdkVersion("5.5.5");
        FillrAnalyticsServiceBuilder.build().sendEvent(getActivity(), event);

        return v;
    }

    private void hideExportButton(Button btn_export) {
        if (GeneralUtilities.isDolphinFlavour()) {
            btn_export.setVisibility(View.GONE);
        }
    }

    public void onUploadComplete(SyncEvent.Status status) {
        // Events can arrive while the fragment is not active, so view updates are skipped then.
        if (!isActive()) return;
        prog_sync.setVisibility(View.GONE);
        if (status == SyncEvent.Status.SUCCESS) {
            DialogUtil.showSyncDialog(getContext(), R.layout.com_quatalor_sync_upload_complete);
        } else {
            Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
        }
    }

    public void onDownloadComplete(SyncEvent.Status status) {
        if (!isActive()) return;

        prog_sync.setVisibility(View.GONE);
        if (status == SyncEvent.Status.SUCCESS) {
            DialogUtil.showSyncDialog(getContext(), R.layout.com_quatalor_sync_download_complete);
            // After a successful download the activity's subtitle is refreshed. The null check
            // covers a fragment that has no main activity.
            BaseActionbarActivity activity = getMainActivity();
            if (activity != null) {
                activity.setMenuSubTitle();
            }
        } else {
            Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Statuses other than SUCCESS and FAIL are ignored without feedback.
     */
    public void onUserAuthenticated(SyncEvent.Status status) {
        if (status == SyncEvent.Status.SUCCESS) {
            startSyncOnAuth();
            setUnlinkButton();
        } else if (status == SyncEvent.Status.FAIL) {
            Toast.makeText(getActivity(), "Authentication failed", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUnlinkButton(){
        if(hasAccessToken()){
            mBtnSync.setVisibility(View.VISIBLE);
        } else {
            mBtnSync.setVisibility(View.GONE);
        }
    }

    /**
     * With mSyncType null, neither branch runs, so only a button tap can start a sync.
     */
    private void startSyncOnAuth() {
        if (mSyncType == DropboxSyncAPI.SyncType.EXPORT) {
            startExport();
        } else if (mSyncType == DropboxSyncAPI.SyncType.IMPORT) {
            startImport();
        }
        // Unset current sync type
        mSyncType = null;

    }

    private boolean hasAccessToken() {
        // A non-empty access token from mSync counts as linked. This decides whether the unlink
        // button shows and whether OAuth is skipped.
        return (mSync != null && !mSync.getAccessToken().equals(""));
    }

    private void authenticateUser(FragmentActivity activity) {
        // With no connection, a dialog is shown and mSyncType stays set until the next tap
        // overwrites it.
        if (!ConnectionUtil.isConnected(getActivity())) {
            createBadConnectivityDuringSyncDialog(getActivity());
        } else {
            // OAuth starts only when no token exists. The activity is flagged through
            // setLaunchedInAppActivity before the flow starts, and if there is no main activity,
            // nothing happens at all.
            if(!hasAccessToken() && mSync != null) {
                BaseActionbarActivity mainActivity = getMainActivity();
                if(mainActivity != null) {
                    mainActivity.setLaunchedInAppActivity();
                    mSync.startOAuthProcess(activity);
                }
            } else {
                startSyncOnAuth();
            }
        }
    }

    public void startImport() {
        // No import dialog opens while the Dropbox service is already running, so two syncs cannot
        // be queued from this screen.
        if (isActive() && !mSync.isDropboxServiceRunning()) {
            DialogUtil.showImportProfileAuthDialog(getActivity(), new PinEntryDialogHelper.PinEntryDialogListener() {
                @Override
                public void onPinEntered(String pin, DialogInterface dialog) {
                    mSyncAnalytics.sendEvent(FillrSyncScreenAnalytics.SYNC_IMPORT);
                    Intent i = new Intent(getContext(), ProfileSyncService.class);
                    // The service receives the type as an enum ordinal, so reordering SyncType
                    // would change what it reads. The entered PIN goes along as sync_key.
                    i.putExtra("sync_type", DropboxSyncAPI.SyncType.IMPORT.ordinal());
                    i.putExtra("sync_key", pin);
                    Context context = getContext();
                    // The PIN callback can fire after the fragment loses its context, in which
                    // case the service is not started.
                    if (context != null) context.startService(i);
                    dialog.dismiss();
                }
            });
        }
    }

    public void startExport() {
        if (isActive() && !mSync.isDropboxServiceRunning()) {
            DialogUtil.showConfirmationDialog(getContext(), "Export Profile",
                    "Upload your profile to Dropbox?",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSyncAnalytics.sendEvent(FillrSyncScreenAnalytics.SYNC_EXPORT);
                            Intent i = new Intent(getContext(), ProfileSyncService.class);
                            // Export sends only the type, with no key extra.
                            i.putExtra("sync_type", DropboxSyncAPI.SyncType.EXPORT.ordinal());
                            getContext().startService(i);
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onBackStackChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times over the fragment's life, so registration is checked first
        // to avoid registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * MAIN thread mode lets every handler below touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(SyncEvent syncEvent) {
        switch (syncEvent.getType()) {
            case DOWNLOAD:
                onDownloadComplete(syncEvent.getStatus());
                break;
            case UPLOAD:
                onUploadComplete(syncEvent.getStatus());
                break;
            case AUTH:
                onUserAuthenticated(syncEvent.getStatus());
                break;
            case PROGRESS:
                onProgressUpdate(syncEvent);
                break;
        }
    }

    private void onProgressUpdate(SyncEvent event) {
        // Progress text is written only when the panel goes from hidden to visible. For example,
        // with two PROGRESS events, the first shows its text and the second is dropped while the
        // panel stays visible. The completion handlers hide the panel again.
        if (!isActive() || prog_sync.getVisibility() == View.VISIBLE) return;
        prog_sync.setVisibility(View.VISIBLE);
        ((TextView) prog_sync.findViewById(R.id.txt_progress_text)).setText(event.getProgressText());
    }

    @Override
    public void onResume() {
        super.onResume();

        // mSync is still null if onResume runs before onCreateView has assigned it.
        if (mSync != null) {
            mSync.onActivityResumeCalled();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so SyncEvents posted while the fragment is
        // stopped do not reach it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the network-unavailable message with a single OK button that only dismisses the
     * dialog.
     */
    public void createBadConnectivityDuringSyncDialog(Context context) {
        final String title = getString(R.string.fillr_network_unavailable);
        final String message = getString(R.string.fillr_lost_internet_during_sync);

        DialogUtil.showGenericDialog(context, title, message, getString(R.string.ok),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);
    }
}
