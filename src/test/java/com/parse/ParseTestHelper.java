package com.parse;

import android.content.Context;

import com.syrivia.apps.ParseConstant;

/**
 * Parse refuses a second initialization in one JVM: each test's MainApplication starts it anew
 */
public final class ParseTestHelper {

  private ParseTestHelper() {
  }

  /**
   * Restores the default retry delay, so a later test is not left with the fast delay from
   * restart.
   */
  public static void destroy() {
    Parse.destroy();
    ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
  }

  /**
   * Points the running app at another server, retrying quickly (for a backend that does not answer)
   */
  public static void restart(Context context, String server) {
    Parse.destroy();
    // A delay of 1 makes the requests to an unanswering server give up quickly instead of waiting
    // through the default backoff.
    ParseRequest.setDefaultInitialRetryDelay(1);
    Parse.initialize(new Parse.Configuration.Builder(context)
        .applicationId(ParseConstant.APP_ID).clientKey(ParseConstant.CLIENT_ID).server(server).enableLocalDataStore().build());
  }
}
