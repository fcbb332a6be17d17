/*
 * Launcher activity that shows the sync fragment under its base activity's action bar.
 */
package com.quatalor.core;

import android.os.Bundle;

import com.quatalor.sync.view.SyncFragment;

/**
 * The launcher activity: the Sync screen.
 */
public class MainActivity extends BaseActionbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SyncFragment.newInstance(), SyncFragment.TAG)
                    .commit();
        }
    }
}
