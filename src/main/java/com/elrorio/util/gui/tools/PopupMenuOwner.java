/*
 * Callback that shows a popup menu for a component at a given row and column.
 */
package com.elrorio.util.gui.tools;

import java.awt.Component;

public interface PopupMenuOwner {
    void showMenu(Component component, int row, int col);
}
