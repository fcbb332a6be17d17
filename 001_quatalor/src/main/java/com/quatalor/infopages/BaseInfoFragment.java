/*
 * Base for pages that must hear about back-stack changes. Each instance registers itself with its
 * fragment manager when created and unregisters when destroyed, and subclasses supply
 * onBackStackChanged.
 */
package com.quatalor.infopages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.quatalor.core.BaseActionbarActivity;

/**
 * A page of the app, told when the back stack changes.
 */
public abstract class BaseInfoFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops the manager from calling a destroyed fragment
        // and from keeping it in its listener list.
        getFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    protected void setTitle(int titleId) {
        FragmentActivity activity = getActivity();
        // Does nothing once the fragment is detached and getActivity() is null.
        if (activity != null) activity.setTitle(titleId);
    }

    /**
     * True while the fragment is added and has its views.
     */
    public boolean isActive() {
        return isAdded() && !isRemoving() && getView() != null;
    }

    public BaseActionbarActivity getMainActivity() {
        // Null when the host activity does not extend BaseActionbarActivity, so callers must
        // check.
        return getActivity() instanceof BaseActionbarActivity ? (BaseActionbarActivity) getActivity() : null;
    }
}
