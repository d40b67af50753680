/*
 * Declares an empty final class with no members.
 */
package com.zalmenix.ilissa;

final class TrackInfoParser {
}
