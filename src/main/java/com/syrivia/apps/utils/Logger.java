/*
 * Static wrappers around android.util.Log for debug, warning and error output.
 */
package com.syrivia.apps.utils;

import android.util.Log;

/**
 * Writes the app's log lines to android.util.Log
 */
public final class Logger {

  private Logger() {
  }

  public static void debug(String tag, String message) {
    // String.valueOf turns a null message into the text "null" before it reaches Log.d.
    Log.d(tag, String.valueOf(message));
  }

  public static void warn(String tag, String message, Throwable throwable) {
    Log.w(tag, message, throwable);
  }

  public static void error(String tag, String message, Throwable throwable) {
    Log.e(tag, message, throwable);
  }
}
