package com.syrivia.apps;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive messages sent from GCM
     */
    public static final java.lang.String C2D_MESSAGE = "com.syrivia.apps.permission.C2D_MESSAGE";
  }
}
