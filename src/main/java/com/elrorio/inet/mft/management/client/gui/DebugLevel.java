package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class DebugLevel {
    static int value;

    private DebugLevel() {
    }
}
