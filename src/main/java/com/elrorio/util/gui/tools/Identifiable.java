/*
 * Contract for objects that report a string identifier through getId.
 */
package com.elrorio.util.gui.tools;

public interface Identifiable {
    String getId();
}
