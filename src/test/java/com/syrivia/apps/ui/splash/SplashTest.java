/*
 * Runs the splash screen against different configs and backend states: the announcements it shows
 * and stores, a backend that drops every connection, the update check, and a start with a user
 * already stored. Each case reads its result from the splash views, the latest dialog, the started
 * intents or the preferences.
 */
package com.syrivia.apps.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseTestHelper;
import com.syrivia.apps.AppTest;
import com.syrivia.apps.R;
import com.syrivia.apps.ui.home.HomeActivity;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

/** Jobs 1 to 3: the splash screen, its config, the forced update and the signed-in start */
public class SplashTest extends AppTest {

  @Test
  public void splashShowsTheConfigAnnouncementAndStoresTheOtherOne() throws Exception {
    config(json("splashAnnouncement", "Splash " + run, "announcement", "News " + run));
    SplashActivity splash = start(SplashActivity.class);
    TextView announcement = (TextView) splash.findViewById(R.id.announcement_text);

    // The splash announcement appears only after the config is fetched, so the test waits for it;
    // the other announcement is not shown but is kept in preferences.
    waitFor(() -> ("Splash " + run).contentEquals(announcement.getText()));
    assertEquals(View.VISIBLE, announcement.getVisibility());
    assertEquals("News " + run, PreferenceStorage.INSTANCE.getAnnouncement());
    assertEquals(View.GONE, splash.findViewById(R.id.splash_retry).getVisibility());
    assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_login_btn).getVisibility());
  }

  @Test
  public void withoutBackendTheRetryFetchesAgain() throws Exception {
    // Port 0 binds any free port; the thread accepts each connection and closes it at once, so the
    // app meets a backend that never answers and the counter records every attempt.
    try (ServerSocket deadBackend = new ServerSocket(0)) {
      AtomicInteger requests = new AtomicInteger();
      Thread acceptor = new Thread(() -> {
        try {
          while (true) {
            Socket socket = deadBackend.accept();
            requests.incrementAndGet();
            socket.close();
          }
        } catch (Exception closed) {
          // the test is over
        }
      });
      acceptor.start();
      // Points the Parse client at the dropping socket so that every request from the splash
      // fails.
      ParseTestHelper.restart(RuntimeEnvironment.getApplication(), "http://localhost:" + deadBackend.getLocalPort() + "/parse/");
      SplashActivity splash = start(SplashActivity.class);
      View retry = splash.findViewById(R.id.splash_retry);

      waitFor(() -> retry.getVisibility() == View.VISIBLE);
      assertEquals(string(R.string.dialog_connection_error_title), title(ShadowAlertDialog.getLatestAlertDialog()));
      int before = requests.get();
      click(splash, R.id.splash_retry);
      // Retry shows the version-check status again before failing, and the rising counter proves a
      // new connection was made.
      assertEquals(string(R.string.status_check_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
      assertEquals(string(R.string.dialog_connection_error_title), title(answer()));
      assertTrue(requests.get() > before);
    }
  }

  @Test
  public void aNewerVersionForcesTheUpdate() throws Exception {
    // Version 6 with forceUpdate gives a dialog that can't be cancelled; its positive button opens
    // the update URL and closes the splash.
    config(json("version", 6, "forceUpdate", true, "updateUrl", "https://update.example/app.apk"));
    SplashActivity splash = start(SplashActivity.class);
    AlertDialog dialog = answer();
    assertEquals(string(R.string.dialog_new_version_title), title(dialog));
    assertFalse(shadowOf(dialog).isCancelable());

    click(dialog, AlertDialog.BUTTON_POSITIVE);
    Intent intent = started(splash);
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://update.example/app.apk", intent.getDataString());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void theSameVersionOrAnUnforcedOneGoesOn() throws Exception {
    // Version 5 even when forced, and version 6 when not forced, both skip the update dialog and
    // leave the version-check status showing.
    for (JSONObject params : new JSONObject[] {json("version", 5, "forceUpdate", true), json("version", 6, "forceUpdate", false)}) {
      config(params);
      start(SplashActivity.class);
      AlertDialog dialog = answer();
      assertEquals(string(R.string.status_check_version), shadowOf(dialog).getMessage());
    }
  }

  @Test
  public void aStoredUserIsRefreshedThenHomeOpens() throws Exception {
    config(json());
    seedUser(json(), new JSONArray());
    // home() leaves a user stored, so the next splash start takes the signed-in path.
    home();
    // Changing the user's message on the backend shows whether the splash reloads the user before
    // it opens home.
    rest("PUT", "/classes/UserTable2/" + userId, json("message", "Refreshed " + run));

    SplashActivity splash = start(SplashActivity.class);
    next(splash, HomeActivity.class);
    assertEquals("Refreshed " + run, PreferenceStorage.INSTANCE.getMessage());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void aStoredUserUnknownToTheBackendGetsTheErrorAndTheRetry() throws Exception {
    config(json());
    seedUser(json(), new JSONArray());
    home();
    // With the row deleted the refresh fails: the error dialog and the retry show, and no activity
    // is started.
    rest("DELETE", "/classes/UserTable2/" + userId, null);

    SplashActivity splash = start(SplashActivity.class);
    waitFor(() -> splash.findViewById(R.id.splash_retry).getVisibility() == View.VISIBLE);
    assertEquals(string(R.string.dialog_connection_error_title), title(answer()));
    assertSame(null, shadowOf(splash).getNextStartedActivity());
  }
}
