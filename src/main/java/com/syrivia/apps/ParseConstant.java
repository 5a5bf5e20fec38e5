/*
 * Application id and client key strings for the Parse backend.
 */
package com.syrivia.apps;

public class ParseConstant {

  public static final String APP_ID = "YOUR_PARSE_APPLICATION_ID";
  public static final String CLIENT_ID = "YOUR_PARSE_CLIENT_KEY";

}
