/*
 * Base activity that fills optional announcement and message text views from PreferenceStorage
 * once the layout exists, hiding each view when its stored text is empty. It also hosts one
 * tracked fragment in R.id.main_frame: addFragment replaces the frame content and records it in
 * mFragment, and the save and restore callbacks keep that reference across recreation through the
 * fragment manager. The back key finishes the activity, and menu key-ups are consumed.
 */
package com.syrivia.apps.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

/**
 * Abstract class for activity: shows the stored announcement and message texts
 * and hosts a single fragment in the main frame
 */
@SuppressWarnings("deprecation")
public abstract class
        AbstractActivity extends ActionBarActivity {

    /**
     * Key under which onSaveInstanceState stores the tracked fragment and under which
     * onRestoreInstanceState looks it up again.
     */
    public static final String STATE_FRAGMENT_TAG = "AbstractActivity.Fragment";

    /**
     * Captured in onCreateOptionsMenu; stays null until the framework builds the options menu.
     */
    Menu mMenu;
    /**
     * Filled lazily by getTheFragmentManager.
     */
    FragmentManager mFragmentManager;
    /**
     * Fragment placed in the main frame by addFragment or restored from saved state; null before
     * either happens.
     */
    public Fragment mFragment;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Both views are optional in the subclass layout, and findViewById gives null when an id
        // is absent. This runs in onPostCreate, so the layout set in onCreate is already in place.
        View announcement = findViewById(R.id.announcement_text),
                message = findViewById(R.id.message_text);
        if (announcement != null && announcement instanceof TextView) {
            String announcementText = PreferenceStorage.INSTANCE.getAnnouncement();
            // isEmpty is true for both null and "", so an unset text hides the view with GONE,
            // which also frees its layout space.
            if (TextUtils.isEmpty(announcementText)) {
                announcement.setVisibility(View.GONE);
            } else {
                announcement.setVisibility(View.VISIBLE);
                ((TextView) announcement).setText(announcementText);
            }
        }
        if (message != null && message instanceof TextView) {
            String messageText = PreferenceStorage.INSTANCE.getMessage();
            if (TextUtils.isEmpty(messageText)) {
                message.setVisibility(View.GONE);
            } else {
                message.setVisibility(View.VISIBLE);
                ((TextView) message).setText(messageText);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        switch (keyCode) {
            // Finishes the activity and returns true, so super never runs its own back handling
            // and no fragment back stack is popped here.
            case KeyEvent.KEYCODE_BACK: {
                finish();
                return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, @NonNull final KeyEvent event) {
        switch (keyCode) {
            // The menu key-up always returns true, so the default menu-key handling in super never
            // runs.
            case KeyEvent.KEYCODE_MENU: {

                if (mMenu != null) {
                }
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment needs a fragment attached to this manager; the isAdded check skips one never
        // committed or already removed.
        if (mFragment != null && mFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, STATE_FRAGMENT_TAG, mFragment);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gives null when nothing was stored under the key, which leaves mFragment null.
        mFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT_TAG);
    }

    /**
     * Replaces the main frame content with fragment unless an equal one is already shown. It
     * returns early when fragment is null, when the current fragment's class accepts the new one
     * and is still added, or when a fragment with the non-empty tag is found added. Example: a
     * second call with tag "list" finds the first via findFragmentByTag and commits nothing.
     */
    protected void addFragment(Fragment fragment, String tag, Bundle arguments) {
        if (fragment == null) {
            return;
        }
        if (mFragment != null && mFragment.getClass().isInstance(fragment) && mFragment.isAdded()) {
            return;
        }
        if (!TextUtils.isEmpty(tag)) {
            // The lookup result overwrites mFragment even when the method goes on; the assignment
            // below then replaces it.
            mFragment = getTheFragmentManager().findFragmentByTag(tag);
            if (mFragment != null && mFragment.isAdded()) {
                return;
            }
        }
        mFragment = fragment;
        if (arguments != null) {
            // Arguments are set before the transaction, because setArguments has to run before the
            // fragment is attached.
            mFragment.setArguments(arguments);
        }
        FragmentTransaction tx = getTheFragmentManager().beginTransaction();
        tx.replace(R.id.main_frame, mFragment, tag);
        tx.disallowAddToBackStack();
        // Unlike commit, this does not throw when called after onSaveInstanceState, but the change
        // can be lost if the activity is recreated.
        tx.commitAllowingStateLoss();
    }

    protected FragmentManager getTheFragmentManager() {
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
        }
        return mFragmentManager;
    }
}
