/*
 * Base dialog fragment that keeps at most one progress dialog and one alert dialog and listens on
 * the app EventBus through an inner EventListener. The listener is registered in onAttach and
 * unregistered in onDismiss. For each event that has a type, it hides both dialogs and passes
 * success, type, time left and error text to the subclass's onEvent. A view with id cancel_btn, if
 * the layout has one, dismisses the fragment, and a title from getDialogTitle is applied on each
 * resume.
 */
package com.syrivia.apps.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventBus;
import com.syrivia.apps.bus.EventMessage;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.utils.Logger;
import com.squareup.otto.Subscribe;

/**
 * Abstract class for dialog fragment
 * <p></p>
 */
public abstract class AbstractDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Value returned by the default getDialogTitle; setDialogTitle takes it to mean that the title
     * is left unchanged.
     */
    private static final int NO_DIALOG_TITLE = -1;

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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View cancelBtn = view.findViewById(R.id.cancel_btn);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the unregister in onDismiss, so events are delivered from attach until
        // dismissal.
        EventBus.register(eventObject);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both owned dialogs are closed before unregistering, so none of them stays on screen
        // after this dialog is gone.
        hideProgressDialog();
        hideAlertDialog();
        EventBus.unregister(eventObject);
        super.onDismiss(dialog);
    }

    /**
     * Show progress dialog
     *
     * @param stringRes string resource id
     */
    public void showProgressDialog(int stringRes) {
        if (!isSafe()) {
            return;
        }
        // Only one progress dialog is tracked, so an existing one is dismissed before the field is
        // overwritten; otherwise it could no longer be reached.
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
            // When no progress dialog is showing, a new one opens with the status_update_user
            // text.
            showProgressDialog(R.string.status_update_user);
        }
    }

    /**
     * Hide progress dialog
     */
    public void hideProgressDialog() {
        // Dismisses only while isSafe holds; otherwise the field keeps its reference.
        if (isSafe() && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Show error dialog
     */
    public void showConnectionErrorDialog() {
        if (isSafe()) {
            hideAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_connection_error_title);
            builder.setMessage(R.string.dialog_connection_error_content);
            // A null listener means OK just closes the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    public void showErrorDialog(String errorMessage) {
        if (isSafe()) {
            hideAlertDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_connection_error_title);
            // A null or empty errorMessage falls back to the generic connection error text; the
            // title is the connection error title either way.
            builder.setMessage(TextUtils.isEmpty(errorMessage) ? getString(R.string.dialog_connection_error_content) : errorMessage);
            builder.setPositiveButton(android.R.string.ok, null);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn: {
                // Allows dismissal even after state is saved; onDismiss then closes the owned
                // dialogs and unregisters the listener.
                dismissAllowingStateLoss();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogTitle(getDialogTitle());
    }

    /**
     * Set dialog title
     * @param resId resource id
     */
    protected void setDialogTitle(int resId){
        // getDialog is null before the dialog is created or when the fragment is not shown as a
        // dialog.
        if (resId != NO_DIALOG_TITLE && getDialog() != null) {
            getDialog().setTitle(resId);
        }
    }

    public int getDialogTitle(){
        return NO_DIALOG_TITLE;
    }

    public boolean isSafe(){
        // True only while the fragment is attached to an activity, added, and not being removed;
        // the show and hide methods check it before touching any window.
        return !isRemoving() && getActivity() != null && isAdded();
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
            Logger.error(AbstractDialogFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    public static final class EventListener {

        AbstractDialogFragment context;

        public EventListener(AbstractDialogFragment object) {
            context = object;
        }

        @Subscribe
        public void onEventMessage(EventMessage message) {
            if (message != null && message.getType() != null) {
                // Events can arrive after the fragment has left its host; those are dropped here.
                if (context == null || context.isRemoving() || !context.isAdded() || context.getActivity() == null) {
                    return;
                }
                // Both dialogs are cleared before onEvent, so the subclass starts with none
                // showing and can open a new one.
                context.hideAlertDialog();
                context.hideProgressDialog();
                context.onEvent(message.isSuccess(), message.getType(), message.getTimeLeft(), message.getErrorMessage());
            }
        }
    }

    /**
     * Called for each bus message with a non-null type while the fragment is attached; timeLeft
     * and errorMessage are passed on from the EventMessage as they are.
     */
    public abstract void onEvent(boolean success, EventType type, long timeLeft, String errorMessage);

}
