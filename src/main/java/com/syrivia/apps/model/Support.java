/*
 * Parse object for the "Support" class, which exposes support text, an email address and bank
 * text.
 */
package com.syrivia.apps.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Support")
public class Support extends ParseObject {

  public String getSupportText() {
    return getString("supportText");
  }

  public String getEmail() {
    return getString("email");
  }

  public String getBankText() {
    return getString("bankText");
  }

  /**
   * Returns a fresh query over the "Support" class.
   */
  public static ParseQuery<Support> getQuery() {
    return ParseQuery.getQuery(Support.class);
  }
}
