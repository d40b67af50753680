/*
 * The only constant; there is no other expansion mode.
 */
package com.zalmenix.ilissa;

/** When a playlist is expanded from its track resources. */
enum ExpandMode {
    AUTOMATIC
}
