/*
 * Base for Robolectric tests that drive the real app against a local Parse Server. The rest
 * helpers seed rows and config over plain HTTP. seedUser and twoGames create a player with a
 * support row and games, and home signs that player in and walks from the splash screen to
 * HomeActivity. Every activity started through start is recorded, so closeApp can tear them down
 * and reset Parse. waitFor is how tests let background work finish: it runs the main looper until
 * a condition holds or 20 seconds pass.
 */
package com.syrivia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.parse.ParseTestHelper;
import com.syrivia.apps.service.ParseApi;
import com.syrivia.apps.ui.home.HomeActivity;
import com.syrivia.apps.ui.splash.SplashActivity;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.drawable.DrawableInflater;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * The app as Android starts it (MainApplication from the manifest), against the backend in stubs/parse-server,
 * whose data each test writes through the REST API under the master key
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  /**
   * rest appends paths to this base, such as /classes/Games or /config.
   */
  static final String SERVER = "http://localhost:1337/parse";
  static final String MASTER_KEY = "syrivia-master-key-for-tests-and-seeding";
  /**
   * Lists the sixteen config keys that config() manages; a key missing from this list is never
   * changed by it.
   */
  static final String[] CONFIG_KEYS = {"splashAnnouncement", "announcement", "version", "forceUpdate", "updateUrl",
      "registerAnnouncement", "registerSupportNumber", "helpUrl", "liveChatLicence", "liveChatGroup", "depositLimit",
      "withdrawLimit", "transferLimit", "slotGameImage", "liveGameImage", "desktopGameImage"};

  /** Unique per test, so that rows left by earlier runs don't match */
  protected final String run = Long.toString(System.nanoTime(), 36);
  /**
   * Gives "012" followed by seven digits from 1000000 to 9999999. For example, nextInt returning
   * 234567 gives "0121234567".
   */
  protected final String phone = "012" + (1000000 + new Random().nextInt(9000000));
  /**
   * Kept in start order, so closeApp can walk it backwards.
   */
  private final List<ActivityController<?>> controllers = new ArrayList<>();

  /**
   * AppCompat's TintResources inflate drawables by class name through the JVM's system class loader, which holds
   * another copy of the framework: hand the inflater the sandbox's class for the one that ProgressDialog needs
   */
  @Before
  @SuppressWarnings("unchecked")
  public void loadProgressDrawableInTheSandbox() throws Exception {
    // The map is a private static field, so it is reached by reflection. Putting the entry before
    // each test overwrites any earlier entry under the same name.
    Field constructors = DrawableInflater.class.getDeclaredField("CONSTRUCTOR_MAP");
    constructors.setAccessible(true);
    String name = "com.android.internal.graphics.drawable.AnimationScaleListDrawable";
    ((Map<String, Constructor<?>>) constructors.get(null)).put(name, Class.forName(name).getConstructor());
  }

  @After
  public void closeApp() {
    try {
      // Newest first, the way a back stack unwinds: each activity is paused, stopped and destroyed
      // before the one that started it.
      for (int i = controllers.size() - 1; i >= 0; i--) {
        controllers.get(i).pause().stop().destroy();
      }
    } finally {
      // The finally block destroys Parse even when a lifecycle call throws, so the next test's
      // MainApplication can initialize Parse again.
      ParseTestHelper.destroy();
    }
  }

  // --- the backend

  protected static JSONObject rest(String method, String path, Object body) throws Exception {
    // Every request sends the app id and the master key, so seeding and lookups are not limited by
    // class permissions.
    HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
    connection.setRequestMethod(method);
    connection.setRequestProperty("X-Parse-Application-Id", ParseConstant.APP_ID);
    connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
    connection.setRequestProperty("Content-Type", "application/json");
    if (body != null) {
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
    }
    // For 4xx and 5xx responses the error stream is read, because getInputStream would throw; this
    // way the server's JSON error body is returned instead.
    try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
      return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  protected static String create(String className, JSONObject row) throws Exception {
    // A successful POST answers with the new row's objectId; an error body has none, so getString
    // throws.
    return rest("POST", "/classes/" + className, row).getString("objectId");
  }

  protected static JSONArray find(String path, JSONObject where) throws Exception {
    // The where clause is URL-encoded JSON, for example {"userName":"lvplayer..."}; the matching
    // rows come back under results.
    return rest("GET", path + "?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null)
        .getJSONArray("results");
  }

  /** Sets the config to these values alone */
  protected static void config(JSONObject params) throws Exception {
    JSONObject all = new JSONObject();
    for (String key : CONFIG_KEYS) {
      // Example: passing {"announcement":"News"} sets announcement and sends {"__op":"Delete"} for
      // the other fifteen keys, so earlier tests' values do not remain.
      all.put(key, params.has(key) ? params.get(key) : new JSONObject().put("__op", "Delete"));
    }
    rest("PUT", "/config", new JSONObject().put("params", all));
  }

  protected static JSONObject json(Object... keyValues) throws Exception {
    JSONObject json = new JSONObject();
    // Reads arguments as key, value pairs: json("a", 1, "b", 2) gives {"a":1,"b":2}. An odd count
    // throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
    for (int i = 0; i < keyValues.length; i += 2) {
      json.put((String) keyValues[i], keyValues[i + 1]);
    }
    return json;
  }

  protected static JSONObject pointer(String className, String objectId) throws Exception {
    // This is the same pointer shape that GsonUtils writes for nested Parse objects.
    return json("__type", "Pointer", "className", className, "objectId", objectId);
  }

  // --- a player with a support record and two games

  protected String username;
  protected String password;
  protected String userId;
  protected String supportEmail;

  /**
   * Sets the fields that later assertions compare against. The run suffix makes the names unique
   * per test. The passed support object is modified by adding the email.
   */
  protected String seedUser(JSONObject support, JSONArray games) throws Exception {
    username = "player" + run;
    password = "secret" + run;
    supportEmail = "support" + run + "@example.com";
    String supportId = create("Support", support.put("email", supportEmail));
    // The password is stored as a field of the UserTable2 row, so changing that row later (as
    // HomeTest does) changes what the app reads.
    userId = create("UserTable2", json("username", username, "password", password, "phoneNumber", phone,
        "message", "Message " + run, "support", pointer("Support", supportId), "games", games));
    return userId;
  }

  protected JSONArray twoGames() throws Exception {
    // The first game has every URL and the prefix "sl"; the second has only a name and the prefix
    // "lv". HomeTest's visible and hidden link checks rely on this difference.
    return new JSONArray()
        .put(create("Games", json("gameName", "Slots " + run, "loginPrefix", "sl", "slotUrl", "https://games.example/slot",
            "liveUrl", "https://games.example/live", "desktopUrl", "https://games.example/pc", "iconUrl", "http://localhost:1/icon.png")))
        .put(create("Games", json("gameName", "Live " + run, "loginPrefix", "lv")));
  }

  /** Logs the seeded player in through the app's own ParseApi, then starts the app: the signed-in start */
  protected HomeActivity home() throws Exception {
    // login answers asynchronously, so the next line waits until the user has been stored before
    // the splash screen starts.
    ParseApi.INSTANCE.login(username, password);
    waitFor(() -> userId.equals(PreferenceStorage.INSTANCE.getUserId()));
    // next asserts that the splash screen forwards to HomeActivity, then starts it.
    HomeActivity home = next(start(SplashActivity.class), HomeActivity.class);
    // Home has finished loading once its progress dialog is gone.
    waitFor(() -> !progressShowing());
    return home;
  }

  // --- the app

  protected <T extends Activity> T start(Class<T> activityClass) {
    return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
  }

  protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
    // setup() takes the activity through create, start, resume and visible, so its views can be
    // clicked right away.
    ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
    controllers.add(controller);
    return controller.get();
  }

  /** Waits for the activity that this one starts, and starts it */
  protected <T extends Activity> T next(Activity from, Class<T> activityClass) throws Exception {
    Intent intent = started(from);
    assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    return start(activityClass, intent);
  }

  protected Intent started(Activity from) throws Exception {
    // peek leaves the intent in place; get then removes it, so a later call sees the following
    // started activity.
    waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    return shadowOf(from).getNextStartedActivity();
  }

  protected static void waitFor(Callable<Boolean> condition) throws Exception {
    // The 20-second deadline fails the test with "timed out". The 20 ms sleeps give the Parse
    // network threads time to answer between looper runs.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // One last run of the looper handles work that was posted just as the condition became true.
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static boolean progressShowing() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Only the newest dialog counts; any other dialog shown over a progress dialog makes this
    // false.
    return dialog instanceof ProgressDialog && dialog.isShowing();
  }

  /** Waits for the backend's answer and returns the dialog shown then */
  protected static AlertDialog answer() throws Exception {
    waitFor(() -> !progressShowing());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertNotNull(dialog);
    return dialog;
  }

  protected static CharSequence title(AlertDialog dialog) {
    return shadowOf(dialog).getTitle();
  }

  protected static String string(int resId, Object... args) {
    return RuntimeEnvironment.getApplication().getString(resId, args);
  }

  protected static DialogFragment dialogFragment(FragmentActivity activity, Class<?> fragmentClass) {
    DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getSimpleName());
    assertNotNull(fragment);
    return fragment;
  }

  protected static void click(Activity activity, int viewId) {
    View view = activity.findViewById(viewId);
    view.performClick();
    // Running the looper afterwards delivers whatever the click posted.
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected static void click(AlertDialog dialog, int button) {
    shadowOf(Looper.getMainLooper()).idle();
    dialog.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
