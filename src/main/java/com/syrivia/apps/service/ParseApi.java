/*
 * Sends this app's requests to a Parse backend and reports every result through EventBus rather
 * than return values. Each public method checks its inputs, may post an immediate failure, and
 * otherwise starts one background Parse call whose callback posts an EventMessage with the
 * method's EventType, a success flag and the error message. PreferenceStorage is the shared state:
 * login and updateUser store the fetched user there, and the submit methods read the phone number,
 * user name, support email and last-success times from it. A successful user fetch, login or
 * registration also subscribes the device to a push channel named "push" plus the phone number.
 */
package com.syrivia.apps.service;

import android.text.TextUtils;

import com.syrivia.apps.ApplicationConstant;
import com.syrivia.apps.bus.EventBus;
import com.syrivia.apps.bus.EventMessage;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.model.UserTable2;
import com.syrivia.apps.prefix.DepositType;
import com.syrivia.apps.prefix.RequestType;
import com.syrivia.apps.utils.Logger;
import com.syrivia.apps.utils.preferences.PreferenceStorage;
import com.parse.ConfigCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Callers use the single INSTANCE, since the constructor is private and the class keeps no
 * per-call state of its own.
 */
public class ParseApi {

    private final static String TAG = ParseApi.class.getSimpleName();
    /**
     * Sent both for missing or empty arguments and for requests blocked by a wait period, so
     * listeners tell these apart by the time left set on the message.
     */
    private final static String INVALID_PARAMS_ERROR = "Invalid params";
    /**
     * Sent by updateUser when no user id is stored, before any network call.
     */
    private final static String INVALID_USER_ERROR = "Invalid user";


    public final static ParseApi INSTANCE = new ParseApi();

    private ParseApi() {
    }

