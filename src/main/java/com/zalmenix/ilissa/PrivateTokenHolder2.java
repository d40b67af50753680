/*
 * Holds one static PrivateToken2 instance, created when the class is initialized.
 */
package com.zalmenix.ilissa;

final class PrivateTokenHolder2 {
    public static final PrivateToken2 token = new PrivateToken2((byte) 0);
}
