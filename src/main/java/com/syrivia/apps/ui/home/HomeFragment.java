/*
 * Shows the signed-in player's home menu. When the view is created it shows a progress dialog and
 * starts a HomeTask, whose callback stores the fetched game list and hides the progress. Clicks do
 * nothing until a user id is stored; after that each button opens a screen or dialog, and several
 * of them pass the loaded game list along. The play and help buttons open single-choice list
 * dialogs held in mAlertDialog, which is dismissed before a new one is built and again on detach.
 * A play-list row launches an installed app by package or, when none is found, offers a download
 * chosen by the same row index.
 */
package com.syrivia.apps.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.syrivia.apps.R;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.AbstractFragment;
import com.syrivia.apps.ui.banks.BankActivity;
import com.syrivia.apps.ui.deposit.DepositActivity;
import com.syrivia.apps.ui.games.GamesActivity;
import com.syrivia.apps.ui.splash.SplashActivity;
import com.syrivia.apps.ui.support.SupportActivity;
import com.syrivia.apps.ui.transfer.TransferDialogFragment;
import com.syrivia.apps.ui.withdraw.WithdrawDialogFragment;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.syrivia.apps.view.GamesUsernameAdapter;
import com.parse.ParseConfig;

import java.util.List;

/**
 * Serves as the click listener for all eight menu views and as the HomeTask callback; of the bus
 * results reaching onEvent, only UNLOCK_GAME is handled.
 */
public class HomeFragment extends AbstractFragment implements HomeTask.IHomeTaskCallback, View.OnClickListener {

    /**
     * The pending background load; the reference is released once the task reports or the fragment
     * detaches.
     */
    HomeTask mHomeTask;
    /**
     * Games fetched by HomeTask. It stays null until onGameFinishLoad runs, and it is handed to
     * the deposit, withdraw, transfer, games and unlock screens.
     */
    List<Games> gameList;
    /**
     * The one play or help list dialog currently shown. Tracking it lets a new dialog replace the
     * old one and lets onDetach close it.
     */
    AlertDialog mAlertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching, because the framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        // All eight menu views share this fragment as their listener and are told apart by id in
        // onClick.
        v.findViewById(R.id.home_bank).setOnClickListener(this);
        v.findViewById(R.id.home_game).setOnClickListener(this);
        v.findViewById(R.id.home_support).setOnClickListener(this);
        v.findViewById(R.id.home_deposit).setOnClickListener(this);
        v.findViewById(R.id.home_withdraw).setOnClickListener(this);
        v.findViewById(R.id.home_transfer).setOnClickListener(this);
        v.findViewById(R.id.home_playnow).setOnClickListener(this);
        v.findViewById(R.id.home_help).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The progress dialog stays up until onGameFinishLoad hides it. HomeTask reports even
        // after catching an error, unless the task was cancelled.
        showProgressDialog(R.string.status_loading);

        // A new task is made each time, since an AsyncTask instance can be executed only once.
        mHomeTask = new HomeTask(this);
        mHomeTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // A cancelled AsyncTask skips onPostExecute, so the callback cannot reach a fragment that
        // has already detached.
        if (mHomeTask != null) {
            mHomeTask.cancel(true);
            mHomeTask = null;
        }

