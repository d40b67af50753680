package com.zalmenix.ilissa;

/**
 * Tables from enum ordinal to a fixed case number starting at 1, so switches over these enums
 * survive reordering of the constants. Unset slots stay 0.
 */
final class PlayerSwitchMaps {
    static final int[] $SwitchMap$com$zalmenix$ilissa$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$zalmenix$ilissa$PlaylistError;
    static final int[] $SwitchMap$com$zalmenix$ilissa$PlayerState;
    static final int[] $SwitchMap$com$zalmenix$ilissa$RepeatMode;

    static {
        // Each entry is guarded by NoSuchFieldError. A constant missing from the enum at run time
        // leaves its slot 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$zalmenix$ilissa$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        // Each table is sized by values().length, so every ordinal of the enum has a slot.
        $SwitchMap$com$zalmenix$ilissa$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$zalmenix$ilissa$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        $SwitchMap$com$zalmenix$ilissa$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$zalmenix$ilissa$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        $SwitchMap$com$zalmenix$ilissa$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$zalmenix$ilissa$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            $SwitchMap$com$zalmenix$ilissa$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
