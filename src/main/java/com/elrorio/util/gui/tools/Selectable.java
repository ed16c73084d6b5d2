/*
 * Contract whose canSelect reports whether an object may be selected now.
 */
package com.elrorio.util.gui.tools;

public interface Selectable {
    boolean canSelect();
}
