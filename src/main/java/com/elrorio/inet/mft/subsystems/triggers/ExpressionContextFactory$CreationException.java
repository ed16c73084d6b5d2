/*
 * Checked failure while building an expression context; the constructors mirror Exception's four
 * forms.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class ExpressionContextFactory$CreationException extends Exception {

    public ExpressionContextFactory$CreationException() {
    }

    public ExpressionContextFactory$CreationException(String s) {
        super(s);
    }

    public ExpressionContextFactory$CreationException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ExpressionContextFactory$CreationException(Throwable throwable) {
        super(throwable);
    }
}
