/*
 * Static helpers for starting activities from intents; this class cannot be instantiated.
 */
package com.syrivia.apps.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class IntentUtils {

  private IntentUtils() {
  }

  /**
   * Open the address in a browser
   */
  public static void openUrl(Context context, String url) {
    // The system picks an app that handles the parsed URI, and startActivity throws when none
    // does.
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
