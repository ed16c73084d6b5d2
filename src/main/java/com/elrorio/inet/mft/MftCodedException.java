/*
 * Checked exception that carries only an integer code, fixed at construction, and no message.
 */
package com.elrorio.inet.mft;

public class MftCodedException extends MftAbstractException {

    private final int code;

    public MftCodedException( int code ) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
