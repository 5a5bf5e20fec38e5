/*
 * Checks the splash screen's login, register and help actions against the test backend. splash()
 * starts the activity and waits out its first dialog, so the tests that use it begin from an idle
 * splash. Login is filled one field at a time until a user is stored and its push channel is
 * subscribed. Register validates a phone, creates a user row and then limits a second try. Help
 * opens the web page, the live chat and the forgot-password form, and the form is fed several
 * numbers in turn.
 */
package com.syrivia.apps.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.syrivia.apps.AppTest;
import com.syrivia.apps.R;
import com.syrivia.apps.ui.home.HomeActivity;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 to 6: login, register and help from the splash screen */
public class SplashClicksTest extends AppTest {

  private SplashActivity splash() throws Exception {
    SplashActivity splash = start(SplashActivity.class);
    // The splash shows a version-check dialog at start, and waiting for it lets the buttons be
    // clicked afterwards.
    answer();
    return splash;
  }

  @Test
  public void loginChecksTheFieldsThenStoresTheUserAndSubscribesItsChannel() throws Exception {
    config(json());
    seedUser(json(), new JSONArray());
    SplashActivity splash = splash();
    click(splash, R.id.splash_login_btn);
    Dialog login = dialogFragment(splash, LoginFragment.class).getDialog();
    EditText usernameInput = (EditText) login.findViewById(R.id.login_username_input);
    EditText passwordInput = (EditText) login.findViewById(R.id.login_password_input);

    // Each press stops at the first empty field: the username first, then the password.
    login.findViewById(R.id.login_btn).performClick();
    assertEquals(string(R.string.error_username), usernameInput.getError());
    usernameInput.setText(username);
    login.findViewById(R.id.login_btn).performClick();
    assertEquals(string(R.string.error_password), passwordInput.getError());

    passwordInput.setText("wrong");
    login.findViewById(R.id.login_btn).performClick();
    assertEquals(string(R.string.dialog_connection_error_title), title(answer()));
    // A failed login leaves no user id stored.
    assertNull(PreferenceStorage.INSTANCE.getUserId());

    passwordInput.setText(password);
    login.findViewById(R.id.login_btn).performClick();
    next(splash, HomeActivity.class);
    assertEquals(userId, PreferenceStorage.INSTANCE.getUserId());
    assertEquals(username, PreferenceStorage.INSTANCE.getUserName());
    // The subscription can land after home opens, so the test polls the installations until one
    // has the channel made of "push" and the phone number.
    waitFor(() -> find("/installations", json("channels", json("$all", new JSONArray().put("push" + phone)))).length() == 1);
  }

  @Test
  public void registerChecksTheNumberThenAsksTheBackendAndWaits() throws Exception {
    // The activation dialog quotes back the support number from this config.
    config(json("registerAnnouncement", "Welcome " + run, "registerSupportNumber", "+60 3-1234 5678"));
    SplashActivity splash = splash();
    click(splash, R.id.splash_register_btn);
    Dialog register = dialogFragment(splash, RegisterFragment.class).getDialog();
    assertEquals("Welcome " + run, ((TextView) register.findViewById(R.id.register_announcement)).getText().toString());
    EditText phoneInput = (EditText) register.findViewById(R.id.register_phone_input);

    phoneInput.setText("12345");
    register.findViewById(R.id.register_btn).performClick();
    assertEquals(string(R.string.error_phone_number), phoneInput.getError());

    // The phone is written with "+60 " in place of its first character; the backend row below is
    // still found under the plain phone value, so the number is normalised before it is saved.
    phoneInput.setText("+60 " + phone.substring(1));
    register.findViewById(R.id.register_btn).performClick();
    AlertDialog activation = answer();
    assertEquals(string(R.string.dialog_require_activation_title), title(activation));
    assertEquals(string(R.string.dialog_require_activation_with_number_content, "+60 3-1234 5678"), shadowOf(activation).getMessage());
    assertEquals(1, find("/classes/UserTable2", json("phoneNumber", phone)).length());

    click(activation, AlertDialog.BUTTON_POSITIVE);
    click(splash, R.id.splash_register_btn);
    // Registering again straight away shows a time-left toast, and only the first 30 characters of
    // the expected text are compared.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith(string(R.string.dialot_time_left_content, 15, 899).substring(0, 30)));
  }

  @Test
  public void helpOpensThePageTheChatAndForgotPassword() throws Exception {
    config(json("helpUrl", "https://help.example/" + run, "liveChatLicence", "L" + run, "liveChatGroup", "2"));
    // Seeding a user with this phone makes the last number in the loop a known one.
    create("UserTable2", json("phoneNumber", phone));
    SplashActivity splash = splash();

    click(splash, R.id.splash_help_btn);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals("https://help.example/" + run, started(splash).getDataString());

    click(splash, R.id.splash_help_btn);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent chat = started(splash);
    assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
    assertEquals("L" + run, chat.getStringExtra("KEY_LICENCE_NUMBER"));
    assertEquals("2", chat.getStringExtra("KEY_GROUP_ID"));

    // Numbers shorter than 3 characters fail on the device and keep the dialog open; an unknown
    // number reaches the backend and gets the connection error; the seeded phone gets the progress
    // toast.
    for (String number : new String[] {"", "12", "0199999999", phone}) {
      click(splash, R.id.splash_help_btn);
      shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
      AlertDialog forgot = ShadowAlertDialog.getLatestAlertDialog();
      EditText input = (EditText) shadowOf(forgot).getView();
      input.setText(number);
      click(forgot, AlertDialog.BUTTON_POSITIVE);
      if (number.length() < 3) {
        assertEquals(string(R.string.error_phone_number), input.getError());
        assertTrue(forgot.isShowing());
      } else if (!number.equals(phone)) {
        assertEquals(string(R.string.dialog_connection_error_title), title(answer()));
      } else {
        answer();
        assertEquals(string(R.string.toast_request_progress), ShadowToast.getTextOfLatestToast());
      }
    }
    // Only the seeded phone produced a request row.
    assertEquals(1, find("/classes/ForgotPasswordRequest", json("phoneNumber", phone)).length());
  }
}
