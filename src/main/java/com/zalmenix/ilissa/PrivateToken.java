/*
 * A final class that only package code can create, through the byte constructor; the byte is
 * ignored.
 */
package com.zalmenix.ilissa;

public final class PrivateToken {
  private PrivateToken() {}

  PrivateToken(byte b) {
    this();
  }
}
