/*
 * Holds one shared PrivateToken, created when the class is initialized.
 */
package com.zalmenix.ilissa;

final class PrivateTokenHolder {
    public static final PrivateToken token = new PrivateToken((byte) 0);
}
