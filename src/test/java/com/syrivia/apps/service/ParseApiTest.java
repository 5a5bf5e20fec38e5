/*
 * Checks ParseApi's refusals that come before any request, by listening on the event bus. A
 * listener registered before each test collects every EventMessage, and answer takes the newest
 * one, checking its type and that it failed. Each assertion reads the answer right after the call,
 * so these answers are expected without any waiting. The throttle test backdates the stored
 * request times in PreferenceStorage and checks the remaining wait.
 */
package com.syrivia.apps.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.parse.ParseObject;
import com.squareup.otto.Subscribe;
import com.syrivia.apps.AppTest;
import com.syrivia.apps.ApplicationConstant;
import com.syrivia.apps.bus.EventBus;
import com.syrivia.apps.bus.EventMessage;
import com.syrivia.apps.bus.EventType;
import com.syrivia.apps.model.Games;
import com.syrivia.apps.prefix.DepositType;
import com.syrivia.apps.utils.preferences.PreferenceStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** ParseApi's checks that answer before any request: missing parameters and the throttle of each request */
public class ParseApiTest extends AppTest {

  private final List<EventMessage> events = new ArrayList<>();
  private final Object listener = new Object() {
    @Subscribe
    public void onEvent(EventMessage message) {
      events.add(message);
    }
  };

  @Before
  public void listen() {
    EventBus.register(listener);
  }

  @After
  public void stopListening() {
    EventBus.unregister(listener);
  }

  private EventMessage answer(EventType type) {
    // Takes the newest event off the list; if no event was posted, the empty list throws and the
    // test fails.
    EventMessage message = events.remove(events.size() - 1);
    assertEquals(type, message.getType());
    assertFalse(message.isSuccess());
    return message;
  }

  @Test
  public void missingParametersAreRefused() {
    Games game = ParseObject.create(Games.class);
    ParseApi.INSTANCE.updateUser();
    assertEquals("Invalid user", answer(EventType.FETCH_USER).getErrorMessage());
    ParseApi.INSTANCE.login("player", "");
    assertEquals("Invalid params", answer(EventType.LOGIN).getErrorMessage());
    ParseApi.INSTANCE.registerUser("");
    answer(EventType.REGISTER);
    ParseApi.INSTANCE.forgotPassword(null);
    answer(EventType.FORGOT_PASSWORD);
    ParseApi.INSTANCE.unlockGame("");
    answer(EventType.UNLOCK_GAME);
    ParseApi.INSTANCE.submitTransfer(30, null, game, null);
    // A time left of -1 marks a refusal for bad parameters, here a missing source game, as opposed
    // to a throttle wait.
    assertEquals(-1, answer(EventType.TRANSFER).getTimeLeft());
    ParseApi.INSTANCE.submitDeposit(30, "", DepositType.ATM, null, null, new Date(), null);
    assertEquals(-1, answer(EventType.DEPOSIT).getTimeLeft());
    ParseApi.INSTANCE.submitWithdraw(100, game, "Ali", "Maybank", "");
    assertEquals(-1, answer(EventType.WITHDRAW).getTimeLeft());
  }

  @Test
  public void aRequestTooSoonAfterTheLastGetsTheTimeLeft() {
    Games game = ParseObject.create(Games.class);
    // All three stamps are set 30 seconds back, so each request falls inside its wait window.
    long thirtySecondsAgo = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(30);
    PreferenceStorage.INSTANCE.setTransferTime(thirtySecondsAgo);
    PreferenceStorage.INSTANCE.setDepositTime(thirtySecondsAgo);
    PreferenceStorage.INSTANCE.setWithdrawTime(thirtySecondsAgo);

    ParseApi.INSTANCE.submitTransfer(30, game, game, null);
    assertTimeLeft(ApplicationConstant.DEFAULT_TRANSFER_ATTEMPT, answer(EventType.TRANSFER));
    ParseApi.INSTANCE.submitDeposit(30, "", DepositType.ATM, "Maybank", null, new Date(), null);
    assertTimeLeft(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT, answer(EventType.DEPOSIT));
    // Unlike the first test, the account is not blank, so only the timing can cause the refusal.
    ParseApi.INSTANCE.submitWithdraw(100, game, "Ali", "Maybank", "7788");
    assertTimeLeft(ApplicationConstant.DEFAULT_WITHDRAW_ATTEMPT, answer(EventType.WITHDRAW));
  }

  private static void assertTimeLeft(long attempt, EventMessage message) {
    long expected = attempt - TimeUnit.SECONDS.toMillis(30);
    // Example with an attempt period of 60000 ms: the expected value is 30000, and the accepted
    // range is above 25000 up to 30000, which allows up to 5 s to pass between setting the stamp
    // and the answer.
    assertTrue(message.getTimeLeft() + " left", message.getTimeLeft() <= expected && message.getTimeLeft() > expected - 5000);
  }
}
