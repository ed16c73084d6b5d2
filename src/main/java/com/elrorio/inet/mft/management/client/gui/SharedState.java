package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;

/**
 * The IP access rules of one domain as a page shows them.
 */
interface SharedState {
    int mode = 0;

    String getDomain();

    void setRules(IPAccessRule[] rules);
}
