/*
 * Wraps a single Otto bus so that every event is delivered on the Android main thread, whatever
 * thread posts it. Callers register and unregister subscriber objects, then post now or after a
 * delay.
 */
package com.syrivia.apps.bus;

import android.os.Handler;
import android.os.Looper;

import com.syrivia.apps.utils.Logger;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class EventBus {

  private final static Bus EVENT_BUS = new Bus(ThreadEnforcer.ANY);
  private final static Handler MAIN_THREAD = new Handler(Looper.getMainLooper());
  private final static String TAG = EventBus.class.getSimpleName();

  private EventBus() {
  }

  /**
   * The delay is counted by the main handler, so post then runs on the main thread and delivers at
   * once.
   */
  public static void postDelayed(final Object event, long delay) {
    MAIN_THREAD.postDelayed(new Runnable() {
      @Override
      public void run() {
        EventBus.post(event);
      }
    }, delay);
  }

  /**
   * A null event throws NullPointerException in the log call before anything is posted.
   */
  public static void post(final Object event) {
    Logger.debug(TAG, "post: " + event.toString());
    Looper myLooper = Looper.myLooper();
    Looper mainThreadLooper = Looper.getMainLooper();
    // On the main thread the event is delivered synchronously; from any other thread it is queued
    // to run later on the main looper.
    if (myLooper != null && myLooper.equals(mainThreadLooper)) {
      EVENT_BUS.post(event);
    } else {
      MAIN_THREAD.post(new Runnable() {
        @Override
        public void run() {
          EVENT_BUS.post(event);
        }
      });
    }
  }
  public static void register(Object object) {
    Logger.debug(TAG, "register: " + object.toString());
    EVENT_BUS.register(object);
  }

  public static void unregister(Object object) {
    Logger.debug(TAG, "unregister: " + object.toString());
    EVENT_BUS.unregister(object);
  }

}
