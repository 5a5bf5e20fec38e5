/*
 * Event payload that records which operation finished, whether it succeeded, and an optional error
 * text.
 */
package com.syrivia.apps.bus;

public class EventMessage  {

  final EventType type;
  final boolean success;
  final String errorMessage;
  /**
   * Stays -1 unless setTimeLeft is called.
   */
  long timeLeft = -1;

  public EventMessage(EventType type, boolean success, String errorMessage) {
    this.type = type;
    this.success = success;
    this.errorMessage = errorMessage;
  }

  public long getTimeLeft() {
    return timeLeft;
  }

  public void setTimeLeft(long timeLeft) {
    this.timeLeft = timeLeft;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public EventType getType() {
    return type;
  }

  public boolean isSuccess() {
    return success;
  }
}
