/*
 * Contract for moving rows up or down by a number of rows.
 */
package com.elrorio.util.gui.tools;

public interface RowList {
    int moveUp(int rows);

    int moveDown(int rows);
}
