/*
 * Enum singleton that keeps the app's small persistent state in one private SharedPreferences
 * file. init must run before any other method, since every other method except the password ones
 * uses mPreferences. The user's fields, the support texts, the announcement, the withdraw details
 * and the last-request timestamps are stored with apply(), so later reads see them at once while
 * the disk write happens in the background. Only the password is kept in a field instead of on
 * disk.
 */
package com.syrivia.apps.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrivia.apps.model.Support;
import com.syrivia.apps.model.UserTable2;
import com.syrivia.apps.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The signed-in user, its support details, the announcement and the time of the last requests,
 * kept in SharedPreferences
 */
public enum PreferenceStorage {
  INSTANCE;

  private static final String PREFERENCES_NAME = "PreferenceStorage";
  private static final String KEY_USER_ID = "user.id";
  private static final String KEY_USER_PHONE_NUMBER = "user.phoneNumber";
  private static final String KEY_USER_NAME = "user.username";
  private static final String KEY_USER_MESSAGE = "user.message";
  private static final String KEY_USER_GAMES = "user.games";
  private static final String KEY_SUPPORT_TEXT = "support.supportText";
  private static final String KEY_SUPPORT_EMAIL = "support.email";
  private static final String KEY_BANK_TEXT = "support.bankText";
  private static final String KEY_ANNOUNCEMENT = "announcement";
  private static final String KEY_REGISTER_TIME = "time.register";
  private static final String KEY_TRANSFER_TIME = "time.transfer";
  private static final String KEY_DEPOSIT_TIME = "time.deposit";
  private static final String KEY_WITHDRAW_TIME = "time.withdraw";
  private static final String KEY_WITHDRAW_NAME = "withdraw.name";
  private static final String KEY_WITHDRAW_ACCOUNT = "withdraw.account";

  /**
   * Stays null until init is called.
   */
  SharedPreferences mPreferences;
  /** Kept in memory only, never on disk: the splash and HomeTask read it again with the user */
  String mPassword;

  public void init(Context context) {
    mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Writes all five user entries in one edit. Passing a null value to putString removes that key,
   * so a user without games leaves getGameIds returning null.
   */
  public void setUser(UserTable2 user) {
    JSONArray games = user.getGames();
    mPassword = user.getPassword();
    mPreferences.edit()
        .putString(KEY_USER_ID, user.getObjectId())
        .putString(KEY_USER_PHONE_NUMBER, user.getPhoneNumber())
        .putString(KEY_USER_NAME, user.getUserName())
        .putString(KEY_USER_MESSAGE, user.getMessage())
        .putString(KEY_USER_GAMES, games == null ? null : games.toString())
        .apply();
  }

  /**
   * Clears exactly the keys that setUser writes. Support texts, the announcement, request times
   * and withdraw details stay stored.
   */
  public void removeUser() {
    mPassword = null;
    mPreferences.edit()
        .remove(KEY_USER_ID)
        .remove(KEY_USER_PHONE_NUMBER)
        .remove(KEY_USER_NAME)
        .remove(KEY_USER_MESSAGE)
        .remove(KEY_USER_GAMES)
        .apply();
  }

  /**
   * Null when no user is stored; the tests treat this as signed out after logout.
   */
  public String getUserId() {
    return mPreferences.getString(KEY_USER_ID, null);
  }

  public String getUserPhoneNumber() {
    return mPreferences.getString(KEY_USER_PHONE_NUMBER, null);
  }

  public String getUserName() {
    return mPreferences.getString(KEY_USER_NAME, null);
  }

  public void setPassword(String password) {
    mPassword = password;
  }

  public String getPassword() {
    return mPassword;
  }

  public String getMessage() {
    return mPreferences.getString(KEY_USER_MESSAGE, null);
  }

  /**
   * @return the ids of the user's games
   */
  public JSONArray getGameIds() {
    String games = mPreferences.getString(KEY_USER_GAMES, null);
    try {
      // For example, stored text ["a","b"] becomes a JSONArray of two ids. Text that does not
      // parse is logged and reported as null, the same as when nothing is stored.
      return games == null ? null : new JSONArray(games);
    } catch (JSONException e) {
      Logger.error(PreferenceStorage.class.getSimpleName(), e.getMessage(), e);
      return null;
    }
  }

  /**
   * Any null support field removes its key, so the matching getter then returns null.
   */
  public void setSupport(Support support) {
    mPreferences.edit()
        .putString(KEY_SUPPORT_TEXT, support.getSupportText())
        .putString(KEY_SUPPORT_EMAIL, support.getEmail())
        .putString(KEY_BANK_TEXT, support.getBankText())
        .apply();
  }

  public String getSupportText() {
    return mPreferences.getString(KEY_SUPPORT_TEXT, null);
  }

  public String getSupportEmail() {
    return mPreferences.getString(KEY_SUPPORT_EMAIL, null);
  }

  public String getBankText() {
    return mPreferences.getString(KEY_BANK_TEXT, null);
  }

  public void setAnnouncement(String announcement) {
    mPreferences.edit().putString(KEY_ANNOUNCEMENT, announcement).apply();
  }

  public String getAnnouncement() {
    return mPreferences.getString(KEY_ANNOUNCEMENT, null);
  }

  public void setRegisterTime(long time) {
    mPreferences.edit().putLong(KEY_REGISTER_TIME, time).apply();
  }

  public long getRegisterTime() {
    // Returns 0 when no time has been stored; the transfer, deposit and withdraw getters share
    // this default.
    return mPreferences.getLong(KEY_REGISTER_TIME, 0);
  }

  public void setTransferTime(long time) {
    mPreferences.edit().putLong(KEY_TRANSFER_TIME, time).apply();
  }

  public long getTransferTime() {
    return mPreferences.getLong(KEY_TRANSFER_TIME, 0);
  }

  public void setDepositTime(long time) {
    mPreferences.edit().putLong(KEY_DEPOSIT_TIME, time).apply();
  }

  public long getDepositTime() {
    return mPreferences.getLong(KEY_DEPOSIT_TIME, 0);
  }

  public void setWithdrawTime(long time) {
    mPreferences.edit().putLong(KEY_WITHDRAW_TIME, time).apply();
  }

  public long getWithdrawTime() {
    return mPreferences.getLong(KEY_WITHDRAW_TIME, 0);
  }

  /**
   * Both values are written in one edit, so they are updated together.
   */
  public void setWithdrawInformation(String name, String account) {
    mPreferences.edit()
        .putString(KEY_WITHDRAW_NAME, name)
        .putString(KEY_WITHDRAW_ACCOUNT, account)
        .apply();
  }

  public String getWithdrawName() {
    return mPreferences.getString(KEY_WITHDRAW_NAME, null);
  }

  public String getWithdrawAccount() {
    return mPreferences.getString(KEY_WITHDRAW_ACCOUNT, null);
  }
}
