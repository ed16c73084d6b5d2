/*
 * IOException subtype. The constructors that take a cause attach it with initCause after
 * construction instead of passing it to a super constructor.
 */
package com.elrorio.inet.mft;

import java.io.IOException;

public class MftIoException extends IOException {

    public MftIoException() {
        super();
    }

    public MftIoException(String message) {
        super(message);
    }

    public MftIoException(String message, Throwable cause) {
        this(message);
        initCause(cause);
    }

    public MftIoException(Throwable cause) {
        super();
        initCause(cause);
    }

}
