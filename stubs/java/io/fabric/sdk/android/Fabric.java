/*
 * Stand-in for Fabric's SDK (io.fabric.sdk.android), which no registry here serves:
 * it takes the kits the app hands it and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

  /**
   * Ignores its arguments and starts no kits, unlike Fabric.
   */
  public static Fabric with(Context context, Object... kits) {
    return new Fabric();
  }
}
