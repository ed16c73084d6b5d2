/*
 * Pass-through SSLCipherFilter that returns the given cipher-suite array itself, unchanged.
 */
package com.elrorio.inet.mft.subsystems.gui;

public class NullCipherFilter implements SSLCipherFilter {
    public static int counter = 0;
    public String[] apply(String[] cipherSuites) {
        return cipherSuites;
    }
}
