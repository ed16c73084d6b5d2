package com.elrorio.inet;

/**
 * Switch read and flipped by EntryListCodec while it reads and writes access control lists.
 */
public final class ModeSwitch {
    public static boolean enabled;

    private ModeSwitch() {
    }
}
