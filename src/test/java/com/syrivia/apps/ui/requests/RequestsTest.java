/*
 * Drives the deposit, withdraw and transfer screens from the home activity against the test
 * backend, fills and submits their forms, then reads the saved rows back through the backend's
 * class queries and checks each field. The four static helpers type into a dialog field, pick a
 * spinner row, press a button and return the newest alert, and fetch the single saved row.
 * depositForm repeats the deposit steps to reach a filled form quickly. Each test ends by sending
 * the same request again at once and expecting the time-left dialog, so the second request must
 * follow right after the first one succeeds.
 */
package com.syrivia.apps.ui.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrivia.apps.AppTest;
import com.syrivia.apps.R;
import com.syrivia.apps.ui.deposit.DepositActivity;
import com.syrivia.apps.ui.deposit.DepositDialogFragment;
import com.syrivia.apps.ui.home.HomeActivity;
import com.syrivia.apps.ui.transfer.TransferDialogFragment;
import com.syrivia.apps.ui.withdraw.WithdrawDialogFragment;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 11 to 13: deposit, withdraw and transfer requests, saved as Parse objects */
public class RequestsTest extends AppTest {

  /**
   * Returns the field so the caller can later read the error it gets after a submit.
   */
  private static EditText input(Dialog dialog, int id, String text) {
    EditText input = (EditText) dialog.findViewById(id);
    input.setText(text);
    return input;
  }

  private static void select(Dialog dialog, int spinnerId, int position) {
    ((Spinner) dialog.findViewById(spinnerId)).setSelection(position);
    // Spinner selection callbacks are posted to the main looper, so the looper is drained here
    // before a caller checks what the selection changed, such as the reference row's visibility.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static AlertDialog press(Dialog dialog, int buttonId) {
    dialog.findViewById(buttonId).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Returns the newest alert dialog shown so far, which is an older one if the click opened
    // none; callers that only expect a field error ignore the result.
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /**
   * Fails unless exactly one row of the class matches the key and value, so callers match on a
   * value tied to this run, such as the reference number with the run suffix.
   */
  private static JSONObject saved(String className, String key, Object value) throws Exception {
    JSONArray rows = find("/classes/" + className, json(key, value));
    assertEquals(1, rows.length());
    return rows.getJSONObject(0);
  }

  /** Sets the first game's amount on the deposit list and opens the deposit form */
  private Dialog depositForm(HomeActivity home, String amount) throws Exception {
    click(home, R.id.home_deposit);
    DepositActivity deposit = next(home, DepositActivity.class);
    RecyclerView list = (RecyclerView) deposit.findViewById(R.id.single_list);
    // The deposit list fills its rows asynchronously, and the two rows stand for the two seeded
    // games; tapping the first row opens its amount dialog.
    waitFor(() -> list.getChildCount() == 2);
    list.getChildAt(0).performClick();
    AlertDialog amountDialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(amountDialog).getView()).setText(amount);
    click(amountDialog, AlertDialog.BUTTON_POSITIVE);
    // The amount dialog closes only when the amount passes its checks, so this confirms the value
    // was accepted before the form is opened.
    assertFalse(amountDialog.isShowing());
    click(deposit, R.id.deposit_btn);
    return dialogFragment(deposit, DepositDialogFragment.class).getDialog();
  }

