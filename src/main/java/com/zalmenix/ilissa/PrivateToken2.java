/*
 * A final class with a private no-argument constructor; package code creates it through the byte
 * constructor, which ignores its argument.
 */
package com.zalmenix.ilissa;

public final class PrivateToken2 {
  private PrivateToken2() {}

  PrivateToken2(byte b) {
    this();
  }
}
