package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class ControlFlags {
    static boolean flag;
    static boolean state;
    static boolean singlePass;

    private ControlFlags() {
    }
}
