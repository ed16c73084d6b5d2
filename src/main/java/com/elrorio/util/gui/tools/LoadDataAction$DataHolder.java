/*
 * Receiver that accepts a byte array of data through setData.
 */
package com.elrorio.util.gui.tools;

public interface LoadDataAction$DataHolder {
    void setData(byte[] data);
}