    /**
     * Success here depends only on a config object coming back, so a config returned together with
     * an exception still posts true, while the exception is also logged.
     */
    public void getConfig() {
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig parseConfig, ParseException e) {
                if (parseConfig == null) {
                    EventBus.post(new EventMessage(EventType.CONFIG, false, e != null ? e.getMessage() : null));
                }else {
                    EventBus.post(new EventMessage(EventType.CONFIG, true, null));
                }
                if(e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Refreshes the stored user by fetching the object whose id is in PreferenceStorage, which
     * login or a previous fetch is expected to have saved.
     */
    public void updateUser() {
        if(TextUtils.isEmpty(PreferenceStorage.INSTANCE.getUserId())) {
            EventBus.post(new EventMessage(EventType.FETCH_USER, false, INVALID_USER_ERROR));
            return ;
        }

        ParseQuery<UserTable2> query = UserTable2.getQuery();
        query.getInBackground(PreferenceStorage.INSTANCE.getUserId(),  new GetCallback<UserTable2>() {
            @Override
            public void done(UserTable2 object, ParseException e) {
                if(object != null) {
                    PreferenceStorage.INSTANCE.setUser(object);
                    // The channel is built from the phone number read back from storage after
                    // setUser, so it reflects the freshly fetched record; for number 123 the
                    // channel is "push123".
                    ParsePush.subscribeInBackground("push" + PreferenceStorage.INSTANCE.getUserPhoneNumber(), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Logger.warn(TAG, e.getMessage(), e);
                            }
                        }
                    });
                }
                // Success is judged by the absence of an exception, not by whether an object
                // arrived.
                EventBus.post(new EventMessage(EventType.FETCH_USER, e == null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Asks the "registerUser" cloud function to register the number; the push subscription uses
     * the raw argument, because no user record is stored at this point.
     */
    public void registerUser(final String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber)) {
            EventBus.post(new EventMessage(EventType.REGISTER, false, INVALID_PARAMS_ERROR));
            return ;
        }

        HashMap params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        ParseCloud.callFunctionInBackground("registerUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                } else {
                    ParsePush.subscribeInBackground("push" + phoneNumber, new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Logger.warn(TAG, e.getMessage(), e);
                            }
                        }
                    });
                }
                // Posted whether or not the subscription started above has finished, so listeners
                // may run before it completes.
                EventBus.post(new EventMessage(EventType.REGISTER, e == null, e == null ? null : e.getMessage()));
            }
        });
    }

    /**
     * Looks up the first user row whose username and password columns both equal the given values.
     */
    public void login(String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            EventBus.post(new EventMessage(EventType.LOGIN, false, INVALID_PARAMS_ERROR));
            return ;
        }

        ParseQuery<UserTable2> query = UserTable2.getQuery();
        query.whereEqualTo("username", username);
        query.whereEqualTo("password", password);
        query.getFirstInBackground(new GetCallback<UserTable2>() {
            @Override
            public void done(UserTable2 object, ParseException e) {

                if(object != null) {
                    PreferenceStorage.INSTANCE.setUser(object);
                    ParsePush.subscribeInBackground("push" + PreferenceStorage.INSTANCE.getUserPhoneNumber(), new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                Logger.warn(TAG, e.getMessage(), e);
                            }
                        }
                    });
                }
                // Unlike updateUser, success means a matching row was found, so a query that finds
                // no match posts false.
                EventBus.post(new EventMessage(EventType.LOGIN, object != null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Saves a transfer request between two games; when secondGame is null the destination is the
     * free text secondGameText as typed.
     */
    public void submitTransfer(int amount, Games firstGame, Games secondGame, String secondGameText) {
        if(firstGame == null) {
            EventBus.post(new EventMessage(EventType.TRANSFER, false, INVALID_PARAMS_ERROR));
            return ;
        }
        // Milliseconds since the last successful transfer; a stored time of zero makes this huge,
        // so the first transfer always passes the check.
        long result = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getTransferTime();
        if(result < ApplicationConstant.DEFAULT_TRANSFER_ATTEMPT) {
            EventMessage eventMessage = new EventMessage(EventType.TRANSFER, false, INVALID_PARAMS_ERROR);
            // Reports how long the user must still wait; with a limit of 60000 ms and a last
            // success 15000 ms ago, elapsed is 15000 and timeLeft is 45000.
            eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_TRANSFER_ATTEMPT-result);
            EventBus.post(eventMessage);
            return ;
        }
        ParseObject parseObject = new ParseObject(RequestType.TRANSFER.getClassName());
        parseObject.put("phoneNumber", PreferenceStorage.INSTANCE.getUserPhoneNumber());
        parseObject.put("completed", false);
        parseObject.put("amount", amount);
        parseObject.put("supportEmail", PreferenceStorage.INSTANCE.getSupportEmail());
        // Game accounts are named as the game's login prefix followed by the stored user name, so
        // prefix "ab" and user "joe" give "abjoe".
        parseObject.put("fromGame", firstGame.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName());
        if(secondGame != null) {
            parseObject.put("toGame", secondGame.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName());
        }else  {
            parseObject.put("toGame", secondGameText);
        }
        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                EventBus.post(new EventMessage(EventType.TRANSFER, e == null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }else {
                    // The timer restarts only after a successful save, so a failed request never
                    // imposes a wait on the next attempt.
                    PreferenceStorage.INSTANCE.setTransferTime(System.currentTimeMillis());
                }
            }
        });
    }


    /**
     * Saves a deposit request with an optional receipt image and reference number; only
     * depositType and bank are checked, so date must be non-null for the format call below.
     */
    public void submitDeposit(int amount, String refText , DepositType depositType, String bank, String refNo, Date date, ParseFile parseFile) {

        if (depositType == null || bank == null) {
            EventBus.post(new EventMessage(EventType.DEPOSIT, false, INVALID_PARAMS_ERROR));
            return;
        }

        // Same wait rule as submitTransfer, using the deposit timestamp and limit.
        long result = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getDepositTime();
        if(result < ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT) {
            EventMessage eventMessage = new EventMessage(EventType.DEPOSIT, false, INVALID_PARAMS_ERROR);
            eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT-result);
            EventBus.post(eventMessage);
            return ;
        }

        ParseObject parseObject = new ParseObject(RequestType.DEPOSIT.getClassName());

        // Image and refNo are stored only when given, so their columns stay absent rather than
        // null on the saved row.
        if (parseFile != null) {
            parseObject.put("image", parseFile);
        }

        if(refNo != null) {
            parseObject.put("refNo", refNo);
        }

        parseObject.put("phoneNumber", PreferenceStorage.INSTANCE.getUserPhoneNumber());
        parseObject.put("completed", false);
        parseObject.put("amount", amount);

        // Stores the deposit time as text on a 12-hour clock with an AM or PM marker; the English
        // locale keeps that marker as "AM" or "PM" whatever the device language, so 2:05 in the
        // afternoon ends in "02:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
        parseObject.put("depositDate", dateFormat.format(date));

        // Putting the same key again overwrites the earlier value, so the row holds one completed
        // and one amount field.
        parseObject.put("completed", false);
        parseObject.put("amount", amount);
        parseObject.put("depositType", depositType.getTypeName());
        parseObject.put("bank", bank);
        parseObject.put("depositText", refText);
        // Unlike transfers and withdrawals, the deposit records the bare user name without a game
        // prefix.
        parseObject.put("gameUsername", PreferenceStorage.INSTANCE.getUserName());
        parseObject.put("supportEmail", PreferenceStorage.INSTANCE.getSupportEmail());


        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                EventBus.post(new EventMessage(EventType.DEPOSIT, e == null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }else {
                    PreferenceStorage.INSTANCE.setDepositTime(System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Saves a withdrawal request to a bank account; all four text and game arguments must be
     * present, but amount is not range-checked.
     */
    public void submitWithdraw(int amount, Games game, String name,  String bank, String accountNo) {
        if (game == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(bank) || TextUtils.isEmpty(accountNo)) {
            EventBus.post(new EventMessage(EventType.WITHDRAW, false, INVALID_PARAMS_ERROR));
            return;
        }

        // Same wait rule as the other submits, using the withdrawal timestamp and limit.
        long result = System.currentTimeMillis() - PreferenceStorage.INSTANCE.getWithdrawTime();
        if(result < ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT) {
            EventMessage eventMessage = new EventMessage(EventType.WITHDRAW, false, INVALID_PARAMS_ERROR);
            eventMessage.setTimeLeft(ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT-result);
            EventBus.post(eventMessage);
            return ;
        }

        ParseObject parseObject = new ParseObject(RequestType.WITHDRAW.getClassName());



        parseObject.put("phoneNumber", PreferenceStorage.INSTANCE.getUserPhoneNumber());
        parseObject.put("completed", false);
        parseObject.put("amount", amount);
        parseObject.put("name", name);
        parseObject.put("bank", bank);
        // The game account is the game's login prefix joined to the stored user name, as in
        // submitTransfer.
        parseObject.put("gameUsername", game.getLoginPrefix() + PreferenceStorage.INSTANCE.getUserName());
        parseObject.put("bankAccount", accountNo);
        parseObject.put("supportEmail", PreferenceStorage.INSTANCE.getSupportEmail());


        parseObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                EventBus.post(new EventMessage(EventType.WITHDRAW, e == null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }else {
                    PreferenceStorage.INSTANCE.setWithdrawTime(System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Calls the "unlockGame" cloud function for the given user name, passing the stored support
     * email with it.
     */
    public void unlockGame(String userName) {
        if(TextUtils.isEmpty(userName)) {
            EventBus.post(new EventMessage(EventType.UNLOCK_GAME, false, INVALID_PARAMS_ERROR));
            return ;
        }

        HashMap params = new HashMap<>();
        params.put("userName", userName);
        params.put("supportEmail", PreferenceStorage.INSTANCE.getSupportEmail());
        ParseCloud.callFunctionInBackground("unlockGame", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                EventBus.post(new EventMessage(EventType.UNLOCK_GAME, e == null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Calls the "forgotPassword" cloud function with the phone number; any returned object is
     * ignored and only the presence of an exception decides the result.
     */
    public void forgotPassword(final String phoneNumber) {
        if(TextUtils.isEmpty(phoneNumber)) {
            EventBus.post(new EventMessage(EventType.FORGOT_PASSWORD, false, INVALID_PARAMS_ERROR));
            return ;
        }

        HashMap params = new HashMap<>();
        params.put("phoneNumber", phoneNumber);
        ParseCloud.callFunctionInBackground("forgotPassword", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                EventBus.post(new EventMessage(EventType.FORGOT_PASSWORD, e == null, e == null ? null : e.getMessage()));
                if (e != null) {
                    Logger.warn(TAG, e.getMessage(), e);
                }
            }
        });
    }


}
