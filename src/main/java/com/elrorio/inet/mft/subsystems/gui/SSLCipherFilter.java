/*
 * Contract for turning an array of SSL cipher-suite names into the array to be used.
 */
package com.elrorio.inet.mft.subsystems.gui;

public interface SSLCipherFilter {
    String[] apply(String[] cipherSuites);
}
