package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class FlowControl {
    static int flag;

    private FlowControl() {
    }
}