        // Closes any open play or help list so it does not outlive the activity.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public int getActionBarTitle() {
        return R.string.title_home;
    }

    @Override
    public void onGameFinishLoad(List<Games> gameList) {
        // The result is dropped when the fragment is being removed or has no activity; gameList
        // then keeps its earlier value.
        if (isRemoving() || getActivity() == null) {
            return;
        }

        // The task has already finished by this point, so this step only releases the reference.
        if (mHomeTask != null) {
            mHomeTask.cancel(true);
            mHomeTask = null;
        }

        this.gameList = gameList;
        hideProgressDialog();
    }

    @Override
    public void onEvent(boolean success, EventType type) {
        switch (type) {
            case UNLOCK_GAME:
                hideAlertDialog();
                if (success) {
                    Toast.makeText(getActivity(), R.string.toast_request_progress, Toast.LENGTH_SHORT).show();
                } else {
                    showConnectionErrorDialog();
                }
                break;
        }
    }

    @Override
    public void onClick(final View view) {

        // Every button is inert until a user id is stored, so a signed-out user cannot open
        // anything from here.
        if(TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())){
            return;
        }

        switch (view.getId()) {
            case R.id.home_support:
                startActivity(SupportActivity.newInstance(getActivity()));
                break;
            case R.id.home_deposit:
                // gameList is passed as it stands, which is null if the loading task has not
                // reported yet.
                startActivity(DepositActivity.newInstance(getActivity(), gameList));
                break;
            case R.id.home_withdraw:
                // Withdraw and transfer open as dialog fragments, each tagged with its class name
                // on this fragment's fragment manager.
                WithdrawDialogFragment.newInstance(gameList)
                        .show(getFragmentManager(), WithdrawDialogFragment.class.getSimpleName());
                break;
            case R.id.home_transfer:
                TransferDialogFragment.newInstance(gameList)
                        .show(getFragmentManager(), TransferDialogFragment.class.getSimpleName());
                break;
            case R.id.home_playnow:
                // Any open list dialog is closed first, so only one is shown and tracked.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Rows come from the game_info string array. The tapped index picks both the
                // package to launch below and, in ApkDownloadListener, the download address, so
                // the array order and both switches must stay aligned.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.game_info));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Launch the installed game app, or offer its download
                        switch (i) {
                            // Each case asks the package manager for the launch intent of one
                            // fixed package, and a null result means it is not installed. Index 0
                            // is the first row of game_info, and so on through 9.
                            case 0:
                                Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.playtech.ngm.nativeclient.morningstar.morningstar88");
                                // When found, the game app is started and this app's process ends
                                // at once through System.exit. Otherwise the download prompt is
                                // shown for the same index.
                                if (launchIntent != null) {
                                    startActivity(launchIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 1:
                                Intent liveIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.morningstar88.livecasino");
                                if (liveIntent != null) {
                                    startActivity(liveIntent);
                                    System.exit(0);

                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 2:
                                Intent zeroIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.playtech.ngm.nativeclient.luckydragon.a12win");
                                if (zeroIntent != null) {
                                    startActivity(zeroIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;

                            case 3:
                                Intent zeroLiveIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.win12.livecasino");
                                if (zeroLiveIntent != null) {
                                    startActivity(zeroLiveIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 4:
                                Intent yellowIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.playtech.ngm.nativeclient.luckydragon.winforfun88");
                                if (yellowIntent != null) {
                                    startActivity(yellowIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 5:
                                Intent yellowLiveIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.winforfun88.livecasino");
                                if (yellowLiveIntent != null) {
                                    startActivity(yellowLiveIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 6:
                                Intent blueIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.playtech.ngm.nativeclient.goldenphoenix88");
                                if (blueIntent != null) {
                                    startActivity(blueIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 7:
                                Intent blueLiveIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.goldenphoenix88.livecasino");
                                if (blueLiveIntent != null) {
                                    startActivity(blueLiveIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 8:
                                Intent purpleIntent = getActivity().getPackageManager().getLaunchIntentForPackage("org.cocos2dx.scr888ma");
                                if (purpleIntent != null) {
                                    startActivity(purpleIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                            case 9:
                                Intent cityIntent = getActivity().getPackageManager().getLaunchIntentForPackage("com.clubsuncity.game");
                                if (cityIntent != null) {
                                    startActivity(cityIntent);
                                    System.exit(0);
                                } else {
                                    showDownloadDialog(i);
                                }
                                break;
                        }
                    }
                });
                // Stored so that the next play or help tap, or onDetach, can dismiss it.
                mAlertDialog = builder.create();
                mAlertDialog.show();
                break;
            case R.id.home_game:
                // Games and bank open as full activities, and only the games screen receives the
                // loaded list.
                startActivity(GamesActivity.newInstance(getActivity(), gameList));
                break;
            case R.id.home_bank:
                startActivity(BankActivity.newInstance(getActivity()));
                break;
            case R.id.home_help:
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }

                AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
                // Rows come from main_info. Row 0 opens a help page, 1 starts live chat, 2 unlocks
                // a game account and 3 signs out.
                ArrayAdapter<String> mainAdapterItem = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice, getResources().getStringArray(R.array.main_info));
                helpBuilder.setAdapter(mainAdapterItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                // url
                                final Object helpUrl = ParseConfig.getCurrentConfig().get("helpUrl");
                                // The help address is read from the cached Parse config and used
                                // only when it is a String; a missing value or one of another type
                                // does nothing.
                                if (helpUrl != null && helpUrl instanceof String) {
                                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl.toString()));
                                    startActivity(browse);
                                }
                                break;
                            case 1:
                                // LiveChat Inc.
                                final Object licenceNumber = ParseConfig.getCurrentConfig().get("liveChatLicence");
                                final Object groupId = ParseConfig.getCurrentConfig().get("liveChatGroup");
                                // Chat starts only when both the licence and group entries in the
                                // cached config are Strings. The stored user name is passed as the
                                // visitor name.
                                if (licenceNumber != null && licenceNumber instanceof String && groupId != null && groupId instanceof String) {
                                    Intent startLiveChat = new Intent(view.getContext(), ChatWindowActivity.class);
                                    startLiveChat.putExtra("KEY_LICENCE_NUMBER", licenceNumber.toString());
                                    startLiveChat.putExtra("KEY_GROUP_ID", groupId.toString());
                                    startLiveChat.putExtra("KEY_VISITOR_NAME", PreferenceStorage.INSTANCE.getUserName());
                                    view.getContext().startActivity(startLiveChat);
                                }
                                break;
                            case 2:
                                // Unlock game
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.dialog_unlock_game_title);
                                // Shows one row per loaded game. The inner index i picks the game
                                // whose login prefix is joined to the stored user name; for
                                // example, prefix ab and user name joe give abjoe.
                                builder.setAdapter(new GamesUsernameAdapter(gameList), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Progress is shown before the unlock request is sent
                                        // through ParseApi with the joined login name.
                                        showProgressDialog(R.string.status_loading);
                                        ParseApi.INSTANCE.unlockGame(gameList.get(i).getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName());
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                                break;
                            case 3:
                                // Sign-out clears the stored user, restarts at the splash screen
                                // and finishes this activity so that back does not return here.
                                PreferenceStorage.INSTANCE.removeUser();
                                startActivity(new Intent(getActivity(), SplashActivity.class));
                                getActivity().finish();
                                break;
                        }
                    }
                });
                mAlertDialog = helpBuilder.create();
                mAlertDialog.show();
                break;
        }
    }

    /**
     * Shows a one-button prompt whose Ok handler opens the download address for the same list
     * index.
     */
    private void showDownloadDialog(int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage("Please download the app and install");
        alertDialogBuilder.setNegativeButton("Ok",new ApkDownloadListener(position));
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * One listener is built per prompt. The constructor maps the list index to a download address
     * set on a view intent; an index outside 0 to 9 leaves the intent without data.
     */
    class ApkDownloadListener implements DialogInterface.OnClickListener {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        ApkDownloadListener(int position){
            switch (position){
                case 0:
                    intent.setData(Uri.parse("https://downloads.example/apk/ntc33-mslots.apk"));
                    break;
                case 1:
                    intent.setData(Uri.parse("https://downloads.example/apk/ntc33-mlive.apk"));
                    break;
                case 2:
                    intent.setData(Uri.parse("https://downloads.example/apk/otwin12-mslots.apk"));
                    break;
                case 3:
                    intent.setData(Uri.parse("https://downloads.example/apk/otwin12-mlive.apk"));
                    break;
                case 4:
                    intent.setData(Uri.parse("https://downloads.example/apk/lpe88-mslots.apk"));
                    break;
                case 5:
                    intent.setData(Uri.parse("https://downloads.example/apk/lpe88-mlive.apk"));
                    break;
                case 6:
                    intent.setData(Uri.parse("https://downloads.example/apk/rollex11-mslots.apk"));
                    break;
                case 7:
                    intent.setData(Uri.parse("https://downloads.example/apk/rollex11-mlive.apk"));
                    break;
                case 8:
                    intent.setData(Uri.parse("https://downloads.example/apk/SCR888_CasinoGame.apk"));
                    break;
                case 9:
                    intent.setData(Uri.parse("https://downloads.example/apk/clubsuncity.apk"));
                    break;
            }
        }
        /**
         * Opens the address with whatever app handles view intents, then dismisses the prompt and
         * ends the process.
         */
        public void onClick(DialogInterface dialog, int which) {
            getActivity().startActivity(intent);
            dialog.dismiss();
            System.exit(0);
        }
    }
}
