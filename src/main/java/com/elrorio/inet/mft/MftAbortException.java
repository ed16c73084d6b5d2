/*
 * Checked exception with only a no-argument constructor, carrying no message or cause.
 */
package com.elrorio.inet.mft;

public final class MftAbortException extends Exception {

    public MftAbortException() {
    }

}