  @Test
  public void depositChecksTheAmountsThenSavesTheFormWithItsPicture() throws Exception {
    // A deposit limit of 30 makes the later amount of 10 fail and the amount of 100 pass.
    config(json("depositLimit", 30));
    seedUser(json(), twoGames());
    HomeActivity home = home();
    click(home, R.id.home_deposit);
    DepositActivity deposit = next(home, DepositActivity.class);
    click(deposit, R.id.deposit_btn);
    // Pressing deposit before any game has an amount shows the amount error as a dialog message,
    // not as a field error.
    assertEquals(string(R.string.error_amount), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    RecyclerView list = (RecyclerView) deposit.findViewById(R.id.single_list);
    waitFor(() -> list.getChildCount() == 2);
    list.getChildAt(0).performClick();
    AlertDialog amountDialog = ShadowAlertDialog.getLatestAlertDialog();
    EditText amountInput = (EditText) shadowOf(amountDialog).getView();
    amountInput.setText("10");
    click(amountDialog, AlertDialog.BUTTON_POSITIVE);
    // 10 is below the configured 30, so the field error carries the limit, and the dialog stays
    // open for the next tries.
    assertEquals(string(R.string.error_deposit_limit, 30), amountInput.getError());
    amountInput.setText("ten");
    click(amountDialog, AlertDialog.BUTTON_POSITIVE);
    // Text that is not a number gets the general amount error instead of the limit one.
    assertEquals(string(R.string.error_amount), amountInput.getError());
    amountInput.setText("100");
    click(amountDialog, AlertDialog.BUTTON_POSITIVE);
    // The accepted amount is written into the first row's amount view, which can happen after the
    // click returns.
    waitFor(() -> "100".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.game_amount)).getText()));

    click(deposit, R.id.deposit_btn);
    Dialog form = dialogFragment(deposit, DepositDialogFragment.class).getDialog();
    View refRow = form.findViewById(R.id.deposit_ref_row);
    select(form, R.id.deposit_type, 0);
    // Type 0 hides the reference row; type 2, which is saved below as ONLINE, shows it.
    assertEquals(View.GONE, refRow.getVisibility());
    select(form, R.id.deposit_type, 2);
    assertEquals(View.VISIBLE, refRow.getVisibility());
    input(form, R.id.deposit_ref_no, "REF" + run);
    select(form, R.id.deposit_bank, 1);

    // Item 0 of the image chooser starts a picker for result; the picture file is written before
    // the result is delivered so that the form can read it.
    shadowOf(press(form, R.id.deposit_image_btn)).clickOnItem(0);
    File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slip.png");
    try (FileOutputStream out = new FileOutputStream(picture)) {
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    Intent pick = shadowOf(deposit).getNextStartedActivityForResult().intent;
    // Feeds a file URI back to the started intent, as a picker would return it, and the form shows
    // its preview once the image is read.
    shadowOf(deposit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    waitFor(() -> form.findViewById(R.id.deposit_image).getVisibility() == View.VISIBLE);
    TimePickerDialog time = (TimePickerDialog) press(form, R.id.deposit_time);
    time.updateTime(14, 35);
    click(time, AlertDialog.BUTTON_POSITIVE);
    DatePickerDialog date = (DatePickerDialog) press(form, R.id.deposit_date);
    // DatePicker months start at 0, so month 0 is saved as 01, and hour 14 from the time picker is
    // saved as 02 PM in the depositDate text checked below.
    date.updateDate(2026, 0, 15);
    click(date, AlertDialog.BUTTON_POSITIVE);

    form.findViewById(R.id.deposit_btn).performClick();
    AlertDialog success = answer();
    assertEquals(string(R.string.dialog_deposit_title, "ONLINE"), title(success));
    JSONObject row = saved("DepositTransaction", "refNo", "REF" + run);
    assertEquals(100, row.getInt("amount"));
    assertEquals("ONLINE", row.getString("depositType"));
    assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.bank)[1], row.getString("bank"));
    // The deposit text has one line per game, made of the login prefix plus the user name and then
    // the amount, so the first game shows 100 and the second shows 0.
    assertEquals("sl" + username + " : 100\nlv" + username + " : 0\n", row.getString("depositText"));
    assertEquals(username, row.getString("gameUsername"));
    assertEquals(supportEmail, row.getString("supportEmail"));
    assertEquals(phone, row.getString("phoneNumber"));
    assertEquals("2026-01-15 02:35 PM", row.getString("depositDate"));
    // A picture saved on the row comes back through the REST API as an object whose __type is
    // File.
    assertEquals("File", row.getJSONObject("image").getString("__type"));
    click(success, AlertDialog.BUTTON_POSITIVE);
    assertTrue(deposit.isFinishing());

    // A new deposit made straight after the saved one is refused with the time-left dialog.
    press(depositForm(home, "100"), R.id.deposit_btn);
    assertEquals(string(R.string.dialot_time_left_title), title(answer()));
  }

  @Test
  public void withdrawChecksTheFormConfirmsSavesAndRemembersTheAccount() throws Exception {
    // With an empty config, the withdraw minimum shown in the error is 50.
    config(json());
    seedUser(json(), twoGames());
    HomeActivity home = home();
    click(home, R.id.home_withdraw);
    Dialog form = dialogFragment(home, WithdrawDialogFragment.class).getDialog();
    Spinner games = (Spinner) form.findViewById(R.id.withdraw_game);
    // The first game is preselected and shown as its login prefix plus the user name.
    assertEquals("sl" + username, ((TextView) games.getSelectedView()).getText().toString());

    EditText amount = input(form, R.id.withdraw_amount, "10");
    // Each press stops at the next bad field in turn: the amount under 50, then the name, then the
    // account number.
    press(form, R.id.withdraw_btn);
    assertEquals(string(R.string.error_withdraw_limit, 50), amount.getError());
    amount.setText("100");
    press(form, R.id.withdraw_btn);
    assertEquals(string(R.string.error_name), ((EditText) form.findViewById(R.id.withdraw_name)).getError());
    input(form, R.id.withdraw_name, "Ali " + run);
    press(form, R.id.withdraw_btn);
    assertEquals(string(R.string.error_bank), ((EditText) form.findViewById(R.id.withdraw_account)).getError());
    input(form, R.id.withdraw_account, "7788" + run);
    String bank = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.bank)[0];
    AlertDialog confirm = press(form, R.id.withdraw_btn);
    // With every field valid, the confirm dialog repeats the amount, game name, game username,
    // first bank in the list (the spinner's default row) and account.
    assertEquals(string(R.string.dialog_withdraw_content, 100, "Slots " + run, "sl" + username, bank, "7788" + run), shadowOf(confirm).getMessage());

    click(confirm, AlertDialog.BUTTON_POSITIVE);
    AlertDialog success = answer();
    assertEquals(string(R.string.dialog_request_success_content), shadowOf(success).getMessage());
    JSONObject row = saved("WithdrawTransaction", "bankAccount", "7788" + run);
    assertEquals(100, row.getInt("amount"));
    assertEquals("Ali " + run, row.getString("name"));
    assertEquals(bank, row.getString("bank"));
    assertEquals("sl" + username, row.getString("gameUsername"));
    assertEquals(supportEmail, row.getString("supportEmail"));
    assertEquals(phone, row.getString("phoneNumber"));
    click(success, AlertDialog.BUTTON_POSITIVE);

    click(home, R.id.home_withdraw);
    form = dialogFragment(home, WithdrawDialogFragment.class).getDialog();
    // Reopening the form fills in the last name used, and the account number is kept in
    // preferences.
    assertEquals("Ali " + run, ((EditText) form.findViewById(R.id.withdraw_name)).getText().toString());
    assertEquals("7788" + run, PreferenceStorage.INSTANCE.getWithdrawAccount());
    input(form, R.id.withdraw_amount, "100");
    // Confirming a second withdraw at once gets the time-left dialog instead of another saved row.
    click(press(form, R.id.withdraw_btn), AlertDialog.BUTTON_POSITIVE);
    assertEquals(string(R.string.dialot_time_left_title), title(answer()));
  }

  @Test
  public void transferRefusesTheSameGameTwiceConfirmsAndSaves() throws Exception {
    // With an empty config the transfer minimum is 20, so 5 fails and 30 passes.
    config(json());
    seedUser(json(), twoGames());
    HomeActivity home = home();
    click(home, R.id.home_transfer);
    Dialog form = dialogFragment(home, TransferDialogFragment.class).getDialog();

    EditText amount = input(form, R.id.transfer_amount, "5");
    press(form, R.id.transfer_btn);
    assertEquals(string(R.string.error_transfer_limit, 20), amount.getError());
    amount.setText("30");
    // Both game spinners start on the same game, so a valid amount is still refused with the
    // select-game message until the target moves to row 1.
    assertEquals(string(R.string.dialog_select_game_error), shadowOf(press(form, R.id.transfer_btn)).getMessage());

    select(form, R.id.transfer_to_game, 1);
    AlertDialog confirm = press(form, R.id.transfer_btn);
    // The confirm message names the amount 30, the source game sl and the target game lv, each
    // joined to the user name.
    assertEquals(string(R.string.dialog_transfer_content, 30, "sl" + username, "lv" + username), shadowOf(confirm).getMessage());
    click(confirm, AlertDialog.BUTTON_POSITIVE);
    AlertDialog success = answer();
    assertEquals(string(R.string.dialog_transfer_title), title(success));
    JSONObject row = saved("TransferTransactions", "fromGame", "sl" + username);
    assertEquals("lv" + username, row.getString("toGame"));
    assertEquals(30, row.getInt("amount"));
    assertEquals(supportEmail, row.getString("supportEmail"));
    click(success, AlertDialog.BUTTON_POSITIVE);

    click(home, R.id.home_transfer);
    form = dialogFragment(home, TransferDialogFragment.class).getDialog();
    input(form, R.id.transfer_amount, "30");
    select(form, R.id.transfer_to_game, 1);
    // The same amount and games, confirmed again at once, get the time-left dialog.
    click(press(form, R.id.transfer_btn), AlertDialog.BUTTON_POSITIVE);
    assertEquals(string(R.string.dialot_time_left_title), title(answer()));
  }
}
