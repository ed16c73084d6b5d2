/*
 * Contract for objects that expose a name through getItemName.
 */
package com.elrorio.inet.mft.management.client.gui;

public interface NamedItem {
    public String getItemName();
}
