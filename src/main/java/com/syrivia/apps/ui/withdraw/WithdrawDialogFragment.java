/*
 * Runs a dialog that withdraws an amount from one game to a bank account. The game list arrives as
 * JSON in the arguments and fills gameSpinner; onItemSelected keeps the chosen game in
 * mSelectedGames. The name and account fields are prefilled from PreferenceStorage. The withdraw
 * button runs checkInput, which also stores amount, and then shows a confirmation with the amount,
 * game, login, bank and account; OK calls ParseApi.submitWithdraw behind a progress dialog.
 * onEvent handles the WITHDRAW result and, on success, saves the name and account for the next
 * time.
 */
package com.syrivia.apps.ui.withdraw;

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

public class WithdrawDialogFragment extends AbstractDialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Key under which newInstance stores the JSON game list and onViewCreated reads it back.
     */
    private static final String EXTRA_GAME = "WithdrawDialogFragment.Game";

    Spinner gameSpinner;
    EditText nameInput, accountInput, amountInput;
    Spinner bankSpinner;

    List<Games> gameList;

    /**
     * Chosen game; it stays null until the spinner reports a selection, and checkInput refuses to
     * go on while it is null.
     */
    Games mSelectedGames;
    /**
     * Written by checkInput and read by the confirmation's OK handler, so it holds the last amount
     * that passed validation.
     */
    int amount;

    /**
     * Minimum withdrawal amount from the current remote config, 50 when the key is absent; it is
     * read once, when the fragment object is constructed.
     */
    final int withdrawLimit = ParseConfig.getCurrentConfig().getInt("withdrawLimit",50);

    /**
     * A null list leaves the key unset, so onViewCreated reads a null string.
     */
    public static WithdrawDialogFragment newInstance(List<Games> gameList) {
        WithdrawDialogFragment fragment = new WithdrawDialogFragment();
        Bundle extra = new Bundle();
        if (gameList != null) {
            extra.putString(EXTRA_GAME, Games.toJsonList(gameList));
        }
        fragment.setArguments(extra);
        return fragment;
    }

    /**
     * The bank spinner gets no listener; its current item is read only when the withdraw button is
     * pressed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_withdraw, container, false);

        bankSpinner = (Spinner) v.findViewById(R.id.withdraw_bank);
        bankSpinner.setSelection(0);

        nameInput = (EditText) v.findViewById(R.id.withdraw_name);
        amountInput = (EditText) v.findViewById(R.id.withdraw_amount);
        accountInput = (EditText) v.findViewById(R.id.withdraw_account);
        gameSpinner = (Spinner) v.findViewById(R.id.withdraw_game);

        gameSpinner.setOnItemSelectedListener(this);

        v.findViewById(R.id.withdraw_btn).setOnClickListener(this);

        return v;
    }

    @Override
    public int getDialogTitle() {
        return R.string.btn_withdraw;
    }

    /**
     * Only WITHDRAW events are handled; any other type is ignored.
     */
    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String errorMessage) {
        switch (type) {
            case WITHDRAW:
                if (success) {
                    try {
                        // Saves the name and account only after a successful withdrawal, so
                        // onViewCreated prefills the fields with details that worked. A
                        // NullPointerException here is logged and does not stop the success alert.
                        PreferenceStorage.INSTANCE.setWithdrawInformation(nameInput.getText().toString(), accountInput.getText().toString());
                    } catch (NullPointerException e) {
                        Logger.error(WithdrawDialogFragment.class.getSimpleName(), e.getMessage(), e);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.dialog_withdraw_title);
                    builder.setMessage(R.string.dialog_request_success_content);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismissAllowingStateLoss();
                        }
                    });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // A timeLeft of -1 means a plain failure with a message; any other value is
                    // the milliseconds left before another attempt, shown in seconds next to the
                    // attempt interval in minutes, so 30000 appears as 30.
                    if (timeLeft == -1) {
                        showErrorDialog(errorMessage);
                    } else {
                        hideAlertDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.dialot_time_left_title);
                        builder.setMessage(getString(R.string.dialot_time_left_content,
                                TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT),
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
     * The argument check must run before the fields are prefilled, because the spinner needs its
     * adapter before it can report the first game.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extra = getArguments();
        if (extra == null) {
            dismissAllowingStateLoss();
        } else {
            gameList = Games.fromJsonList(extra.getString(EXTRA_GAME));
            if (gameList == null) {
                dismissAllowingStateLoss();
            }

            gameSpinner.setAdapter(new GamesUsernameAdapter(gameList));
            gameSpinner.setSelection(0);

            // Prefills the fields with the details saved after the last successful withdrawal.
            nameInput.setText(PreferenceStorage.INSTANCE.getWithdrawName());

            accountInput.setText(PreferenceStorage.INSTANCE.getWithdrawAccount());
        }
    }

    /**
     * Only the withdraw button is handled here; clicks on other views go to the base class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.withdraw_btn:
                if (checkInput()) {
                    hideKeyboard(view);
                    // The confirmation appears only when the selected bank item is a String;
                    // otherwise the click ends quietly after validation.
                    Object obj = bankSpinner.getSelectedItem();
                    if (obj != null && obj instanceof String) {
                        hideAlertDialog();
                        final String bankName = (String) obj;

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.dialog_withdraw_title);
                        // The arguments follow the order in the format string: amount, game name,
                        // prefixed login, bank name and account number.
                        builder.setMessage(getString(R.string.dialog_withdraw_content,
                                amount,
                                mSelectedGames.getGameName(),
                                mSelectedGames.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName(),
                                bankName,
                                accountInput.getText().toString()));
                        builder.setCancelable(false);
                        // Submission starts only after confirmation, and its result arrives later
                        // in onEvent; if submitWithdraw throws at once, the progress dialog is
                        // hidden and the error is only logged.
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    showProgressDialog(R.string.status_submit);
                                    ParseApi.INSTANCE.submitWithdraw(amount, mSelectedGames, nameInput.getText().toString(), bankName, accountInput.getText().toString());
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    Logger.error(WithdrawDialogFragment.class.getSimpleName(), e.getMessage(), e);
                                }
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        mAlertDialog = builder.create();
                        mAlertDialog.show();


                    }
                }
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    /**
     * Returns true only when all checks pass, in this order: fragment attached, amount non-empty,
     * a parsable int, positive, not below withdrawLimit, name present, account present, and a game
     * selected. The first failure marks its field or shows an alert.
     */
    private boolean checkInput() {
        boolean isValid = false;

        if (getActivity() == null || isRemoving()) {
            return isValid;
        }

        // Clears errors and focus on all three inputs so that only the current failure is marked.
        amountInput.setError(null);
        amountInput.clearFocus();
        nameInput.setError(null);
        nameInput.clearFocus();
        accountInput.setError(null);
        accountInput.clearFocus();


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
                } else if (amount < withdrawLimit) {
                    amountInput.setError(getString(R.string.error_withdraw_limit, withdrawLimit));
                    amountInput.requestFocus();
                    return isValid;
                }
            } catch (NumberFormatException | NullPointerException e) {
                amountInput.setError(getString(R.string.error_amount));
                amountInput.requestFocus();
                return isValid;
            }

            if (TextUtils.isEmpty(nameInput.getText())) {
                nameInput.setError(getString(R.string.error_name));
                nameInput.requestFocus();
            } else if (TextUtils.isEmpty(accountInput.getText())) {
                accountInput.setError(getString(R.string.error_bank));
                accountInput.requestFocus();
            } else {
                // Reached only after the text fields pass, so a missing game is reported only once
                // everything typed is valid.
                if (mSelectedGames == null) {
                    hideAlertDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getString(R.string.dialog_select_game_content));
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, null);
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // The position indexes straight into gameList, which backs the spinner's adapter, so
            // the two stay in step.
            mSelectedGames = gameList.get(i);

        } catch (Exception e) {
            // Any failure during the lookup, for example gameList being null, is logged and the
            // previous selection is kept.
            Logger.error(WithdrawDialogFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
