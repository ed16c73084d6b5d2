/*
 * A checked exception whose four constructors pass a message, a cause, both or neither straight to
 * Exception.
 */
package com.elrorio.inet;

public class ProtocolException2 extends Exception {
    public ProtocolException2() {
        super();
    }

    public ProtocolException2(String s) {
        super(s);
    }

    public ProtocolException2(String s, Throwable cause) {
        super(s, cause);
    }

    public ProtocolException2(Throwable cause) {
        super(cause);
    }
}
