package com.quatalor.core;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.oneformapp.ProfileStore_;
import net.oneformapp.schema.Schema;
import net.oneformapp.schema.Schema_;

/**
 * An activity with an action bar whose subtitle tells how much of the profile is filled.
 */
public class BaseActionbarActivity extends FragmentActivity {
    private boolean mLaunchedInAppActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuSubTitle();
    }

    public void setMenuSubTitle() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            Schema schema = Schema_.getInstance_(this);
            actionBar.setSubtitle(getString(R.string.profile_subtitle,
                    ProfileStore_.getInstance_(this).getProfileDataCount(schema), schema.getTotalCountFields()));
        }
    }

    /**
     * Marks that the app itself opened the next activity, such as Dropbox sign-in.
     */
    public void setLaunchedInAppActivity() {
        mLaunchedInAppActivity = true;
    }
}
