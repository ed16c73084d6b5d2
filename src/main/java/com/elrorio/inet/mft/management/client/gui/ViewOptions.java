package com.elrorio.inet.mft.management.client.gui;

/**
 * Static flags that the code beside it reads and toggles.
 */
final class ViewOptions {
    static int level;

    private ViewOptions() {
    }
}
