/*
 * Tests PhoneUtils with the country code 60: whether a number is possible, whether it is valid,
 * and its cleaned form.
 */
package com.syrivia.apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Malaysian (+60) number checks behind register and forgot password */
public class PhoneUtilsTest {

  @Test
  public void aMalaysianMobileNumberIsValidInEachWritingAndLosesItsLeadingZero() {
    // Local, spaced, international and bare-country-code writings of one mobile number all count
    // as valid, and cleaning strips both the country code and the leading 0, leaving 123456789.
    for (String number : new String[] {"0123456789", "012-345 6789", "+60 12-345 6789", "60123456789"}) {
      assertTrue(number, PhoneUtils.isValidNumber(60, number));
      assertTrue(number, PhoneUtils.isPossibleNumber(60, number));
      assertEquals(number, "123456789", PhoneUtils.getCleanPhoneNumber(60, number));
    }
  }

  @Test
  public void shortForeignAndUnreadableNumbersAreRefused() {
    assertFalse(PhoneUtils.isPossibleNumber(60, "12"));
    assertFalse(PhoneUtils.isValidNumber(60, "12345"));
    // A well-formed number with another country code is still invalid for 60.
    assertFalse(PhoneUtils.isValidNumber(60, "+44 20 7946 0958"));
    assertFalse(PhoneUtils.isValidNumber(60, "phone"));
    // Text with no digits can't be cleaned and gives null.
    assertNull(PhoneUtils.getCleanPhoneNumber(60, "phone"));
  }
}
