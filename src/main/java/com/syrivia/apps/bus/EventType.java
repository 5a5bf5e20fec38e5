/*
 * Operations that an EventMessage can report.
 */
package com.syrivia.apps.bus;

public enum EventType {
  CONFIG,
  LOGIN,
  FETCH_USER,
  SUPPORT_DETAILS,
  REGISTER,
  BANKS,
  GAMES,
  TRANSFER,
  WITHDRAW,
  DEPOSIT,
  UNLOCK_GAME,
  FORGOT_PASSWORD

}
