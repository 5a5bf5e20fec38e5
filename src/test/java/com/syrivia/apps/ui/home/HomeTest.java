/*
 * Drives the home screen end to end against the seeded backend. Each test sets the config, seeds a
 * player with a support row and either no games or two, and reaches HomeActivity through home().
 * It then clicks a tile and checks the activity or dialog that opens. Started activities are
 * checked by their intents, and when their contents matter they are started themselves with next.
 */
package com.syrivia.apps.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.syrivia.apps.AppTest;
import com.syrivia.apps.R;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.ui.banks.BankActivity;
import com.syrivia.apps.ui.games.GamesActivity;
import com.syrivia.apps.ui.splash.SplashActivity;
import com.syrivia.apps.ui.support.SupportActivity;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 7 to 10, 14 and 15: the home screen and what it opens */
public class HomeTest extends AppTest {

  /**
   * Throws ClassCastException if the view with that id is not a TextView.
   */
  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  @Test
  public void homeShowsTheTextsAndLoadsTheSupportAndTheGames() throws Exception {
    config(json("announcement", "News " + run));
    seedUser(json("supportText", "Call us " + run, "bankText", "Pay to " + run), twoGames());
    HomeActivity home = home();

    // The action bar shows the title string in upper case.
    assertEquals(string(R.string.title_home).toUpperCase(), home.getSupportActionBar().getTitle());
    assertEquals("News " + run, text(home.getWindow().getDecorView(), R.id.announcement_text));
    assertEquals("Message " + run, text(home.getWindow().getDecorView(), R.id.message_text));
    // The support texts are checked in PreferenceStorage rather than on screen, showing that home
    // loaded the Support row the user points to.
    assertEquals("Call us " + run, PreferenceStorage.INSTANCE.getSupportText());
    assertEquals(supportEmail, PreferenceStorage.INSTANCE.getSupportEmail());
    assertEquals("Pay to " + run, PreferenceStorage.INSTANCE.getBankText());
    click(home, R.id.home_game);
    // The games reach the games screen as a JSON extra; two entries means both seeded games
    // arrived.
    List<Games> games = Games.fromJsonList(started(home).getStringExtra("GameFragment.Game"));
    assertEquals(2, games.size());
  }

  @Test
  public void bankShowsTheBankTextAndSupportItsEmptyError() throws Exception {
    config(json());
    // Only bankText is seeded, so the bank screen shows it and the support screen falls back to
    // its empty error; the next test swaps the two.
    seedUser(json("bankText", "Pay to " + run), new JSONArray());
    HomeActivity home = home();
    click(home, R.id.home_bank);
    assertEquals("Pay to " + run, text(next(home, BankActivity.class).getWindow().getDecorView(), R.id.single_text));
    click(home, R.id.home_support);
    assertEquals(string(R.string.error_support_empty), text(next(home, SupportActivity.class).getWindow().getDecorView(), R.id.single_text));
  }

  @Test
  public void supportShowsTheSupportTextAndBankItsEmptyError() throws Exception {
    config(json());
    seedUser(json("supportText", "Call us " + run), new JSONArray());
    HomeActivity home = home();
    click(home, R.id.home_support);
    assertEquals("Call us " + run, text(next(home, SupportActivity.class).getWindow().getDecorView(), R.id.single_text));
    click(home, R.id.home_bank);
    assertEquals(string(R.string.error_bank_empty), text(next(home, BankActivity.class).getWindow().getDecorView(), R.id.single_text));
  }

