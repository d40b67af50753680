/*
 * An empty options holder passed to HandlerBase.handle; it carries no settings.
 */
package com.zalmenix.ilissa;

public final class HandlerOptions {
}
