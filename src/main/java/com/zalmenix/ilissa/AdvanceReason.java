package com.zalmenix.ilissa;

/** Why the playlist moves to another track. */
enum AdvanceReason {
    MANUAL
}