  @Test
  public void gamesListLoginsPasswordsAndLinks() throws Exception {
    config(json("slotGameImage", "http://localhost:1/slot.png"));
    seedUser(json(), twoGames());
    home();
    // Checks that the password never appears among the values in the preferences file.
    assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PreferenceStorage", 0).getAll().containsValue(password));
    // Home, as Android restores it without the splash, reads the password again with the user
    rest("PUT", "/classes/UserTable2/" + userId, json("password", password = "changed" + run));
    // Started directly, without the splash screen, the way Android brings it back.
    HomeActivity home = start(HomeActivity.class);
    waitFor(() -> !progressShowing());
    click(home, R.id.home_game);
    GamesActivity games = next(home, GamesActivity.class);
    RecyclerView list = (RecyclerView) games.findViewById(R.id.single_list);
    // Waits until both seeded games are bound as rows.
    waitFor(() -> list.getChildCount() == 2);
    assertEquals(View.GONE, games.findViewById(android.R.id.empty).getVisibility());

    View first = list.getChildAt(0);
    assertEquals("Slots " + run, text(first, R.id.game_name));
    // The login name is the game's prefix followed by the player's username, for example "sl" +
    // "player…".
    assertEquals("sl" + username, text(first, R.id.game_username));
    assertEquals(password, text(first, R.id.game_password));
    // Because slotGameImage is set in the config, the slot link appears as the image and its text
    // version is hidden.
    assertEquals(View.VISIBLE, first.findViewById(R.id.game_download_slot_image).getVisibility());
    assertEquals(View.GONE, first.findViewById(R.id.game_download_slot_text).getVisibility());
    // Each pair holds a view id and an index into the three URL endings. Each click should start a
    // view intent for that URL, and started consumes it, so the next pass sees the next intent.
    for (int[] link : new int[][] {{R.id.game_download_slot_image, 0}, {R.id.game_download_live_text, 1}, {R.id.game_download_pc_container, 2}}) {
      first.findViewById(link[0]).performClick();
      assertEquals("https://games.example/" + new String[] {"slot", "live", "pc"}[link[1]], started(games).getDataString());
    }
    View second = list.getChildAt(1);
    assertEquals("lv" + username, text(second, R.id.game_username));
    // The second game was seeded without liveUrl and desktopUrl, so those links are hidden.
    assertEquals(View.GONE, second.findViewById(R.id.game_download_live_text).getVisibility());
    assertEquals(View.GONE, second.findViewById(R.id.game_download_pc_container).getVisibility());
  }

  @Test
  public void noGamesShowsTheEmptyError() throws Exception {
    config(json());
    seedUser(json(), new JSONArray());
    HomeActivity home = home();
    click(home, R.id.home_game);
    TextView empty = (TextView) next(home, GamesActivity.class).findViewById(android.R.id.empty);
    assertEquals(View.VISIBLE, empty.getVisibility());
    assertEquals(string(R.string.error_game_empty), empty.getText().toString());
  }

  @Test
  public void playNowListsTheTenAppsAndOffersTheDownloadOfAMissingOne() throws Exception {
    config(json());
    seedUser(json(), new JSONArray());
    HomeActivity home = home();
    click(home, R.id.home_playnow);
    AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
    // The play-now dialog lists ten apps.
    assertEquals(10, apps.getListView().getAdapter().getCount());

    // Clicking the tenth app brings up the download dialog, which the test expects for an app not
    // installed.
    shadowOf(apps).clickOnItem(9);
    AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Please download the app and install", shadowOf(download).getMessage());
    assertEquals("Ok", download.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
  }

  @Test
  public void helpOpensThePageTheChatUnlocksAGameAndLogsOut() throws Exception {
    config(json("helpUrl", "https://help.example/" + run, "liveChatLicence", "L" + run, "liveChatGroup", "2"));
    seedUser(json(), twoGames());
    HomeActivity home = home();

    click(home, R.id.home_help);
    // The items in the help dialog are, in order: 0 help page, 1 live chat, 2 unlock a game, 3 log
    // out.
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
    assertEquals("https://help.example/" + run, started(home).getDataString());

    click(home, R.id.home_help);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    Intent chat = started(home);
    assertEquals("L" + run, chat.getStringExtra("KEY_LICENCE_NUMBER"));
    assertEquals(username, chat.getStringExtra("KEY_VISITOR_NAME"));

    click(home, R.id.home_help);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
    AlertDialog unlock = ShadowAlertDialog.getLatestAlertDialog();
    ListAdapter usernames = unlock.getListView().getAdapter();
    // The unlock list shows login names, so entry 1 is the second game's "lv" name.
    assertEquals("lv" + username, ((TextView) usernames.getView(1, null, unlock.getListView())).getText().toString());
    shadowOf(unlock).clickOnItem(1);
    // The progress toast is the sign that the unlock request was handled; only then is the backend
    // queried.
    waitFor(() -> string(R.string.toast_request_progress).equals(ShadowToast.getTextOfLatestToast()));
    // Exactly one UnlockGameRequest row must match. The run-specific name and email keep rows from
    // earlier runs from matching.
    assertEquals(1, find("/classes/UnlockGameRequest", json("userName", "lv" + username, "supportEmail", supportEmail)).length());

    click(home, R.id.home_help);
    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
    // Logging out clears the stored user before the splash screen is started again.
    assertNull(PreferenceStorage.INSTANCE.getUserId());
    next(home, SplashActivity.class);
    // Home finishes itself as part of logging out.
    assertTrue(home.isFinishing());
  }
}
