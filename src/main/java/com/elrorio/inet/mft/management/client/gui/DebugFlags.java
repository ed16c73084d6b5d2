package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class DebugFlags {
    static boolean active;

    private DebugFlags() {
    }
}
