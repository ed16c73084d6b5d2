package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class ServicePanelState {
    static boolean flag;

    private ServicePanelState() {
    }
}
