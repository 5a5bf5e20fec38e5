package com.syrivia.apps.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Phone number checks for a country calling code (60 is Malaysia), done by libphonenumber
 */
public final class PhoneUtils {

  private static final PhoneNumberUtil PHONE_NUMBER_UTIL = PhoneNumberUtil.getInstance();

  private PhoneUtils() {
  }

  public static boolean isPossibleNumber(int countryCode, String number) {
    try {
      return PHONE_NUMBER_UTIL.isPossibleNumber(parse(countryCode, number));
    } catch (NumberParseException e) {
      return false;
    }
  }

  /**
   * @return whether it is a valid number of that country
   */
  public static boolean isValidNumber(int countryCode, String number) {
    try {
      return PHONE_NUMBER_UTIL.isValidNumberForRegion(parse(countryCode, number), PHONE_NUMBER_UTIL.getRegionCodeForCountryCode(countryCode));
    } catch (NumberParseException e) {
      return false;
    }
  }

  /**
   * @return the national number without its leading zero, or null when it can't be read
   */
  public static String getCleanPhoneNumber(int countryCode, String number) {
    try {
      return String.valueOf(parse(countryCode, number).getNationalNumber());
    } catch (NumberParseException e) {
      return null;
    }
  }

  private static Phonenumber.PhoneNumber parse(int countryCode, String number) throws NumberParseException {
    return PHONE_NUMBER_UTIL.parse(number, PHONE_NUMBER_UTIL.getRegionCodeForCountryCode(countryCode));
  }
}
