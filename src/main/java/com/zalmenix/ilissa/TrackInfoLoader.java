/*
 * Lets a screen cancel any loader through one type, whatever the loader's result type.
 */
package com.zalmenix.ilissa;

/**
 * Handle of a running track-info load, kept by a screen so that it can be cancelled. The loaders
 * are AsyncTasks, whose public cancel(boolean) implements it.
 */
interface TrackInfoLoader {
    boolean cancel(boolean mayInterruptIfRunning);
}
