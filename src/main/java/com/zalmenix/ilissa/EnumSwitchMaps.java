/*
 * An empty package-private final class with no members.
 */
package com.zalmenix.ilissa;

final class EnumSwitchMaps {}
