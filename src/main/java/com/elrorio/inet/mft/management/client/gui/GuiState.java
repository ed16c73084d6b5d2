package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class GuiState {
    static int mode;
    static boolean switched;

    private GuiState() {
    }
}
