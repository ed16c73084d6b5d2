package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * ValidatedString holds a string checked to be valid on construction and
 * exposes it through <b>getValue</b>.
 * 
 */
public final class ValidatedString implements ProtocolMarker {

  // Fields

  private String value;

  // Constructors

  /**
   * Create a new ValidatedString object with String attribute.
   * 
   * @param value a String object.
   */
  public ValidatedString(String value) {
    Assert.isValidString(value);
    this.value = value;
  }

  // Public

  /**
   * Get the string.
   * 
   * @return a String object.
   */
  public String getValue() {
    return this.value;
  }

}
