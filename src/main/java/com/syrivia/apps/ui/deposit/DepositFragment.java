/*
 * Shows a list of games passed in as a JSON argument and lets the user set a deposit amount for
 * each game before submitting them together. onCreateView builds the list and adapter, and
 * onViewCreated parses the argument into gameList or finishes the host activity. gameList is state
 * shared by three steps: onItemClick edits one entry's amount in place and refreshes the adapter,
 * the deposit button's onClick sums all amounts and opens DepositDialogFragment, and
 * onDepositSuccess closes the activity. Both click handlers read gameList, so it has to be set in
 * onViewCreated before either runs.
 */
package com.syrivia.apps.ui.deposit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.ui.AbstractFragment;
import com.syrivia.apps.utils.IRecyclerViewCallback;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;

import java.util.List;

public class DepositFragment extends AbstractFragment
        implements
        IRecyclerViewCallback,
        View.OnClickListener,
        DepositDialogFragment.IDepositCallback {

    /**
     * Argument key whose value is the JSON string of games parsed in onViewCreated.
     */
    protected static final String EXTRA_GAME = "GameFragment.Game";
    /**
     * Minimum amount for a single game, read once from the current Parse config when the fragment
     * is created; it is 20 when the key is absent.
     */
    final int depositLimit = ParseConfig.getCurrentConfig().getInt("depositLimit", 20);
    TextView mEmpty;
    RecyclerView mList;
    /**
     * The same list instance is edited by onItemClick and summed by onClick.
     */
    List<Games> gameList;
    LinearLayoutManager mLinearLayoutManager;
    DepositAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deposit, container, false);
        mEmpty = (TextView) v.findViewById(android.R.id.empty);
        mEmpty.setText(R.string.error_game_empty);
        mList = (RecyclerView) v.findViewById(R.id.single_list);
        mList.setHasFixedSize(true);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(mLinearLayoutManager);

        // The adapter receives this fragment, which implements IRecyclerViewCallback.
        mAdapter = new DepositAdapter(this, getActivity());
        mList.setAdapter(mAdapter);

        v.findViewById(R.id.deposit_btn).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extra = getArguments();

        // With no arguments, or when Games.fromJsonList returns null, the host activity is
        // finished instead of showing the screen.
        if (extra == null) {
            getActivity().finish();
        } else {
            gameList = Games.fromJsonList(extra.getString(EXTRA_GAME));
            if (gameList == null) {
                getActivity().finish();
            } else {
                if (mEmpty != null) {
                    mEmpty.setVisibility(gameList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                if (mEmpty != null) {
                    mEmpty.setVisibility(gameList == null || gameList.isEmpty() ? View.VISIBLE : View.GONE);
                }
                mAdapter.updateList(gameList);
            }
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.menu_game;
    }

    @Override
    public void onEvent(boolean success, EventType eventType) {

    }

    @Override
    public void onItemClick(View view) {
        // Does nothing while the fragment is being removed.
        if (isRemoving())
            return;

        try {
            // Any earlier dialog is hidden before mAlertDialog is replaced by the new one.
            hideAlertDialog();

            // The row's adapter position is used later as an index into gameList, so the adapter
            // must list games in gameList order.
            final int position = mList.getChildPosition(view);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.hint_amount);
            final EditText amountInput = new EditText(getActivity());
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(amountInput);
            // A null listener here leaves the button in place; the real handler is attached in
            // onShow, because the button only exists once the dialog is shown.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setCancelable(true);
            mAlertDialog = builder.create();

            // Replace the positive button handler so the dialog stays open on invalid input
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                amountInput.setError(null);
                                amountInput.clearFocus();
                                // Empty or non-numeric text makes parseInt throw, and the catch
                                // below shows error_amount. With depositLimit 20, entering 15
                                // shows the limit error and keeps the dialog open, while entering
                                // 25 stores 25 on that game and dismisses it.
                                int amount = Integer.parseInt(amountInput.getText().toString());
                                if (amount < depositLimit) {
                                    amountInput.setError(getString(R.string.error_deposit_limit, depositLimit));
                                    amountInput.requestFocus();
                                } else {

                                    Games game = gameList.get(position);
                                    game.setAmount(amount);

                                    // The edited object is set back at the same index, and the
                                    // adapter is given the whole list again so the row redraws.
                                    gameList.set(position, game);
                                    mAdapter.updateList(gameList);
                                    mAlertDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Logger.error(DepositFragment.class.getSimpleName(), e.getMessage(), e);
                                amountInput.setError(getString(R.string.error_amount));
                                amountInput.requestFocus();
                            }
                        }
                    });
                }
            });

            mAlertDialog.show();
        } catch (Exception e) {
            Logger.error(DepositFragment.class.getSimpleName(), e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deposit_btn:

                final StringBuilder builder = new StringBuilder();

                int totalAmount = 0;

                // Builds one summary line per game from its login prefix, the stored user name, "
                // : " and its amount. Games left at zero are still listed.
                for (Games game : gameList) {
                    builder
                            .append(game.getLoginPrefix())
                            .append(PreferenceStorage.INSTANCE.getUserName())
                            .append(" : ")
                            .append(game.getAmount())
                            .append("\n");
                    totalAmount += game.getAmount();
                }

                // A total of zero or less shows an error dialog instead of the deposit dialog. For
                // example, amounts 0 and 0 give 0, while 25 and 0 give 25 and continue.
                if (totalAmount <= 0) {
                    hideAlertDialog();
                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(getActivity());
                    errorBuilder.setMessage(R.string.error_amount);
                    errorBuilder.setPositiveButton(android.R.string.ok, null);
                    errorBuilder.setCancelable(true);
                    mAlertDialog = errorBuilder.create();
                    mAlertDialog.show();


                } else {
                    // The summary text and total go to the dialog, and this fragment is passed as
                    // its IDepositCallback.
                    DepositDialogFragment.newInstance(builder.toString(), totalAmount, this)
                            .show(getFragmentManager(), DepositDialogFragment.class.getSimpleName());
                }
                break;
        }
    }

    @Override
    public void onDepositSuccess() {
        // The activity is only finished if the fragment is still attached and not being removed,
        // since getActivity returns null after detach.
        if(getActivity() != null && !isRemoving()){
            getActivity().finish();
        }
    }
}
