/*
 * Default waiting periods, in milliseconds, for register, withdraw, transfer and deposit attempts;
 * for example, 15 minutes becomes 900000.
 */
package com.syrivia.apps;

import java.util.concurrent.TimeUnit;

public class ApplicationConstant {

  public static final long DEFAULT_REGISTER_ATTEMPT = TimeUnit.MINUTES.toMillis(15);
  public static final long DEFAULT_WITHDRAW_ATTEMPT = TimeUnit.MINUTES.toMillis(5);
  public static final long DEFAULT_TRANSFER_ATTEMPT = TimeUnit.MINUTES.toMillis(2);
  public static final long DEFAULT_DEPOSIT_ATTEMPT = TimeUnit.MINUTES.toMillis(2);

}
