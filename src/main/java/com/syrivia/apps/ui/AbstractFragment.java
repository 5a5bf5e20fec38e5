/*
 * Base for plain fragments that uses the same dialog and bus pattern as the dialog variant. An
 * inner EventListener is registered in onAttach and unregistered in onDetach after both owned
 * dialogs are hidden. Events are forwarded to onEvent with only success and type. On each resume,
 * the title from getActionBarTitle is upper-cased and put into the host's support action bar.
 */
package com.syrivia.apps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventBus;
import com.syrivia.apps.bus.EventMessage;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.utils.Logger;
import com.squareup.otto.Subscribe;

import java.util.Locale;

/**
 * Abstract class for fragment
 * <p></p>
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * Value returned by the default getActionBarTitle; setActionBarTitle takes it to mean that the
     * title is left unchanged.
     */
    protected static final int NO_ACTIONBAR_TITLE = -1;
    /**
     * Used for show popup dialog and error message
     */
    protected AlertDialog mAlertDialog;

    /**
     * Used for show progress
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Bus event listener
     */
    protected EventListener eventObject = new EventListener(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDetach, so events are delivered only while the fragment
        // is attached.
        EventBus.register(eventObject);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The dialogs are closed before unregistering, so none of them remains tied to the
        // departing activity.
        hideProgressDialog();
        hideAlertDialog();
        EventBus.unregister(eventObject);
    }

    /**
     * Show progress dialog
     *
     * @param stringRes string resource id
     */
    public void showProgressDialog(int stringRes) {
        // A dialog needs an activity context, so nothing is shown without one or while the
        // fragment is being removed.
        if (getActivity() == null || isRemoving()) {
            return;
        }
        // The previous progress dialog is dismissed first so its reference is not lost when the
        // field is overwritten.
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(stringRes));
        // Back and outside touches cannot close it; only hideProgressDialog or an incoming event
        // does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Update text on showing progress dialog
     *
     * @param stringRes string resource id
     */
    public void changeProgressDialogText(int stringRes) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getString(stringRes));
        } else {
            // When none is showing, a new one opens with the status_update_user text.
            showProgressDialog(R.string.status_update_user);
        }
    }

    /**
     * Hide progress dialog
     */
    public void hideProgressDialog() {
        // No attachment check here, so onDetach can still dismiss a dialog after the activity
        // reference is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Show error dialog
     */
    public void showConnectionErrorDialog() {
        // Any earlier alert is dismissed first; no button is set, so this dialog closes through
        // back or an outside touch.
        hideAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_connection_error_title);
        builder.setMessage(R.string.dialog_connection_error_content);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Hide dialog
     */
    public void hideAlertDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarTitle(getActionBarTitle());
    }

    /**
     * Set actionbar title
     * @param resId resource id
     */
    protected void setActionBarTitle(int resId){
        // A title is set only when the host is an ActionBarActivity with an action bar; otherwise
        // the call does nothing.
        if (resId != NO_ACTIONBAR_TITLE) {
            Activity activity = getActivity();
            // The string is upper-cased with the default locale, so "home" becomes "HOME".
            if (activity != null && activity instanceof ActionBarActivity && ((ActionBarActivity)activity).getSupportActionBar() != null) {
                ((ActionBarActivity)activity).getSupportActionBar().setTitle(getString(resId).toUpperCase(Locale.getDefault()));
            }
        }
    }

    public int getActionBarTitle(){
        return NO_ACTIONBAR_TITLE;
    }

    public boolean isSafe(){
        // True while the fragment has an activity and is not being removed; unlike the dialog
        // variant, isAdded is not checked.
        return !isRemoving() && getActivity() != null;
    }

    /**
     * Hide soft keyboard
     * @param editText input box
     */
    protected void hideKeyboard(View editText) {
        try {
            // A null activity or view throws here; that and any other exception is caught and
            // logged.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            Logger.error(AbstractFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public static final class EventListener {

        AbstractFragment context;

        public EventListener(AbstractFragment object) {
            context = object;
        }

        @Subscribe
        public void onEventMessage(EventMessage eventMessage) {
            if (eventMessage != null && eventMessage.getType() != null) {
                // Events that arrive after the fragment has left its host are dropped here.
                if (context == null || context.isRemoving() || !context.isAdded() || context.getActivity() == null) {
                    return;
                }
                // Both dialogs are cleared before onEvent so the subclass can show its own.
                context.hideAlertDialog();
                context.hideProgressDialog();
                context.onEvent(eventMessage.isSuccess(), eventMessage.getType());
            }
        }
    }

    /**
     * Called for each bus message with a non-null type while the fragment is added to an activity.
     */
    public abstract void onEvent(boolean success, EventType eventType);
}
