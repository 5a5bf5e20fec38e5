/*
 * Runs a dialog that moves an amount from one of the user's games to another. The game list
 * arrives as a JSON string in the fragment arguments and is decoded in onViewCreated into two
 * spinners. onItemSelected records each spinner's choice in mSelectedFromGames and
 * mSelectedToGames. The transfer button runs checkInput, which also stores amount, then asks for
 * confirmation; OK starts ParseApi.submitTransfer behind a progress dialog. The outcome comes back
 * later through onEvent, which shows a success, error or wait-time alert.
 */
package com.syrivia.apps.ui.transfer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrivia.apps.ApplicationConstant;
import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.AbstractDialogFragment;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.syrivia.apps.view.GamesUsernameAdapter;
import com.parse.ParseConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TransferDialogFragment extends AbstractDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Key under which newInstance stores the JSON game list and onViewCreated reads it back.
     */
    private static final String EXTRA_GAME = "WithdrawDialogFragment.Game";

    Spinner fromGameSpinner, toGameSpinner;
    EditText amountInput;

    List<Games> gameList;

    /**
     * Current spinner choices; they stay null until a spinner reports a selection, and checkInput
     * refuses to go on while either is null.
     */
    Games mSelectedFromGames, mSelectedToGames;
    /**
     * Written by checkInput and read later by the confirmation's OK handler, so it always holds
     * the last amount that passed validation.
     */
    int amount;

    /**
     * Minimum transfer amount from the current remote config, 20 when the key is absent; it is
     * read once, when the fragment object is constructed.
     */
    final int transferLimit = ParseConfig.getCurrentConfig().getInt("transferLimit", 20);

    /**
     * The list travels as JSON in the arguments so it is still there when the fragment is
     * recreated; a null list leaves the key unset, so onViewCreated reads a null string.
     */
    public static TransferDialogFragment newInstance(List<Games> gameList) {
        TransferDialogFragment fragment = new TransferDialogFragment();
        Bundle extra = new Bundle();
        if (gameList != null) {
            extra.putString(EXTRA_GAME, Games.toJsonList(gameList));
        }
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * Both spinners report to this fragment, and onItemSelected tells them apart by view id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_transfer, container, false);

        fromGameSpinner = (Spinner) v.findViewById(R.id.transfer_from_game);
        toGameSpinner = (Spinner) v.findViewById(R.id.transfer_to_game);
        amountInput = (EditText) v.findViewById(R.id.transfer_amount);

        fromGameSpinner.setOnItemSelectedListener(this);
        toGameSpinner.setOnItemSelectedListener(this);

        v.findViewById(R.id.transfer_btn).setOnClickListener(this);

        return v;
    }

    @Override
    public int getDialogTitle() {
        return R.string.btn_transfer;
    }

    /**
     * Only TRANSFER events are handled; any other type is ignored.
     */
    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String errorMessage) {
        switch (type) {
            case TRANSFER:
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_transfer_title);
                    builder.setMessage(R.string.dialog_request_success_content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Acknowledging success closes the whole transfer dialog, not just the
                            // alert.
                            dismissAllowingStateLoss();
                        }
                    });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // A timeLeft of -1 means a plain failure with a message; any other value is
                    // the milliseconds left before another attempt is allowed.
                    if (timeLeft == -1) {
                        showErrorDialog(errorMessage);
                    } else {
                        // Closes any alert still showing before mAlertDialog is replaced, so the
                        // old one is not left open without a reference.
                        hideAlertDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.dialot_time_left_title);
                        // The message gets the attempt interval in whole minutes and the remaining
                        // time in seconds; for example timeLeft 90000 is shown as 90 seconds.
                        builder.setMessage(getString(R.string.dialot_time_left_content,
                                TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_TRANSFER_ATTEMPT),
                                TimeUnit.MILLISECONDS.toSeconds(timeLeft)));
                        builder.setPositiveButton(android.R.string.ok, null);
                        mAlertDialog = builder.create();
                        mAlertDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The JSON is decoded twice so each spinner gets its own list and adapter; both come from the
     * same string, so their positions line up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extra = getArguments();
        // With no arguments there is nothing to list, so the dialog closes itself.
        if (extra == null) {
            dismissAllowingStateLoss();
        } else {
            this.gameList = Games.fromJsonList(extra.getString(EXTRA_GAME));
            List<Games> toGameList = Games.fromJsonList(extra.getString(EXTRA_GAME));
            if (this.gameList == null) {
                dismissAllowingStateLoss();
            }

            fromGameSpinner.setAdapter(new GamesUsernameAdapter(this.gameList));
            // Selecting position 0 lets the spinner report the first game once it is laid out, so
            // both selections normally get set without the user touching them.
            fromGameSpinner.setSelection(0);

            toGameSpinner.setAdapter(new GamesUsernameAdapter(toGameList));
            toGameSpinner.setSelection(0);
        }
    }

    /**
     * Only the transfer button is handled here; clicks on other views go to the base class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.transfer_btn:
                if (checkInput()) {
                    hideKeyboard(view);
                    hideAlertDialog();

                    // Account names are the game's login prefix followed by the stored user name;
                    // the sender's name in the message below is built the same way.
                    final String username = mSelectedToGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_transfer_title);
                    builder.setMessage(getString(R.string.dialog_transfer_content,
                            amount,
                            mSelectedFromGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName(),
                            username));
                    builder.setCancelable(false);
                    // Submission starts only after confirmation, and its result arrives
                    // asynchronously in onEvent. If submitTransfer throws at once, the progress
                    // dialog is hidden and the error is only logged.
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                showProgressDialog(R.string.status_submit);
                                ParseApi.INSTANCE.submitTransfer(amount, mSelectedFromGames, mSelectedToGames, null);
                            } catch (Exception e) {
                                hideProgressDialog();
                                Logger.error(TransferDialogFragment.class.getSimpleName(), e.getMessage(), e);
                            }
                        }
                    });
                    // Cancel just closes the confirmation and leaves the fields as entered.
                    builder.setNegativeButton(android.R.string.cancel, null);
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Returns true only when all checks pass, in this order: fragment attached, amount non-empty,
     * a parsable int, positive, not below transferLimit, a source game, a destination game, and
     * two different games. The first failing check marks the field or shows an alert.
     */
    private boolean checkInput() {
        boolean isValid = false;

        // Without an activity no dialog can be built, and a fragment that is being removed should
        // not start a transfer.
        if (getActivity() == null || isRemoving()) {
            return isValid;
        }

        // Clears the previous error and focus so that only the current failure is shown.
        amountInput.setError(null);
        amountInput.clearFocus();

        hideAlertDialog();

        if (TextUtils.isEmpty(amountInput.getText())) {
            amountInput.setError(getString(R.string.error_amount));
            amountInput.requestFocus();
        } else {
            try {
                amount = Integer.parseInt(amountInput.getText().toString());
                if (amount <= 0) {
                    amountInput.setError(getString(R.string.error_amount));
                    amountInput.requestFocus();
                    return isValid;
                } else if (amount < transferLimit) {
                    amountInput.setError(getString(R.string.error_transfer_limit, transferLimit));
                    amountInput.requestFocus();
                    return isValid;
                }
            } catch (NumberFormatException | NullPointerException e) {
                amountInput.setError(getString(R.string.error_amount));
                amountInput.requestFocus();
                return isValid;
            }

            if (mSelectedFromGames == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.dialog_select_game_from_content));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                mAlertDialog = builder.create();
                mAlertDialog.show();
            } else if (mSelectedToGames == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.dialog_select_game_to_content));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                mAlertDialog = builder.create();
                mAlertDialog.show();
            } else if (mSelectedFromGames.equals(mSelectedToGames)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.dialog_select_game_error));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                mAlertDialog = builder.create();
                mAlertDialog.show();
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Positions from either spinner index into gameList; this works for the destination spinner
     * because its list was decoded from the same JSON.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            switch (adapterView.getId()) {
                case R.id.transfer_from_game:
                    mSelectedFromGames = gameList.get(i);
                    break;
                case R.id.transfer_to_game:
                    // A position past the end of gameList clears the destination instead of
                    // throwing.
                    if(i>gameList.size() -1){
                        mSelectedToGames = null;
                    }else {
                        mSelectedToGames = gameList.get(i);
                    }
                    break;
            }

        } catch (Exception e) {
            // Any failure during the lookup, for example gameList being null, is logged and the
            // previous selection is kept.
            Logger.error(TransferDialogFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
